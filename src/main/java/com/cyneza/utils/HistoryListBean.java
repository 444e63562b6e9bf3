/*
 * Holds one ride-history row: the picAddress and destAddress strings and the fare. All three are
 * set once by the constructor and read only through getters.
 */
package com.cyneza.utils;

public class HistoryListBean {

	private String picAddress;
	private String destAddress;
	private String fare;

	public HistoryListBean(String picAddress, String destAddress, String fare) {
		this.picAddress = picAddress;
		this.destAddress = destAddress;
		this.fare = fare;
	}

	public String getPicAddress() {
		return picAddress;
	}

	public String getDestAddress() {
		return destAddress;
	}

	public String getFare() {
		return fare;
	}
}
