// Stand-in for the Umeng social SDK: what a call acted on; for a share, the shared text.
package com.umeng.socialize.bean;

public class SocializeEntity {

	private final String descriptor;
	private final SHARE_MEDIA media;
	private final String text;

	public SocializeEntity(String descriptor, SHARE_MEDIA media, String text) {
		this.descriptor = descriptor;
		this.media = media;
		this.text = text;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public SHARE_MEDIA getMedia() {
		return media;
	}

	public String getText() {
		return text;
	}
}
