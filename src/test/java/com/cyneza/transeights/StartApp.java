/*
 * Starts the server and then the activity that the app's launcher intent names, under Robolectric
 * with native graphics so real pixels are drawn. Once the main looper is idle, it prints the
 * server URL, the action bar title and every visible text on the screen and in any showing dialog.
 * Finally it lays the screen out at 480 by 800 and writes it as a PNG.
 */
package com.cyneza.transeights;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.TaxiServer;

/**
 * Starts the app: the server stand-in on 127.0.0.1, then the manifest's launcher activity under
 * Robolectric. Prints the texts on the screen and writes target/start-screen.png. Not part of
 * the test run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TaxiServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// The launcher intent from the manifest decides which activity starts, so the class is
		// loaded by name.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// Runs pending main-looper work so screens and dialogs posted during start are in place.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Started " + launch.getComponent().getClassName() + " against "
				+ System.getProperty(TaxiServer.URL_PROPERTY));
		System.out.println("Title: " + activity.getActionBar().getTitle());
		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		// A dialog has its own window, so its texts are printed separately.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}

		// Measures and lays the view tree out at a fixed 480 by 800 so the bitmap of that size is
		// filled exactly.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth first, printing each visible text view's text or, when empty, its
	 * hint in brackets.
	 */
	private static void printTexts(View view) {
		// A hidden view's whole subtree is skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Views with neither text nor hint give an empty string and print nothing.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "[" + text.getHint() + "]";
			if (!shown.isEmpty()) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
