/*
 * Caches bitmaps in a string-keyed table of reference wrappers, so repeat requests reuse one
 * bitmap until the collector reclaims it. Each public getter builds a key from its inputs and
 * returns the cached bitmap if the reference still holds one. Otherwise it loads or creates the
 * bitmap and stores it through addCacheBitmap. Cleared references arrive on refq, and cleanCache
 * drops their entries before each insert. Callers asking for the same key get the same bitmap
 * object, so they share it.
 */
package com.melmerix.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.util.Hashtable;

public class ImageCacheManager {
	/**
	 * An entry can outlive its bitmap until cleanCache removes it, which is why every getter also
	 * checks get() for null.
	 */
	private Hashtable<String, BitmapSoftRef> hashRefs = new Hashtable<String, BitmapSoftRef>();
	private ReferenceQueue<Bitmap> refq = new ReferenceQueue<Bitmap>();
	private static ImageCacheManager instance;

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static ImageCacheManager instance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	/**
	 * 添加缓存的对象
	 * 
	 * @param bitmap
	 * @param key
	 */
	private void addCacheBitmap(Bitmap bitmap, String key) {
		// Purges stale keys first so the table does not keep keys whose bitmaps are gone; put then
		// replaces any older wrapper under the same key.
		cleanCache();// 清除cache中的垃圾
		BitmapSoftRef ref = new BitmapSoftRef(bitmap, refq, key);
		hashRefs.put(key, ref);
	}

	/**
	 * 清除已被回收的缓存项
	 */
	private void cleanCache() {
		BitmapSoftRef ref = null;
		// poll does not block; it returns null once every queued wrapper has been removed.
		while ((ref = (BitmapSoftRef) refq.poll()) != null) {
			hashRefs.remove(ref.key);
		}
	}

	/**
	 * 清除缓存的内容
	 */
	public void clearCache() {
		cleanCache();
		hashRefs.clear();
		// After dropping every reference, asks the runtime to collect and finalize; bitmaps still
		// held by callers stay usable.
		System.gc();
		System.runFinalization();
	}

	/**
	 * 得到资源文件位图
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	public Bitmap getResBitmap(Context context, int resId) {
		Bitmap bitmap = null;
		// The resource id's decimal string is the key, so id 42 is cached as "42".
		if (hashRefs.containsKey(String.valueOf(resId))) {
			BitmapSoftRef ref = hashRefs.get(String.valueOf(resId));
			bitmap = ref.get();
		}
		// 再次从资源中获取
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeStream(context.getResources()
					.openRawResource(resId));
			addCacheBitmap(bitmap, String.valueOf(resId));
		}
		return bitmap;
	}
	
	/**
	 * 得到文件图片位图
	 * @param imagePath
	 * @return
	 */
	public Bitmap getFileBitmap(String imagePath) {
		Bitmap bitmap = null;
		if (hashRefs.containsKey(imagePath)) {
			BitmapSoftRef ref = hashRefs.get(imagePath);
			bitmap = ref.get();
		}
		// 再次从文件中获取
		if (bitmap == null) {
			bitmap = getImage(imagePath);
			addCacheBitmap(bitmap, String.valueOf(imagePath));
		}
		return bitmap;
	}
	
	/**
	 * 得到文件图片缩略图
	 * @param imagePath
	 * @return
	 */
	public Bitmap getFileBitmapThumbnail(String imagePath,int width,int heigh) {
		Bitmap bitmap = null;
		// The size is part of the key, so one file asked for at 200x100 and at 100x100 gives two
		// entries, "a.jpg_200_100" and "a.jpg_100_100".
		String key = imagePath + "_" + width + "_" + heigh;
		if (hashRefs.containsKey(key)) {
			BitmapSoftRef ref = hashRefs.get(key);
			bitmap = ref.get();
		}
		// 再次从文件中获取
		if (bitmap == null) {
			bitmap = getImageThumbnail(imagePath, width, heigh);
			addCacheBitmap(bitmap, key);
		}
		return bitmap;
	}

	/**
	 * 获取程序内assets资源包的位图图片
	 * 
	 * @param context
	 * @param dir
	 * @param fileName
	 * @return
	 */
	public Bitmap getAssetsBitmap(Context context, String dir, String fileName) {
		Bitmap bitmap = null;
		String imagePath = dir + fileName;
		if (hashRefs.containsKey(imagePath)) {
			BitmapSoftRef ref = hashRefs.get(imagePath);
			bitmap = ref.get();
		}
		// 再次从assets中获取
		if (bitmap == null) {
			bitmap = getAssetBitmap(context, dir, fileName);
			addCacheBitmap(bitmap, String.valueOf(imagePath));
		}
		return bitmap;
	}

