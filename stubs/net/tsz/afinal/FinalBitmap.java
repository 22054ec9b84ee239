// Stand-in for the afinal library's FinalBitmap (project fork): loads images from http(s) URLs,
// file:// URLs or plain paths on worker threads and shows them in ImageViews on the main thread.
// Downloads are kept in a disk cache folder (<cacheDir>/afinal), decoded bitmaps in a memory cache.
// A memory-cache hit is shown at once, without IStateListener calls.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.IStateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

	private static FinalBitmap instance;

	private final File diskCacheDir;
	private final LruCache<String, Bitmap> memoryCache;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The load each ImageView waits for (main thread only). */
	private final Map<ImageView, String> waiting = new WeakHashMap<ImageView, String>();

	private FinalBitmap(Context context) {
		diskCacheDir = new File(context.getCacheDir(), "afinal");
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static FinalBitmap create(Context context) {
		if (instance == null) {
			instance = new FinalBitmap(context.getApplicationContext());
		}
		return instance;
	}

	public void display(ImageView imageView, String uri, int width, int height,
			Bitmap loadingBitmap, Bitmap failBitmap) {
		display(imageView, uri, width, height, loadingBitmap, failBitmap, null);
	}

	public void display(ImageView imageView, String uri, int width, int height, IStateListener listener) {
		display(imageView, uri, width, height, null, null, listener);
	}

	/** width/height <= 0: decode at full size. Call on the main thread. */
	public void display(final ImageView imageView, final String uri, final int width, final int height,
			Bitmap loadingBitmap, final Bitmap failBitmap, final IStateListener listener) {
		final String key = uri + "#" + width + "x" + height;
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			waiting.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		waiting.put(imageView, key);
		if (loadingBitmap != null) {
			imageView.setImageBitmap(loadingBitmap);
		}
		if (listener != null) {
			listener.start(uri);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, width, height);
				handler.post(new Runnable() {
					@Override
					public void run() {
						boolean current = key.equals(waiting.get(imageView));
						if (current) {
							waiting.remove(imageView);
						}
						if (bitmap != null) {
							memoryCache.put(key, bitmap);
						}
						if (!current) {
							if (listener != null) {
								listener.cancelled(uri, bitmap);
							}
						} else if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
							if (listener != null) {
								listener.success(uri, bitmap);
							}
						} else {
							if (failBitmap != null) {
								imageView.setImageBitmap(failBitmap);
							}
							if (listener != null) {
								listener.fail(uri, failBitmap);
							}
						}
					}
				});
			}
		});
	}

	/** Bytes of the image file: the cached download for http(s) URLs, the file itself otherwise; 0 if absent. */
	public long getSizeFromDiskCache(String uri) {
		return sourceFile(uri).length();
	}

	private boolean isHttp(String uri) {
		return uri.startsWith("http://") || uri.startsWith("https://");
	}

	private File sourceFile(String uri) {
		if (isHttp(uri)) {
			return new File(diskCacheDir, UUID.nameUUIDFromBytes(uri.getBytes(StandardCharsets.UTF_8)).toString());
		}
		return new File(uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri);
	}

	private Bitmap load(String uri, int width, int height) {
		if (uri == null || uri.length() == 0) {
			return null;
		}
		File file = sourceFile(uri);
		if (isHttp(uri) && !file.exists() && !download(uri, file)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		if (width > 0 && height > 0) {
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	private boolean download(String uri, File file) {
		diskCacheDir.mkdirs();
		File tmp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
		try (InputStream in = new URL(uri).openStream(); OutputStream out = new FileOutputStream(tmp)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			tmp.delete();
			return false;
		}
		return tmp.renameTo(file);
	}
}
