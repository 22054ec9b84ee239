package com.melmerix.adapter.modual;

/**
 * A picture attached to a question: its url, size in bytes and name.
 */
public class PicInfoVO {
	private String url;
	private long size;
	private String name;

	public PicInfoVO(String url, long size, String name) {
		this.url = url;
		this.size = size;
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public long getSize() {
		return size;
	}

	/**
	 * size is the only field that can change after construction.
	 */
	public void setSize(long size) {
		this.size = size;
	}
}
