// Stand-in for the Umeng social SDK: the platform the app signs in with and shares to (WeChat).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN
}
