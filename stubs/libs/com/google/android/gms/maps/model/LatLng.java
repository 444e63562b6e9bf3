/*
 * Stand-in for Play services' maps LatLng (not served by any registry): only the type that
 * utils/OnUserCall names.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
}
