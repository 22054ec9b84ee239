package com.melmerix.imagecache;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * A soft reference to a cached bitmap that remembers its cache key, so the entry can be removed
 * once the bitmap has been collected.
 */
public class BitmapSoftRef extends SoftReference<Bitmap> {
	/**
	 * Read after the reference is polled from the queue, to find the cache entry to drop.
	 */
	public String key;

	public BitmapSoftRef(Bitmap bitmap, ReferenceQueue<Bitmap> q, String key) {
		// Registering with q makes this reference show up in q once the bitmap is cleared.
		super(bitmap, q);
		this.key = key;
	}
}
