/*
 * Holds one contact-book row as ContactBookFragment builds it: name, phone number and email, where
 * the email is empty when the contact has none.
 */
package com.cyneza.utils;

public class ContactListBean {

	private String name;
	private String contact;
	private String email;

	public ContactListBean(String name, String contact, String email) {
		this.name = name;
		this.contact = contact;
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public String getContact() {
		return contact;
	}

	public String getEmail() {
		return email;
	}
}
