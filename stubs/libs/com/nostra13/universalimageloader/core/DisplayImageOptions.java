/*
 * Stand-in for the old Universal Image Loader API: how a picture is shown; here only the image
 * shown while it loads.
 */
package com.nostra13.universalimageloader.core;

public final class DisplayImageOptions {

	final int stubImage;

	private DisplayImageOptions(int stubImage) {
		this.stubImage = stubImage;
	}

	public static class Builder {
		private int stubImage;

		public Builder showStubImage(int stubImageRes) {
			stubImage = stubImageRes;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(stubImage);
		}
	}
}