	/**
	 * 得到远程资源图片
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public Bitmap getUriBitmap(Context context, String fileName,
			InputStream inputstream) {
		Bitmap bitmap = null;
		InputStream inputStream = inputstream;
		// With no stream it returns null and leaves the cache untouched.
		if (inputStream == null) {
			return bitmap;
		}
		// Any exception is ignored, and the method returns whatever bitmap it has, possibly null.
		try {
			if (hashRefs.containsKey(fileName)) {
				BitmapSoftRef ref = hashRefs.get(fileName);
				bitmap = ref.get();
			}
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeStream(inputStream);
				addCacheBitmap(bitmap, fileName);
			}

		} catch (Exception e) {
		} finally {
			// Closes the given stream here even on a cache hit where it was never read, so the
			// caller must not reuse it.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 得到可以被删除和增加的一个位图
	 * 
	 * @param width
	 * @param height
	 * @param config
	 * @return
	 */
	public Bitmap createBitmapCache(int width, int height, Config config,
			boolean clear) {
		Bitmap bitmap = null;
		// The key is the width, height and config name, e.g. "200_100_ARGB_8888"; with clear false
		// the bitmap keeps whatever an earlier caller drew.
		String key = width + "_" + height + "_" + config.name();
		if (hashRefs.containsKey(key)) {
			BitmapSoftRef ref = hashRefs.get(key);
			bitmap = ref.get();
			// 清空
			if (bitmap != null && clear) {
				bitmap.eraseColor(Color.TRANSPARENT);
			}
		}
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(width, height, config);
			addCacheBitmap(bitmap, key);
		}
		return bitmap;
	}

	/**
	 * 得到可以被删除和增加的一个位图
	 * 
	 * @param bitmap
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return
	 */
	public Bitmap createBitmapCache(Bitmap bitmap, int x, int y, int width,
			int height) {
		return createBitmapCache(bitmap, x, y, width, height, true);
	}

	/**
	 * 得到可以被删除和增加的一个位图
	 * 
	 * @param width
	 * @param height
	 * @param config
	 * @return
	 */
	public Bitmap createBitmapCache(int width, int height, Config config) {
		return createBitmapCache(width, height, config, true);
	}

	/**
	 * 得到可以被删除和增加的一个位图
	 * 
	 * @param bitmap
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param clear
	 *            是否清空
	 * @return
	 */
	public Bitmap createBitmapCache(Bitmap bitmap, int x, int y, int width,
			int height, boolean clear) {
		Bitmap ret = null;
		// The key holds only the rectangle, not the source, so a hit redraws the current source
		// into the cached bitmap.
		String key = x + "_" + y + "_" + width + "_" + height;
		if (hashRefs.containsKey(key)) {
			BitmapSoftRef ref = hashRefs.get(key);
			ret = ref.get();
			if (ret != null) {
				// 清空
				if (clear) {
					ret.eraseColor(Color.TRANSPARENT);
				}
				Canvas gCanvas = new Canvas(ret);
				Paint mPaint = new Paint();
				mPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
				// Drawing at (-x, -y) moves source pixel (x, y) to the top-left, e.g. x=10 puts
				// source column 10 at column 0.
				gCanvas.drawBitmap(bitmap, -x, -y, mPaint);
			}
		}
		if (ret == null) {
			// A miss copies the cropped region into a mutable ARGB_8888 bitmap, so later hits can
			// erase it and draw into it.
			ret = Bitmap.createBitmap(bitmap, x, y, width, height).copy(Config.ARGB_8888, true);
			addCacheBitmap(ret, key);
		}

		return ret;
	}

	/**
	 * 得到应用资源中的图片位图
	 * 
	 * @param context
	 * @param dir
	 * @param fileName
	 * @return
	 */
	private Bitmap getAssetBitmap(Context context, String dir, String fileName) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		if (TextUtils.isEmpty(fileName)) {
			return bitmap;
		}
		try {
			// The two parts are joined directly, so dir must end with a separator, e.g. "img/"
			// plus "a.png".
			inputStream = context.getResources().getAssets()
					.open(dir + fileName);
			bitmap = BitmapFactory.decodeStream(inputStream);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * 获取文件中图片数据
	 * @param imagePath
	 * @return
	 */
	private Bitmap getImage(String imagePath){
		Bitmap bitmap = null;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = false;
		
		bitmap = BitmapFactory.decodeFile(imagePath, newOpts);
		return bitmap;
	}
	
	/**
	 * 获取指定文件中指定宽度和高度的缩放图片，可保持比例
	 * @param imagePath
	 * @return
	 */
	private Bitmap getImageThumbnail(String imagePath, int width, int height) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		options.inJustDecodeBounds = true;
		// This pass fills outWidth and outHeight without decoding any pixels.
		bitmap = BitmapFactory.decodeFile(imagePath, options); // 此时返回bm为空
		options.inJustDecodeBounds = false;
		// 计算缩放比
		int be = 1;
		int intWidth = 0;
		int intHeight = 0;
		if (width == 0 || height == 0) {
			be = 1;
		} else {
			intHeight = options.outHeight;
			intWidth = options.outWidth;
			// Choosing the smaller factor keeps both sides at least at the target, e.g. 1000x800
			// to 200x100 gives 5 and 8, so 5.
			int beWidth = intWidth / width;
			int beHeight = intHeight / height;
			be = (beWidth < beHeight ? beWidth : beHeight);
			// A source smaller than the target gives 0 (e.g. 100/200), which becomes 1, so there
			// is no downsampling.
			if (be <= 0) {
				be = 1;
			}
		}
		options.inSampleSize = be;
		// 重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		// 利用ThumbnailUtils来创建缩略图，这里要指定要缩放哪个Bitmap对象, 对应的长度和高度
		if (width == 0 || height == 0) {
			// A zero dimension falls back to the size found by the bounds pass, keeping the full
			// source size.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap,
					options.outWidth, options.outHeight,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} else {
			// Crops and scales to exactly width by height, and recycles the intermediate decoded
			// bitmap.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}
}
