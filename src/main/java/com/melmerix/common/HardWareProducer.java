/*
 * Turns a view's hardware layer on or off, but does nothing on API levels below 11 or on devices
 * whose brand or device name contains a blacklisted entry, ignoring case. Both methods run the
 * same checks, so a blacklisted device never has its layer type changed in either direction.
 */
package com.melmerix.common;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

public class HardWareProducer {

	//黑名单硬件切换
	private static final String[] BRAND_BAN   = {"htc"};//屏蔽的品牌
	/**
	 * While this list is empty, only the brand list can block a device.
	 */
	private static final String[] PHONE_BAN   = {};//屏蔽的机型
	
	/**
	 * SDK>=11生效,加入黑名单的手机如HTC直接返回,若不存在直接设置
	 * @param view
	 */
	@SuppressLint("NewApi")
	public static void startHardWareByView(View view){
		//加入黑名单不开启硬件加速
		if(view!=null){
			for (String _brand : BRAND_BAN) {
				// Matching is by substring, so any brand containing "htc" in any letter case is
				// skipped.
				if(Build.BRAND.toLowerCase().contains(_brand.toLowerCase())){
					return;
				}
			}
			for (String _phone : PHONE_BAN) {
				if(Build.DEVICE.toLowerCase().contains(_phone.toLowerCase())){
					return;
				}
			}
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
				view.setLayerType(View.LAYER_TYPE_HARDWARE, null);//硬件加速。 
			}
		}
	}
	
	
	@SuppressLint("NewApi")
	public static void stopHardWareByView(View view){
		//加入黑名单不切换硬件加速
		if(view!=null){
			for (String _brand : BRAND_BAN) {
				if(Build.BRAND.toLowerCase().contains(_brand.toLowerCase())){
					return;
				}
			}
			for (String _phone : PHONE_BAN) {
				if(Build.DEVICE.toLowerCase().contains(_phone.toLowerCase())){
					return;
				}
			}
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
				view.setLayerType(View.LAYER_TYPE_NONE, null);//关闭硬件加速。 
			}
		}
	}
}
