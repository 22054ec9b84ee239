// Stand-in for the Aliyun OSS Android SDK object: uploads copy a local file into the local object
// store on a worker thread, with progress, cancel and one final success/failure call.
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

public class OSSFile {

	private final OSSBucket bucket;
	private final String key;
	private String uploadFilePath;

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
	}

	/** Where the object is stored. */
	public String getDownloadFilePath() {
		return objectFile().getPath();
	}

	/** The URL the object can be fetched from. */
	public String getResourceURL() {
		String base = OSSService.getBaseUrl();
		return base == null ? objectFile().toURI().toString() : base + bucket.getBucketName() + "/" + key;
	}

	public TaskHandler uploadInBackground(final SaveCallback callback) {
		final TaskHandler handler = new TaskHandler();
		new Thread(() -> {
			File dest = objectFile();
			dest.getParentFile().mkdirs();
			int total = (int) new File(uploadFilePath).length(), done = 0, len;
			try (InputStream in = new FileInputStream(uploadFilePath); OutputStream out = new FileOutputStream(dest)) {
				byte[] buffer = new byte[8192];
				while (!handler.canceled && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					callback.onProgress(key, done, total);
				}
			} catch (IOException e) {
				dest.delete();
				callback.onFailure(key, new OSSException(e.toString()));
				return;
			}
			if (handler.canceled) {
				dest.delete();
				callback.onFailure(key, new OSSException("upload canceled"));
			} else {
				callback.onSuccess(key);
			}
		}, "OSSUpload").start();
		return handler;
	}

	private File objectFile() {
		return new File(new File(OSSService.getRoot(), bucket.getBucketName()), key);
	}
}
