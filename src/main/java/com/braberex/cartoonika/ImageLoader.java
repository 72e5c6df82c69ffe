/*
 * Each call records which URL a view asked for last. A cache hit is shown at once, while a miss
 * clears the view and downloads and decodes the image on a three-thread pool. The worker caches
 * the bitmap and posts to the main looper, where it is set only if the view still wants that URL.
 * The cache and the pool are static, so all loaders share them, while the view map belongs to each
 * instance.
 */
package com.braberex.cartoonika;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs off the UI thread, keeps them in a memory cache and sets them on the UI
 * thread. A recycled ImageView shows only the image last asked for it.
 */
public class ImageLoader {
	/**
	 * sizeOf is not overridden, so the limit counts entries: at most 64 bitmaps, with the least
	 * recently used evicted first.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(64);
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageDrawable(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					Log.e("ImageLoader", "" + e.getMessage());
				}
				if (bitmap == null)
					return;
				memoryCache.put(url, bitmap);
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}
}
