/*
 * Serializable base for entities, sharing the constants UTF8 and NODE_ROOT.
 */
package com.melmerix.entity.base;

import java.io.Serializable;

public abstract class Base implements Serializable{
	public static final String UTF8 = "UTF-8";
	public static final String NODE_ROOT = "oschina";
}
