/*
 * Server settings: a default sync timestamp and the server base address, which is not final and
 * can be reassigned.
 */
package com.melmerix.https;

import java.io.Serializable;

public class URLs implements Serializable{
	private static final long serialVersionUID = 2898100901156556634L;
	/**
	 * 默认服务端数据无更新时本地本地数据库的时间戳
	 */
	public static final String DEFAULT_UPDATE_TIME = "20130808122323";
	/**
	 * 服务器地址
	 */
	public static String HOST = "http://203.0.113.10:8080/";
}
