/*
 * Holds the upgrade description the server sends: the version, where to download the package, its
 * checksum, the release notes, whether the upgrade may be skipped and the package size. Every
 * value is set once in the constructor and is read only through getters.
 */
package com.melmerix.entity;

import com.melmerix.entity.base.Base;

/**
 * Upgrade information from the server (not stored).
 */
public class VersionData extends Base {

	private String version;// 升级版本号
	private String downloadUrl;// 升级文件下载地址
	private String md5;// 升级包校验码
	private String upgradeInfo;// 升级包说明
	private int upgradeStatus;// 1: optional, other: forced
	/**
	 * A long, so package sizes above 2^31 - 1 bytes still fit.
	 */
	private long size;// 升级包大小 (bytes)

	public VersionData(String version, String downloadUrl, String md5,
			String upgradeInfo, int upgradeStatus, long size) {
		super();
		this.version = version;
		this.downloadUrl = downloadUrl;
		this.md5 = md5;
		this.upgradeInfo = upgradeInfo;
		this.upgradeStatus = upgradeStatus;
		this.size = size;
	}

	public String getVersion() {
		return version;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getUpgradeInfo() {
		return upgradeInfo;
	}

	public int getUpgradeStatus() {
		return upgradeStatus;
	}

	public long getSize() {
		return size;
	}

}
