/*
 * Builds an InternetTask that requests a caller-given URL. The constructor first builds a
 * NetRequest that pairs the URL with a CBLoadAPK handler bound to this task, then hands that
 * request to the base class along with two byte flags.
 */
package com.melmerix.datan.net.command.cb;

import android.content.Context;

import com.melmerix.common.JLog;
import com.melmerix.datan.net.protocol.cb.CBLoadAPK;
import com.melmerix.datan.toolkit.internet.IdataObserver;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;

public class LoadAPKTask  extends InternetTask implements IdataObserver{
	
	private NetRequest request = null;

	public LoadAPKTask(Context context, String url) {
		// init must run before setNetRequest because it fills the request field that is passed on;
		// in the other order the base class would receive null.
		init(url);
		super.setNetRequest(context, request, null);
		super.setSocketOrHttp((byte) 1);
		// This HTTP type is 1, while the avatar upload task passes 0.
		super.setHttpType((byte) 1);
	}
	
	private void init(String apkurl){
		// The buffer only copies the URL unchanged, so the logged path and the request path are
		// identical.
		StringBuffer url = new StringBuffer();
		url.append(apkurl);  
		JLog.i("APK net path:"+url.toString());
		this.request = new NetRequest(url.toString(),
				new CBLoadAPK(this));
	}
	
}
