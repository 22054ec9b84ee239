// Stand-in for the Aliyun OSS Android SDK service: the object store is a local folder (static root),
// whose objects the backend stand-in serves over HTTP under a static base URL.
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;

public class OSSService {

	// objects lie at <root>/<bucket>/<key>
	private static File root = new File(System.getProperty("java.io.tmpdir"), "oss-store");
	// objects are fetched at <baseUrl><bucket>/<key>; null = file URLs
	private static String baseUrl;

	public static synchronized void setRoot(File folder) {
		root = folder;
	}

	public static synchronized File getRoot() {
		return root;
	}

	public static synchronized void setBaseUrl(String url) {
		baseUrl = url;
	}

	public static synchronized String getBaseUrl() {
		return baseUrl;
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName);
	}

	public OSSFile getOssFile(OSSBucket bucket, String key) {
		return new OSSFile(bucket, key);
	}
}
