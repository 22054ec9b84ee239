package com.melmerix.adapter.modual;

/**
 * A recording attached to a question, with its display date and time.
 */
public class VoiceInfoVO {
	private String fileGUID;
	private String date;
	private String time;
	private String name;

	/**
	 * date and time are stored ready for display; only they have getters.
	 */
	public VoiceInfoVO(String fileGUID, String date, String time, String name) {
		this.fileGUID = fileGUID;
		this.date = date;
		this.time = time;
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}
}
