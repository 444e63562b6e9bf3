/*
 * Lists every phone number in the device's contact book with its contact's name and first email
 * address. A tap opens SMS_Email_Activity with that row's name, number and email as extras.
 * onCreateView fills the shared contacts list through readContacts before it builds the adapter,
 * so the adapter and the click listener read the same list in the same order.
 */
package com.cyneza.transeights.fragments;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyneza.adapter.ContactListAdapter;
import com.cyneza.transeights.R;
import com.cyneza.transeights.SMS_Email_Activity;
import com.cyneza.utils.ContactListBean;

import java.util.ArrayList;

/**
 * The phone's contacts; a tap opens the invitation by SMS or email.
 */
public class ContactBookFragment extends Fragment {

	/**
	 * Shared by the adapter and the click listener; a row's position is its index in this list.
	 */
	ArrayList<ContactListBean> contacts = new ArrayList<ContactListBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contact_book, container, false);
		// Must run before the adapter is built, because the adapter is handed this same list.
		readContacts();
		ListView listView = (ListView) rootView.findViewById(R.id.contact_list);
		listView.setAdapter(new ContactListAdapter(getActivity(), contacts));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactListBean bean = contacts.get(position);
				startActivity(new Intent(getActivity(), SMS_Email_Activity.class)
						.putExtra("Name", bean.getName())
						.putExtra("Contact", bean.getContact())
						.putExtra("Email", bean.getEmail()));
			}
		});
		return rootView;
	}

	/** Each phone number with its contact's name and first email address ("" for none). */
	private void readContacts() {
		// onCreateView can run again on the same fragment, and without clearing the list each
		// number would be listed twice.
		contacts.clear();
		ContentResolver resolver = getActivity().getContentResolver();
		Cursor phones = resolver.query(Phone.CONTENT_URI, new String[] {
				Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null,
				Phone.DISPLAY_NAME + " ASC");
		// With no cursor, the list stays empty and the screen shows no rows.
		if (phones == null) {
			return;
		}
		while (phones.moveToNext()) {
			String email = "";
			// Runs one extra query per phone row, keyed by the contact id in column 0. A contact
			// with several numbers gets a row, and the same email lookup, for each number.
			Cursor emails = resolver.query(Email.CONTENT_URI, new String[] { Email.ADDRESS },
					Email.CONTACT_ID + " = ?", new String[] { phones.getString(0) }, null);
			if (emails != null) {
				// Only the first returned address is kept; no sort order is given, so the provider
				// decides which address comes first.
				if (emails.moveToFirst()) {
					email = emails.getString(0);
				}
				emails.close();
			}
			// Columns 1 and 2 follow the projection order: display name, then number.
			contacts.add(new ContactListBean(phones.getString(1), phones.getString(2), email));
		}
		phones.close();
	}
}
