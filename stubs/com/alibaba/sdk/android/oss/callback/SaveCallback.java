// Stand-in for the Aliyun OSS Android SDK upload callback.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {

	void onSuccess(String objectKey);

	/** byteCount = bytes of this object stored so far, totalSize = its length. */
	void onProgress(String objectKey, int byteCount, int totalSize);

	void onFailure(String objectKey, OSSException exception);

}
