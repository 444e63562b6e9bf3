/*
 * Holds one country string that is set only in the constructor, and getCountry and getState both
 * return that same value.
 */
package com.cyneza.utils;

public class CountryBean { 

	private String country;



	public CountryBean(String country ) {

		this.country=country;

	}
	
	public String getCountry(){
		return country;
	}
	
	public String getState()
	{
		return country;
	}

}
