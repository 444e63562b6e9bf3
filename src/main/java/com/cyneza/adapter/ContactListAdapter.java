/*
 * Feeds a list widget with one row per ContactListBean, showing name, contact number and email.
 * The adapter holds the caller's list by reference. getView inflates a contact_list row only when
 * no recycled view is passed in, and caches that row's three TextViews in a ViewHolder stored as
 * the view's tag. It then fills those fields from the bean at that position.
 */
package com.cyneza.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyneza.transeights.R;
import com.cyneza.utils.ContactListBean;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	private ArrayList<ContactListBean> info = new ArrayList<ContactListBean>();
    public Context context = null;
   
    /**
     * Row cache kept as the view's tag, so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder 
    {
   	  TextView name= null;
      TextView email= null;
      TextView number= null;
    }
    
    public ContactListAdapter(Context context,ArrayList<ContactListBean> myArrayList) 
    {
    	// Keeps the caller's list itself, not a copy, so later changes to that list show once the
    	// widget redraws.
    	info = myArrayList;	
    	this.context = context;
    	inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount() 
    {
    	return (info.size() > 0 ? info.size() :0);
    }

    @Override
    public Object getItem(int position) 
    {
    	return info.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
    	return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
   	 View view = convertView;
   	 
   	try
   	{
       ViewHolder holder=new ViewHolder();
       ContactListBean bean = info.get(position);
       
   	  if (view == null) 
   	  {
   		view = inflater.inflate(R.layout.contact_list, null);
   		holder.name=(TextView) view.findViewById(R.id.name);
   		holder.number= (TextView) view.findViewById(R.id.number);
   		holder.email=(TextView) view.findViewById(R.id.email);
   		view.setTag(holder);
        } 
   	   else
   		holder=(ViewHolder)view.getTag();
   	  
   	  // Each log line appends the position to the value, e.g. name Ann at position 3 logs Ann3.
   	  Log.d("Name", bean.getName() + position);
   	  Log.d("Contact", bean.getContact() + position);
   	  Log.d("Mail", bean.getEmail() + position);
   	  
   	  holder.name.setText(bean.getName());
   	  holder.number.setText(bean.getContact());
   	// An empty email string shows the fallback text instead of leaving the field blank.
   	if(bean.getEmail().length() == 0)
   	{
   		holder.email.setText("Email Address Not Available");
   	}
   	else
   	{
   		holder.email.setText(bean.getEmail());
   	}
   	}
   	
   	catch(Exception e)
   	{
   		e.printStackTrace();
   	}
   	 
   	 return view;
    }
}
