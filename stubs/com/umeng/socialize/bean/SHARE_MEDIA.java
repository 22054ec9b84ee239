// Stand-in for the Umeng social SDK: the platforms the app signs in with and shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, // WeChat chat
	WEIXIN_CIRCLE // WeChat moments
}
