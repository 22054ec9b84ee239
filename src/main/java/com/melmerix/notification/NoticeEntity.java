/*
 * Parcelable carrier that pairs a NoticeInfo with combine, count and type fields, so a notice can
 * travel in an Intent extra or across the AIDL interface. writeToParcel and the Parcel constructor
 * must stay in the same order: the NoticeInfo value, a Bundle holding isCombine, then noticeCount,
 * then noticeType.
 */
package com.melmerix.notification;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description:NoticeEntity 自定义的通知的Entity 管理类
 */
public class NoticeEntity implements Parcelable {
	private NoticeInfo noticeInfo;
	// 默认情况下是不合并的
	private boolean isCombine;
	// 默认情况下是-1 条
	private int noticeCount;

	private int noticeType;

	/**
	 * Defaults are no info, not combined, and -1 for both count and type.
	 */
	public NoticeEntity() {
		noticeInfo = null;
		isCombine = false;
		noticeCount = -1;
		noticeType = -1;
	}

	public NoticeEntity(Parcel source) {
		// readValue needs NoticeInfo's class loader to rebuild the object in the receiving
		// process.
		noticeInfo = (NoticeInfo) source.readValue(NoticeInfo.class
				.getClassLoader());
		Bundle bundle = source.readBundle();
		// Reads back the Bundle key written in writeToParcel, so the two key strings must match.
		isCombine = (boolean) bundle.get("isCombine");
		noticeCount = source.readInt();
		noticeType = source.readInt();
	}

	/**
	 * @return the noticeInfo
	 */
	public NoticeInfo getNoticeInfo() {
		return noticeInfo;
	}

	/**
	 * @param noticeInfo
	 *            the noticeInfo to set
	 */
	public void setNoticeInfo(NoticeInfo noticeInfo) {
		this.noticeInfo = noticeInfo;
	}

	/**
	 * @return the isCombine
	 */
	public boolean isCombine() {
		return isCombine;
	}

	/**
	 * @param isCombine
	 *            the isCombine to set
	 */
	public void setCombine(boolean isCombine) {
		this.isCombine = isCombine;
	}

	/**
	 * @return the noticeCount
	 */
	public int getNoticeCount() {
		return noticeCount;
	}

	/**
	 * @param noticeCount
	 *            the noticeCount to set
	 */
	public void setNoticeCount(int noticeCount) {
		this.noticeCount = noticeCount;
	}

	/**
	 * @return the noticeType
	 */
	public int getNoticeType() {
		return noticeType;
	}

	/**
	 * @param noticeType
	 *            the noticeType to set
	 */
	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public static final Parcelable.Creator<NoticeEntity> CREATOR = new Parcelable.Creator<NoticeEntity>() {
		@Override
		public NoticeEntity createFromParcel(Parcel in) {
			return new NoticeEntity(in);
		}

		@Override
		public NoticeEntity[] newArray(int size) {
			return new NoticeEntity[size];
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.noticeInfo);
		// isCombine goes through a Bundle rather than a plain int, so the reader must read a
		// Bundle at this position.
		Bundle bundle = new Bundle();
		bundle.putBoolean("isCombine", isCombine);
        dest.writeBundle(bundle);
        dest.writeInt(noticeCount);
        dest.writeInt(noticeType);
	}

}
