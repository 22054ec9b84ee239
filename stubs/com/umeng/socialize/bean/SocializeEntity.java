// Stand-in for the Umeng social SDK: what a call acted on; for a share, the shared text.
package com.umeng.socialize.bean;

public class SocializeEntity {

	private final SHARE_MEDIA media;
	private final String text;

	public SocializeEntity(SHARE_MEDIA media, String text) {
		this.media = media;
		this.text = text;
	}

	public SHARE_MEDIA getMedia() {
		return media;
	}

	public String getText() {
		return text;
	}
}
