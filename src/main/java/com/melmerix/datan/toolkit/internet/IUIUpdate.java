/*
 * Callback handed a RemoteErrorInfo so the UI thread can update.
 */
package com.melmerix.datan.toolkit.internet;

import com.melmerix.datan.net.module.RemoteErrorInfo;

/**
 * UI线程更新接口
 */
public interface IUIUpdate {

	void UIUpdate(RemoteErrorInfo errorInfo);

}
