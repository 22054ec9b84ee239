package com.melmerix.adapter.modual;

/**
 * One row of the listening history. Type 0 holds a NetListenHistory, type 1 a
 * LocalListenHistory; date is in LBStringUtils.dateFormater3 format.
 */
public class ListenHistoryVO {
	private int type;
	private String date;
	private int state;
	private int progress;
	/**
	 * Its class follows type, so test type before casting.
	 */
	private Object obj;

	public ListenHistoryVO(int type, String date, int state, int progress, Object obj) {
		this.type = type;
		this.date = date;
		this.state = state;
		this.progress = progress;
		this.obj = obj;
	}

	public int getType() {
		return type;
	}

	public String getDate() {
		return date;
	}

	public int getState() {
		return state;
	}

	/**
	 * state and progress, like obj, can change after construction; type and date cannot.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
