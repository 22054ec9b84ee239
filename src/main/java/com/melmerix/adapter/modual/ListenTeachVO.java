/*
 * Holds one teaching sound; every field but progress is fixed at construction, and progress
 * changes only through setProgress. The id is stored but has no getter.
 */
package com.melmerix.adapter.modual;

/**
 * One teaching sound: name, description, audio path and play progress (starts at 0).
 */
public class ListenTeachVO {
	private int id;
	private String name;
	private String content;
	private String path;
	private int progress;

	public ListenTeachVO(int id, String name, String content, String path) {
		this.id = id;
		this.name = name;
		this.content = content;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getPath() {
		return path;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
