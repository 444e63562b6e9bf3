/*
 * Single-method callback that hands an implementer the user's position as a Google Maps LatLng.
 */
package com.cyneza.utils;

import com.google.android.gms.maps.model.LatLng;

public interface OnUserCall {

	public void OnUserCallSetMarker(LatLng userLatLng);

}
