/*
 * Collects a driver's birth date, address, city, state, postal code and licence number, plus a
 * driver photo and a taxi photo, before the next sign-up screen. Every tap goes through one
 * onClick switch. The date picker sets isAdult, the state list and both photo pickers report back
 * through onActivityResult, and Next runs Validation. Photos are kept as Base64 PNG strings in
 * driverImageString and taxiImageString. The click field remembers which photo a pending camera or
 * gallery result belongs to.
 */
package com.cyneza.transeights;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyneza.connection.AlertDialogManager;
import com.cyneza.connection.ConnectionDetector;
import com.cyneza.datewheel.DatePickerDailog;
import com.cyneza.layout.RoundedImageView;
import com.cyneza.utils.KEYS;
import com.cyneza.utils.SharedPrefrenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Sign-up step for personal details: enforces an 18+ birth date, picks the state from a list or
 * free text by country, takes driver and taxi photos, and on Next saves every field to preferences
 * and opens OtherDetail_Activity.
 */
@SuppressLint("SimpleDateFormat")
public class PersonalDetail_Activity extends Activity implements View.OnClickListener{
	
	Button btn_Next;
	EditText edt_PermanentAdd,edt_PostalCode,edt_LicenseNo,edt_City;
	EditText edt_state;
	TextView edt_Date,txt_state;
	RoundedImageView img_Driver,img_Taxi;
	RelativeLayout main_container;
	
	String dd="",mm="",yyyy="";
	/**
	 * address, postal_code, driving_license, dob and city are read again from the fields on each
	 * Validation. country is read from preferences in onCreate, and state is set only by the state
	 * list result.
	 */
	String address="",postal_code="",driving_license="",dob="",city="",country="",state="";
	private String selectedImagePath="";
	private Uri mImageCaptureUri;
	/**
	 * Request codes shared by one onActivityResult dispatch. They must stay different from 1
	 * (country list) and 7 (state list).
	 */
	private final int CAPTURE_IMAGE=2;
	private String imgPath;
	private static final int PICK_FROM_FILE = 3;
	/**
	 * Holds getByteCount() raw pixel bytes of the last scaled gallery picture, not PNG bytes.
	 * Camera photos do not set it.
	 */
	public byte[] byteArray;

	/**
	 * 0 means no photo pick is pending, 1 means the driver photo and 2 the taxi photo. It is reset
	 * to 0 once a picture is applied, and any value other than 1 sends a result to the taxi photo.
	 */
	int click=0;
	String driverImageString="",taxiImageString="";
	ConnectionDetector cd;
	/**
	 * Set only by the date picker callback, and true only when the chosen birth date passed the
	 * age check. Picking an ineligible date sets it back to false.
	 */
	boolean isAdult=false;
	
	
	Boolean isInternetPresent = false;
	AlertDialogManager alert = new AlertDialogManager();
	SharedPrefrenceManager prefobj;
	Calendar today;
	
	/**
	 * Date the picker opens on. Each Done copies the chosen year, month and day into it, so
	 * reopening starts from the last pick.
	 */
	Calendar dateandtime;
	
	/**
	 * today is taken once here and serves the age check, even if the screen stays open past
	 * midnight.
	 */
	public PersonalDetail_Activity(){
		prefobj = SharedPrefrenceManager.getInstance();
		today = Calendar.getInstance(Locale.US);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_detail);
				
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("SIGN UP");
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#360809")));
    
