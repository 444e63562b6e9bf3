/*
 * Shows the about screen: the first TextViewEx gets a fixed description of the app, and the second
 * gets an HTML anchor turned into a tappable link.
 */
package com.cyneza.transeights.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyneza.layout.TextViewEx;
import com.cyneza.transeights.R;

public class AboutAppFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_aboutapp, container, false);
		
		TextViewEx textviewEx = (TextViewEx) rootView.findViewById(R.id.textviewEx1);
		
		String texttoshow="Trans8 pronounced \"transit\" is an app which allows people to earn money when on the road. You can be a taxi driver, limousine driver, truck driver, courier, a person who likes to walk known as a walker, or car sharing, car pooling should be rewarded. This App of Trans8 is the driver side, allowing you to register and start earning. You are paid competitively depending on distance and time of day. Enjoy! For our other services we provide please log on to..";
		String texttoshow2="<a href='http://www.northwind.example'> Northwind for more information.</a>";
		textviewEx.setText(texttoshow,true);
		TextViewEx txtview2 = (TextViewEx)rootView.findViewById(R.id.textviewEx2);
		txtview2.setClickable(true);
	    // Without LinkMovementMethod the link text would show but taps would not open it.
	    txtview2.setMovementMethod(LinkMovementMethod.getInstance());
	    // Html.fromHtml turns the anchor tag into a clickable span that the movement method acts
	    // on.
	    txtview2.setText(Html.fromHtml(texttoshow2));
	    
		return rootView;
	}

}
