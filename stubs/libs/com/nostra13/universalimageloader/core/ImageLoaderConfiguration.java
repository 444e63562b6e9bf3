/*
 * Stand-in for the old Universal Image Loader API: the loader's settings; the defaults are all
 * there is.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;

public final class ImageLoaderConfiguration {

	private ImageLoaderConfiguration() {
	}

	public static ImageLoaderConfiguration createDefault(Context context) {
		return new ImageLoaderConfiguration();
	}
}
