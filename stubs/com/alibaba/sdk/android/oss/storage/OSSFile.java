// Stand-in for the Aliyun OSS Android SDK object: uploads copy a local file into the local object
// store on a worker thread, with progress, md5 check, cancel and one final success/failure call.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class OSSFile {

	private final OSSBucket bucket;
	private final String key;
	private String uploadFilePath;
	private boolean checkMd5 = false;

	public OSSFile(OSSBucket bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	public void setUploadFilePath(String filePath, String contentType) throws FileNotFoundException {
		if (filePath == null || !new File(filePath).isFile()) {
			throw new FileNotFoundException(filePath);
		}
		this.uploadFilePath = filePath;
	}

	public void enableUploadCheckMd5sum() {
		checkMd5 = true;
	}

	/**
	 * Where the object is stored.
	 */
	public String getDownloadFilePath() {
		return objectFile().getPath();
	}

	/**
	 * The URL the object can be fetched from.
	 */
	public String getResourceURL() {
		String base = OSSService.getBaseUrl();
		if (base == null) {
			return objectFile().toURI().toString();
		}
		StringBuilder sb = new StringBuilder(base).append(encode(bucket.getBucketName()));
		for (String part : key.split("/")) {
			sb.append('/').append(encode(part));
		}
		return sb.toString();
	}

	public TaskHandler uploadInBackground(final SaveCallback callback) {
		final TaskHandler handler = new TaskHandler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = upload(handler, callback);
				if (error == null) {
					callback.onSuccess(key);
				} else {
					callback.onFailure(key, new OSSException(error));
				}
			}
		}, "OSSUpload").start();
		return handler;
	}

	// returns null on success, else the reason
	private String upload(TaskHandler handler, SaveCallback callback) {
		File src = new File(uploadFilePath);
		File dest = objectFile();
		File part = new File(dest.getPath() + ".part");
		part.getParentFile().mkdirs();
		MessageDigest md5 = checkMd5 ? md5() : null;
		long total = src.length();
		long done = 0;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				if (handler.isCanceled()) {
					break;
				}
				out.write(buffer, 0, len);
				if (md5 != null) {
					md5.update(buffer, 0, len);
				}
				done += len;
				callback.onProgress(key, (int) done, (int) total);
			}
		} catch (IOException e) {
			part.delete();
			return e.toString();
		} finally {
			close(in);
			close(out);
		}
		if (handler.isCanceled()) {
			part.delete();
			return "upload canceled";
		}
		if (md5 != null && !Arrays.equals(md5.digest(), digestOf(part))) {
			part.delete();
			return "md5 check failed";
		}
		dest.delete();
		if (!part.renameTo(dest)) {
			part.delete();
			return "cannot store " + dest;
		}
		return null;
	}

	private File objectFile() {
		return new File(new File(OSSService.getRoot(), bucket.getBucketName()), key);
	}

	private static byte[] digestOf(File f) {
		MessageDigest md5 = md5();
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md5.update(buffer, 0, len);
			}
			return md5.digest();
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	private static MessageDigest md5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}

}
