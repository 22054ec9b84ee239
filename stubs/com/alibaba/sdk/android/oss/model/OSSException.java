// Stand-in for the Aliyun OSS Android SDK error.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

	private static final long serialVersionUID = 1L;

	public OSSException(String message) {
		super(message);
	}

}
