/*
 * Holds the data of one notification and carries it between components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the private Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Booleans travel as the ints 1 or 0, and the
 * PendingIntent may be null. Callers fill an instance through its setters before it is parcelled.
 */
package com.melmerix.notification;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What one notification shows and does. The id is both the notify id and the PendingIntent
 * request code. Sound, vibration and lights are on unless turned off.
 */
public class NoticeInfo implements Parcelable {
	private int id;
	private String title;
	private String content;
	private int icon;
	private int flags;
	/**
	 * shake, sound and lights start true here; the Parcel constructor replaces all three with the
	 * parcelled values.
	 */
	private boolean shake = true;
	private boolean sound = true;
	private boolean lights = true;
	private PendingIntent pendingIntent;

	public NoticeInfo() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Any reordered or added
	 * field must be changed on both sides, or later reads shift onto the wrong values.
	 */
	private NoticeInfo(Parcel source) {
		id = source.readInt();
		title = source.readString();
		content = source.readString();
		icon = source.readInt();
		flags = source.readInt();
		// Booleans were written as 1 or 0; any non-zero int reads as true.
		shake = source.readInt() != 0;
		sound = source.readInt() != 0;
		lights = source.readInt() != 0;
		// Reads the marker that writePendingIntentOrNullToParcel wrote, so a null PendingIntent
		// comes back as null.
		pendingIntent = PendingIntent.readPendingIntentOrNullFromParcel(source);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeInt(icon);
		// this.flags is the field; the bare flags in this method is the Parcelable write-flags
		// parameter, which shadows it.
		dest.writeInt(this.flags);
		dest.writeInt(shake ? 1 : 0);
		dest.writeInt(sound ? 1 : 0);
		dest.writeInt(lights ? 1 : 0);
		PendingIntent.writePendingIntentOrNullToParcel(pendingIntent, dest);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcel readers use this to rebuild NoticeInfo instances and arrays of them.
	 */
	public static final Parcelable.Creator<NoticeInfo> CREATOR = new Parcelable.Creator<NoticeInfo>() {
		@Override
		public NoticeInfo createFromParcel(Parcel source) {
			return new NoticeInfo(source);
		}

		@Override
		public NoticeInfo[] newArray(int size) {
			return new NoticeInfo[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public boolean isShake() {
		return shake;
	}

	public void setShake(boolean shake) {
		this.shake = shake;
	}

	public boolean isSound() {
		return sound;
	}

	public boolean isLights() {
		return lights;
	}

	public PendingIntent getPendingIntent() {
		return pendingIntent;
	}

	public void setPendingIntent(PendingIntent pendingIntent) {
		this.pendingIntent = pendingIntent;
	}
}
