// Stand-in for the Aliyun OSS Android SDK task handle: cancels a running upload.
package com.alibaba.sdk.android.oss.storage;

public class TaskHandler {

	volatile boolean canceled;

	/** The upload stops, drops the partial object and reports onFailure. */
	public void cancel() {
		canceled = true;
	}
}
