/*
 * Keeps a SQLite table whose rows each hold a count, start and end times as text, and a phone
 * number. addContact appends a row and getContact reads the newest row for one number; rows are
 * only appended here, never updated.
 */
package com.cyneza.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Records the failed SMS-code attempts: one row per attempt with its count, the start and end of
 * its window and the phone number.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "verification";
	private static final String TABLE_CONTACTS = "contacts";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CONTACTS
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, count INTEGER,"
				+ " start_time TEXT, end_time TEXT, phone_number TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every stored row and recreates the table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
		onCreate(db);
	}

	public void addContact(Contact contact) {
		ContentValues values = new ContentValues();
		values.put("count", contact.get_count());
		values.put("start_time", contact.get_start_time());
		values.put("end_time", contact.get_end_time());
		values.put("phone_number", contact.get_phone_number());
		// AUTOINCREMENT ids only grow, so later rows sort last by id.
		getWritableDatabase().insert(TABLE_CONTACTS, null, values);
	}

	/** The latest row of that number, or null. */
	public Contact getContact(String phone) {
		// Ordering by id descending with limit 1 picks the newest row; the column indexes below
		// follow this column list.
		Cursor cursor = getReadableDatabase().query(TABLE_CONTACTS,
				new String[] { "count", "start_time", "end_time", "phone_number" },
				"phone_number = ?", new String[] { phone }, null, null, "id DESC", "1");
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return new Contact(cursor.getInt(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3));
		} finally {
			// The cursor is closed in finally, so it is also closed on the early null return.
			cursor.close();
		}
	}
}
