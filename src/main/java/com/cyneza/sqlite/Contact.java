/*
 * Holds a count, start time, end time and phone number for one record; the four-argument
 * constructor or the setters store them and the getters return them as stored, with no checks, so
 * nulls pass through.
 */
package com.cyneza.sqlite;

public class Contact
{

	int _count;
	String _phone_number;
	String _start_time;
	String _end_time;

	// constructor
	public Contact()
	{

	}

	// constructor
	public Contact(int count, String start_time, String end_time,
			String phone_number)
	{
		// Parameters arrive as count, start, end, phone, which is not the field order above, so
		// callers must pass the phone number last.
		this._count = count;
		this._start_time = start_time;
		this._end_time = end_time;
		this._phone_number = phone_number;

	}

	// getting count
	public int get_count()
	{
		return this._count;
	}

	// setting count
	public void set_count(int count)
	{
		this._count = count;
	}

	// getting start_time
	public String get_start_time()
	{
		return this._start_time;
	}

	// setting start_time
	public void set_start_time(String start_time)
	{
		this._start_time = start_time;
	}

	// getting end_time
	public String get_end_time()
	{
		return this._end_time;
	}

	// setting end_time
	public void set_end_time(String end_time)
	{
		this._end_time = end_time;
	}

	// getting phone_number
	public String get_phone_number()
	{
		return this._phone_number;
	}

	// setting phone number
	public void set_phone_number(String phone_number)
	{
		this._phone_number = phone_number;
	}
}