		dateandtime= Calendar.getInstance(Locale.US);
		cd = new ConnectionDetector(getApplicationContext());
		// get Internet status
		isInternetPresent = cd.isConnectingToInternet();
		// Without a connection only the toast appears. No views are looked up and no listeners are
		// attached, so nothing on the screen responds to taps.
		if (!cd.isConnectingToInternet()) {
			Toast.makeText(getApplicationContext(),"Please connect to working Internet connection", Toast.LENGTH_LONG)
					.show();
		} else {
			
			main_container = (RelativeLayout) findViewById(R.id.main_container);
			// Touching empty space hides the keyboard. Returning false lets the touch carry on to
			// other handling.
			main_container.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							hideKeyboard(v);
							return false;
						}
					});
			
			// Falls back to an empty string when nothing was saved, which Validation then rejects
			// as no country chosen.
			country = prefobj.getSavedPrefrenceValue(this, "",KEYS.COUNTRY);
			edt_PermanentAdd = (EditText)findViewById(R.id.edt_permanent_add);
			edt_PostalCode = (EditText)findViewById(R.id.edt_postal_code);
			
			edt_LicenseNo = (EditText)findViewById(R.id.edt_driving_license_no);
			edt_Date= (TextView)findViewById(R.id.edt_date);
			
			edt_state = (EditText)findViewById(R.id.edt_state);
			edt_state.setVisibility(View.INVISIBLE);
			
			txt_state = (TextView)findViewById(R.id.txt_state);
			txt_state.setVisibility(View.VISIBLE);
			
			edt_City = (EditText)findViewById(R.id.edt_city);
			
			img_Taxi = (RoundedImageView)findViewById(R.id.img_taxi);
			img_Driver = (RoundedImageView)findViewById(R.id.img_driver);
			
			btn_Next = (Button)findViewById(R.id.btn_next);
			
			
			txt_state.setOnClickListener(this);
			btn_Next.setOnClickListener(this);
			
			img_Driver.setOnClickListener(this);
			img_Taxi.setOnClickListener(this);
			edt_Date.setOnClickListener(this);
			
			
			try {
				// Reuses New_UserActivity.imgBitmap as the driver photo and encodes it at once, so
				// Next can save it without a new pick. Otherwise a placeholder is shown and
				// driverImageString stays empty.
				if (New_UserActivity.imgBitmap == null) {
					 Bitmap defaultImage = BitmapFactory.decodeResource(this.getResources(),R.drawable.man);
					 img_Driver.setImageBitmap(defaultImage);
				} else {
					img_Driver.setImageBitmap(New_UserActivity.imgBitmap);
					driverImageString = BitMapToString(New_UserActivity.imgBitmap);
				}
				
				
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Canada and United States, in any letter case, choose the state from the list screen,
			// and every other country uses free text. Validation reads whichever of the two
			// controls is visible.
			if (country.equalsIgnoreCase("canada")) {
				txt_state.setVisibility(View.VISIBLE);
				edt_state.setVisibility(View.INVISIBLE);

			} else if (country.equalsIgnoreCase("united states")) {
				txt_state.setVisibility(View.VISIBLE);
				edt_state.setVisibility(View.INVISIBLE);
			} else {
				txt_state.setVisibility(View.INVISIBLE);
				edt_state.setVisibility(View.VISIBLE);
			}
		}
	}
	
	//************* BitmapToString ********************************//

	public String BitMapToString(Bitmap bitmap) {
	// PNG is lossless, so the quality of 100 has no effect. Base64.DEFAULT inserts line breaks
	// into the encoded text.
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
	return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// isAdult stays false until a date passes the age check, so Next with no date shows
			// the age message instead of Validation's empty-date alert.
			if (isAdult) {
				Validation();
			} else {
				Toast.makeText(getApplicationContext(),"YOU MUST BE 18 OR OLDER TO BE ELIGIBLE.",Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.edt_country:
			Intent intent = new Intent(this, CountryListActivity.class);
			startActivityForResult(intent, 1);
			
			break;
		case R.id.img_driver:
			// The target photo is recorded before the dialog opens, because the picture arrives
			// later in onActivityResult.
			click=1;
			Image_Picker_Dialog();
			break;
		case R.id.img_taxi:
			click=2;
			Image_Picker_Dialog();
			break;
		case R.id.edt_date:
			DatePickerDailog dp = new DatePickerDailog(this,dateandtime, new DatePickerDailog.DatePickerListner(){
				@Override
				public void OnDoneButton(Dialog datedialog, Calendar c) {
					datedialog.dismiss();
					// Only year, month and day are copied, so dateandtime keeps its time of day.
					dateandtime.set(Calendar.YEAR, c.get(Calendar.YEAR));
					dateandtime.set(Calendar.MONTH, c.get(Calendar.MONTH));
					dateandtime.set(Calendar.DATE, c.get(Calendar.DATE));			
					
					Calendar calender= Calendar.getInstance(Locale.US);
					// The cutoff is today moved back 18 years on the same month and day. A birth
					// date exactly on the cutoff is not after it and passes, while one day later
					// fails.
					calender.set(today.get(Calendar.YEAR)-18,today.get(Calendar.MONTH),today.get(Calendar.DATE));
									
					if(!c.after(calender)){
						((TextView)v).setText(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
						isAdult=true;
					}else{
						((TextView)v).setText("YOU MUST BE 18 OR OLDER TO BE ELIGIBLE.");
						isAdult=false;
					}
				}
				@Override
				public void OnCancelButton(Dialog datedialog) {
					datedialog.dismiss();
				}
				});
				dp.show();
		
			break;
			
		case R.id.txt_state:
			Intent stateIntent = new Intent(this, StateList_Activity.class);
			// The trimmed country tells the list which states to offer. The choice comes back
			// under request code 7.
			stateIntent.putExtra("COUNTRY",country.trim());
			startActivityForResult(stateIntent, 7);

			break;

		default:
			break;
		}

	}
	
	/**
	 * Checks the fields in a fixed order and alerts only on the first empty one. On success it
	 * starts OtherDetail_Activity and then writes every value, including both photo strings, to
	 * preferences. taxiImageString is still empty if no taxi photo was picked.
	 */
	public void Validation(){
		 	
	    dob=edt_Date.getText().toString().trim();
		address=edt_PermanentAdd.getText().toString().trim();
		postal_code=edt_PostalCode.getText().toString().trim();
		driving_license=edt_LicenseNo.getText().toString().trim();
		city=edt_City.getText().toString().trim();
		
		String stat="";
		
		// If neither control is visible, stat stays empty and the state check fails.
		if (edt_state.getVisibility() == View.VISIBLE) {
			stat = edt_state.getText().toString().trim();

		} else if (txt_state.getVisibility() == View.VISIBLE) {
			stat = txt_state.getText().toString().trim();
		}
		
	
	    if (dob.length() <= 0) {
			alert.showAlertDialog(this, "REGISTRATION ERROR!","PLEASE ENTER DATE OF BIRTH", false);
	    }else if (address.length() <= 0) {
			alert.showAlertDialog(this, "REGISTRATION ERROR!","PLEASE ENTER ADDRESS",false);
	    }else if(city.length()<=0){
	    	 alert.showAlertDialog(this, "REGISTRATION ERROR!","PLEASE ENTER CITY",false);
	    }else if (country.length() <= 0) {
			alert.showAlertDialog(this, "REGISTRATION ERROR!","PLEASE CHOOSE COUNTRY",false);
	    }else if (stat.length() <= 0) {
			alert.showAlertDialog(this, "REGISTRATION ERROR!","PLEASE ENTER STATE",false);
        }else if (postal_code.length() <= 0) {
			alert.showAlertDialog(this, "REGISTRATION ERROR!","PLEASE ENTER POSTAL CODE",false);
	    }else if (driving_license.length() <= 0) {
			alert.showAlertDialog(this, "REGISTRATION ERROR!","PLEASE ENTER DRIVING LICENSE NUMBER",false);
	    }else {
	    	startActivity(new Intent(this,OtherDetail_Activity.class));
			overridePendingTransition( R.anim.push_in,R.anim.push_out );

			prefobj.setPrefrenceValue(this, dob, KEYS.DOB);
			prefobj.setPrefrenceValue(this, address, KEYS.ADDRESS);
			prefobj.setPrefrenceValue(this, city, KEYS.CITY);
			prefobj.setPrefrenceValue(this, stat, KEYS.STATE);
			prefobj.setPrefrenceValue(this, postal_code, KEYS.POSTAL_CODE);
			prefobj.setPrefrenceValue(this, driving_license, KEYS.LICENSE_NUMBER);
			
			prefobj.setPrefrenceValue(this, driverImageString, KEYS.DRIVER_IMAGE_STRING);
			prefobj.setPrefrenceValue(this, taxiImageString, KEYS.TAXI_IMAGE_STRING);

			
		}
	}
	
	

	
	//**************IMAGE CAPTURE CODE*****************************************************//
	public Uri setImageUri() {
        // Names the file with the current time in milliseconds so each capture gets a new name.
        // imgPath keeps the path because the camera result is read back from this file.
        File file = new File(Environment.getExternalStorageDirectory()+ "/DCIM/", "image" + new Date().getTime() + ".png");
        Uri imgUri = Uri.fromFile(file);
        this.imgPath = file.getAbsolutePath();
        return imgUri;
    }

    public String getImagePath() {
        return imgPath;
    }
//==============================================================================//
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Handled before the resultCode check. If the list closes without a pick, data or its
		// extra is missing, the exception is caught and the label keeps its text.
		if (requestCode == 7) {
			try {

				state = data.getStringExtra("state").toUpperCase();
				txt_state.setText(state);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(resultCode==RESULT_OK)
		{
			switch(requestCode)
			{
			
			case CAPTURE_IMAGE :
                // This path was stored by setImageUri when the camera was launched and is the only
                // link to the photo.
                selectedImagePath=getImagePath();
                // The camera may have saved no picture; the photo then stays as it was.
                Bitmap captured = decodeFile(selectedImagePath);
                if (captured == null) {
                    break;
                }
			if(click==1){
                 img_Driver.setImageBitmap(captured);
                 driverImageString=BitMapToString(captured);
                 }
			else{
                img_Taxi.setImageBitmap(captured);
                taxiImageString=BitMapToString(captured);
                 }
             click=0;
            break;
            
			
			case PICK_FROM_FILE:
            mImageCaptureUri = data.getData();
 
            // Before KitKat the gallery URI is turned into a file path through the media DATA
            // column. From KitKat on, the content is read through a read-only file descriptor.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {   
                  Log.d("ImageURI",mImageCaptureUri+""+Build.VERSION.SDK_INT);
                  String[] filePathColumn = { MediaStore.Images.Media.DATA };
                  Cursor cursor = getContentResolver().query(mImageCaptureUri,filePathColumn, null, null, null);
                  cursor.moveToFirst();
                  int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                  String picturePath = cursor.getString(columnIndex);
                  cursor.close();
                  Bitmap picked = BitmapFactory.decodeFile(picturePath);
                  if (picked == null) {
                      break; // not a picture; the photo stays as it was
                  }
                  // Both gallery branches squash the picture to exactly 256x256 without filtering,
                  // ignoring aspect ratio. A 512x256 picture ends up square.
                  Bitmap img_one=Bitmap.createScaledBitmap(picked,
                		  					256,256, false);
                  int bytes = img_one.getByteCount();

      			  ByteBuffer buffer = ByteBuffer.allocate(bytes); //Create a new buffer
      			  img_one.copyPixelsToBuffer(buffer); //Move the byte data to the buffer
      			  
      			  // array() returns the buffer's backing array, so byteArray holds the copied
      			  // pixels directly.
      			  byteArray = buffer.array();
      			  
                  if(click==1){
                      img_Driver.setImageBitmap(img_one);
                      driverImageString=BitMapToString(img_one);
                      
                     }
                  else{
                     img_Taxi.setImageBitmap(img_one);
                     
                      taxiImageString=BitMapToString(img_one);
                      
                   }
                 click=0;
            }else{      
                  Log.d("ImageURI",mImageCaptureUri+"KIT-KAT "+""+Build.VERSION.SDK_INT);
     	          ParcelFileDescriptor parcelFileDescriptor;
     	              try {
      					parcelFileDescriptor = getContentResolver().openFileDescriptor(mImageCaptureUri, "r");
      					FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
      					Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
      					
      					// Closed right after decoding, since the decoded bitmap no longer needs
      					// the descriptor.
      					parcelFileDescriptor.close();
      					if (image == null) {
      						break; // not a picture; the photo stays as it was
      					}
      					
      					Bitmap img_one=Bitmap.createScaledBitmap(image, 256,256, false);
                        int bytes = img_one.getByteCount();
    	      			  
    	      			  ByteBuffer buffer = ByteBuffer.allocate(bytes); //Create a new buffer
    	      			  img_one.copyPixelsToBuffer(buffer); //Move the byte data to the buffer
    	      			  
    	      			  byteArray = buffer.array();
                        if(click==1){
                        img_Driver.setImageBitmap(img_one);
                        driverImageString=BitMapToString(img_one);
                        
                       }
                        else{
                       img_Taxi.setImageBitmap(img_one);
                       
                        taxiImageString=BitMapToString(img_one);
                        
                     }
                     click=0;
      				} catch (FileNotFoundException e) {
      					e.printStackTrace();
      				} catch (IOException e) {
      					e.printStackTrace();
      				}
     	               
        	}
            break;  
   
			}
		}

	}
//*****************************************************************************************//
	public Bitmap decodeFile(String path) {
			// Reads only the image bounds first, then doubles scale while both sides halved again
			// stay at least 70 pixels. For 1000x800: scale 1 gives 500 and 400, 2 gives 250 and
			// 200, and 4 gives 125 and 100, so scale becomes 8; at 8, 62 falls short, so the loop
			// stops and the result is about 125x100. If the bounds cannot be read, outWidth is -1,
			// scale stays 1 and the final decode returns null. Any Throwable, out of memory
			// included, also yields null.
			Bitmap bitmap = null;
			try {
				// Decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, o);
				
				int REQUIRED_SIZE = 70;
				int width_tmp = o.outWidth, height_tmp = o.outHeight;
				int scale = 1;
				while (true) {
					if (width_tmp / scale / 2 < REQUIRED_SIZE
							|| height_tmp / scale / 2 < REQUIRED_SIZE) {
						break;
					}
					scale *= 2;
				}

				// Decode with inSampleSize
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				bitmap = BitmapFactory.decodeFile(path, o2);
				
				                       
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return bitmap;
		}
	
	public String getAbsolutePath(Uri uri) {
	    // managedQuery ties the cursor to this activity's lifecycle. Returns null when the query
	    // gives no cursor.
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    if(cursor!=null)
	    {
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        return cursor.getString(column_index);
	    }
	    else return null;
	}
//********************************IMAGE CHOOSE DIALOG*******************************************//
				
	public void Image_Picker_Dialog(){
			
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
				myAlertDialog.setTitle("Pictures Option");
				myAlertDialog.setMessage("Select Picture Mode");
				// Gallery is the positive button and Camera the negative. Their results arrive
				// under PICK_FROM_FILE and CAPTURE_IMAGE.
				myAlertDialog.setPositiveButton("Gallery",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, ""), PICK_FROM_FILE);
				}});
				
				myAlertDialog.setNegativeButton("Camera",new DialogInterface.OnClickListener() {         
				public void onClick(DialogInterface dialog, int which)
				{     
				Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
				// setImageUri must run before the camera starts, so that imgPath names the file
				// the camera writes.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,setImageUri());
				startActivityForResult(intent, CAPTURE_IMAGE);    
				}
				});
				myAlertDialog.show();
				}

	
	protected void hideKeyboard(View view) {
		  InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		  in.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

	  }
	
	
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	      switch (item.getItemId()) {
	      case android.R.id.home:
	          // The Up arrow acts like Back and closes the screen with the same reverse animation.
	          finish();
			  overridePendingTransition(R.anim.anim_in,R.anim.anim_out);
	          break;
	      }
	      return super.onOptionsItemSelected(item);
	  }
	  @Override
		public void onBackPressed() {
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		}
	
}
