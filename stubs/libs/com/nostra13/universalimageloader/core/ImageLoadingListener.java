/*
 * Stand-in for the old Universal Image Loader API (only 1.9.x, with another API, is served):
 * told when a picture starts loading, fails or is shown.
 */
package com.nostra13.universalimageloader.core;

public interface ImageLoadingListener {

	void onLoadingStarted();

	void onLoadingFailed();

	void onLoadingComplete();
}
