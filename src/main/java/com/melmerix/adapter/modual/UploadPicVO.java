/*
 * Tracks one picture upload: remote url, numeric state, progress, the local file and its size, and
 * the OSS TaskHandler of the running upload. The url, state, progress and handler can change after
 * construction; localPath and size cannot. The no-argument constructor leaves every field null or
 * 0.
 */
package com.melmerix.adapter.modual;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

/**
 * A picture being uploaded for an inquiry. The url "add" marks the add-picture cell.
 */
public class UploadPicVO {
	private String url;
	private int state;
	private int progress;
	private String localPath;
	private long size;
	/**
	 * Null until setTaskHandler stores the handler of a started upload.
	 */
	private TaskHandler taskHandler;

	public UploadPicVO() {
	}

	public UploadPicVO(String url, int state, int progress, String localPath, long size) {
		this.url = url;
		this.state = state;
		this.progress = progress;
		this.localPath = localPath;
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getLocalPath() {
		return localPath;
	}

	public long getSize() {
		return size;
	}

	public TaskHandler getTaskHandler() {
		return taskHandler;
	}

	public void setTaskHandler(TaskHandler taskHandler) {
		this.taskHandler = taskHandler;
	}
}
