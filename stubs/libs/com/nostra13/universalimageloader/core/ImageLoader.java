/*
 * Stand-in for the old Universal Image Loader API: shows the stub image, downloads the picture
 * off the main thread, sets it on the view and tells the listener. Downloaded pictures are kept
 * in memory until clearMemoryCache().
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private static ImageLoader instance;

	private final Map<String, Bitmap> memoryCache = new ConcurrentHashMap<String, Bitmap>();
	private final ExecutorService downloads = Executors.newFixedThreadPool(2);
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	/**
	 * Stored but never read, and displayImage does not check it, whereas the real loader throws
	 * when used before init; here the pool is fixed at two threads.
	 */
	private ImageLoaderConfiguration configuration;

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public synchronized void init(ImageLoaderConfiguration configuration) {
		if (this.configuration == null) {
			this.configuration = configuration;
		}
	}

	public void clearMemoryCache() {
		memoryCache.clear();
	}

	public void displayImage(final String uri, final ImageView imageView,
			DisplayImageOptions options, final ImageLoadingListener listener) {
		if (options.stubImage != 0) {
			imageView.setImageResource(options.stubImage);
		}
		// The view shows the picture of its latest request only.
		imageView.setTag(uri);
		if (listener != null) {
			listener.onLoadingStarted();
		}
		// Even a picture already in the memory cache waits for the pool, whereas the real loader
		// shows it at once.
		downloads.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = memoryCache.get(String.valueOf(uri));
				if (bitmap == null) {
					bitmap = download(uri);
				}
				final Bitmap loaded = bitmap;
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null && uri.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
						if (listener == null) {
							return;
						}
						if (loaded != null) {
							listener.onLoadingComplete();
						} else {
							listener.onLoadingFailed();
						}
					}
				});
			}
		});
	}

	private Bitmap download(String uri) {
		try {
			InputStream in = new URL(uri).openStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null) {
					memoryCache.put(uri, bitmap);
				}
				return bitmap;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
