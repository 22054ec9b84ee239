/*
 * Static helpers shared across the app: network checks, two app-wide loading dialogs, storage-name
 * builders keyed by the logged-in account, a CPU usage sampler, a service lookup, and the logout
 * and cache-clearing sequences. The two dialogs live in static fields guarded by dialogLock. Each
 * show call pairs with its own dismiss call: showDialog with DialogDismiss, and
 * showDialogCancelable with DialogCancelDismiss. The name builders read the account and role ids
 * from the SharedDB store named by SP_Fname, and exitAccount removes that store as its last step.
 * getUsage keeps the previous sample in static fields, so each call reports usage since the call
 * before.
 */
package com.melmerix.common;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Base64;
import android.view.WindowManager;

import com.melmerix.app.AppContext;
import com.melmerix.datan.net.command.LoginOutTask;
import com.melmerix.db.impl.LocalListenHistoryDaoImpl;
import com.melmerix.imagecache.ImageCacheManager;
import com.melmerix.lbstethoscope.LoginActivity;
import com.melmerix.lbstethoscope.R;
import com.melmerix.lbstethoscope.bluetooth.BluetoothOperationService;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.media.service.MediaService;
import com.melmerix.lbstethoscope.transfer.service.TransferService;
import com.melmerix.lbstethoscope.util.record.FileManager;
import com.melmerix.lbstethoscope.util.record.FileUtil;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.melmerix.widget.dialog.CommonDialogBox;
import com.melmerix.widget.dialog.DefaultLoadingDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * @Description - 全局变量及方法.
 */
public class Globals {

	public static final String TAG = "Globals";
	/**
	 * Name of the SharedDB store that holds the login values; the key constants below are read
	 * from it, and exitAccount deletes the whole store.
	 */
	public static final String SP_Fname = "phone_nb";
	private static String SP_Cname = null;
	public static final String PHONE_NUM = "PhoneNum";                                                                       // 电话
	public static final String WECHAT_ID = "WechatID";                                                                       // 微信
	public static final String ACCOUNT_TOKEN = "AccountToken";                                                               // 账号判定
	public static final String ACCOUNT_USER_ID = "AccountID";                                                                // USER ID
	public static final String ROLE_ID = "RoleID";
	
	/**
	 * Set only by showDialog and cleared by DialogDismiss; while it is visible, a new show request
	 * only replaces its message.
	 */
	public static DefaultLoadingDialog pd;
	public static DefaultLoadingDialog pdCancelable;
	/**
	 * Guards both dialog fields; the show and dismiss methods are also synchronized on the class,
	 * so each call holds both locks.
	 */
	public static Object dialogLock = new Object();
	
	public final static String TEST = "activity_attach_updatetime";
	
	/**
	 * Scans up to 100 running tasks and returns the top activity of the last task whose top and
	 * base activities both belong to appName, or null when none match.
	 */
	private static ComponentName getTopRunningActivity(Context _context, String appName) {  
		ActivityManager manager = (ActivityManager)_context.getSystemService(Context.ACTIVITY_SERVICE);  
  
        ComponentName appTopActivity = null;  
        List<ActivityManager.RunningTaskInfo> infos = manager.getRunningTasks(100);  
        
        for (ActivityManager.RunningTaskInfo info : infos) {  
            System.out.println("topActivity:" + info.topActivity.getPackageName()+"  baseActivity:" + info.baseActivity.getPackageName());  
              
            if (info.topActivity.getPackageName().equals(appName)  
                    && info.baseActivity.getPackageName().equals(appName)) {  
                appTopActivity = info.topActivity;  
            }  
        }  
        return appTopActivity;  
    }
	
	/**
	 * @Description - 是否是2g3g网络
	 * @return {@link boolean}
	 */
	public static boolean isIn2G3G(){
		// With no active network, or one that is not available, the method returns false without
		// trying reflection.
		ConnectivityManager connManager = (ConnectivityManager)AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != connManager.getActiveNetworkInfo() && connManager.getActiveNetworkInfo().isAvailable()){
			int networkType = connManager.getActiveNetworkInfo().getType();
			try {
				@SuppressWarnings("rawtypes")
				Class[] parameterTypes = new Class[1];
				parameterTypes[0] = Integer.TYPE;
				Method isNetworkTypeMobile;
				// getDeclaredMethod only finds the method if the runtime ConnectivityManager class
				// itself declares it; if it is not found, or any other reflection step fails, the
				// stack trace is printed and the method returns false.
				isNetworkTypeMobile = connManager.getClass().getDeclaredMethod("isNetworkTypeMobile",parameterTypes);
				isNetworkTypeMobile.setAccessible(true);
				boolean boolNetworkTypeMobile = ((Boolean) isNetworkTypeMobile.invoke(connManager, networkType)).booleanValue();
				JLog.i("isNetworkTypeMobile.invoke result:" + boolNetworkTypeMobile);
				return boolNetworkTypeMobile;
			}catch (SecurityException e) {
				e.printStackTrace();
			}catch (NoSuchMethodException e) {
				e.printStackTrace();
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
			}catch (IllegalAccessException e) {
				e.printStackTrace();
			}catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * @Description - 检查当前手机是否可以联网
	 * @param Context
	 *            context
	 * @return {@link boolean}
	 */
	public static boolean isNetAvailable(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as offline; otherwise the result is that network's isAvailable
		// flag.
		if (null != connManager.getActiveNetworkInfo()) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	/**
	 * @Description - 有网络则返回true，否则返回false
	 * @param context
	 * @return
	 */
	public static boolean checkNetwork(final Context context,String msg) {
		// Uses the same test as isNetAvailable; when offline it also shows a prompt with msg. The
		// method returns at once and does not wait for the user's choice.
		boolean flag = false;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != connManager.getActiveNetworkInfo()) {
			flag = connManager.getActiveNetworkInfo().isAvailable();
		}
		if (!flag) {
			final CommonDialogBox commDialogBox = DialogHelper.getPinterestDialogCancelable(context);
			commDialogBox.setTitle("没有网络");
			commDialogBox.setMessage(msg);
			commDialogBox.setPositiveButton(context.getResources().getString(R.string.open), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					commDialogBox.dismiss();
					
					// Above API 10 the button opens the general settings screen; on API 10 and
					// below it opens the wireless settings screen.
					if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1 ){
				        context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				    }else{
				        context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				    }
				}
			});
			commDialogBox.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					commDialogBox.dismiss();
				}
			});
			commDialogBox.show();
		}
		return flag;
	}
	
	/**
	 * @Description - 加载对话框
	 * @param cxt
	 * @param text 需要显示的对话框消息
	 */
	public synchronized static void showDialog(Context cxt, String text) {
		synchronized (dialogLock) {
			// A missing or hidden dialog is rebuilt for cxt; a visible one is reused and only gets
			// the new text, even when cxt is a different screen.
			if (!(pd != null && pd.isShowing())) {
				pd = new DefaultLoadingDialog(cxt);
				pd.setMessage(text);
				pd.setCancelable(false);
				pd.setCanceledOnTouchOutside(false);
				try{
					// show throws BadTokenException when cxt's window is gone; the error is logged
					// and pd keeps the unshown dialog, which the next call replaces because
					// isShowing is false.
					pd.show();
				}catch(WindowManager.BadTokenException e){ 
					JLog.LogE("捕获Dialog显示异常");
				}
			} else {
				pd.setMessage(text);
			}
		}
	}

	/**
	 * @Description - 可手动取消加载对话框
	 * @param cxt
	 * @param text 需要显示的对话框消息
	 */
	public synchronized static void showDialogCancelable(Context cxt, String text) {
		synchronized (dialogLock) {
			// The user can cancel this dialog, so after a cancel it is no longer showing and the
			// next call builds a fresh one.
			if (!(pdCancelable != null && pdCancelable.isShowing())) {
				pdCancelable = new DefaultLoadingDialog(cxt);
				pdCancelable.setMessage(text);
				pdCancelable.setCancelable(true);
				pdCancelable.setCanceledOnTouchOutside(true);
				try{
					pdCancelable.show();
				}catch(WindowManager.BadTokenException e){
					JLog.LogE("捕获Dialog-pdCancelable显示异常");
				}
			} else {
				pdCancelable.setMessage(text);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public synchronized static void DialogDismiss() {
		try {
			synchronized (dialogLock) {
				// Only a visible dialog is dismissed and cleared; one that never showed stays in
				// pd until showDialog replaces it. Any exception from dismiss is logged, not
				// thrown.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					pd = null;
				}
			}
		} catch (Exception ex) {
			JLog.LogE("Dismiss dialog:" + ex.toString());
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public synchronized static void DialogCancelDismiss() {
		try {
			synchronized (dialogLock) {
				if (pdCancelable != null && pdCancelable.isShowing()) {
					pdCancelable.dismiss();
					pdCancelable = null;
				}
			}
		} catch (Exception ex) {
			JLog.LogE("Dismiss dialog:" + ex.toString());
		}
	}

	public static String bitmaptoString(Bitmap bitmap) {
		// 将Bitmap转换成字符串
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect; Base64.DEFAULT also inserts line
		// breaks into the encoded text.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * @Description - 获取缓存目录
	 * @return {@link String}
	 */
	public static String getSP_Cname() {
		// Prefixes the stored account id; for example, account id 42 gives "lbstethoscope_42".
		return "lbstethoscope_" + SharedDB.loadStrFromDB(SP_Fname, ACCOUNT_USER_ID, "");
	}
	
	/**
	 * @Description - 获取缓存目录名称（带账户角色）
	 * @return {@link String}
	 */
	public static String getSP_CRole() {
		// Appends the stored role id, so account 42 with role 3 gives "lbstethoscope_42_3".
		return Globals.getSP_Cname() + "_" + SharedDB.loadStrFromDB(SP_Fname, ROLE_ID, "");
	}
	
	/**
	 * @Description - 根据传入的参数获取缓存账号目录名称.
	 * @param id {@link int}
	 * @return {@link String}
	 */
	public static String getRole(int id) {
		// Same shape as getSP_CRole but with a caller-supplied role; getRole(3) matches
		// getSP_CRole when the stored role is 3.
		return Globals.getSP_Cname() + "_" + id;
	}
	
	/** 上次监测开始时(toks)的值，可预先读取。 */
    static long total = 0;
    static long idle = 0;
	static double usage = 0;
	
	/**
	 * @Description - 获取CPU使用率
	 * @return {@link double}
	 */
	public static double getUsage() {  
        try {  
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);  
            String load = reader.readLine();  
            reader.close();  
            
            // The first line of /proc/stat is "cpu" followed by two spaces, so splitting on single
            // spaces leaves an empty token at index 1. Tokens 2 to 4 are user, nice and system
            // ticks, and token 5 is idle ticks.
            String[] toks = load.split(" ");  
            long currTotal = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4]);  
            long currIdle = Long.parseLong(toks[5]);  
            // Busy ticks as a percentage of all ticks since the last sample; a busy rise of 300
            // with an idle rise of 700 gives 300*100/1000 = 30.0. If neither count moved, the
            // float division yields NaN.
            usage = ((float) (currTotal - total) * 100 / (float) (currTotal - total + currIdle - idle));
            total = currTotal;  
            idle = currIdle;
        } catch (IOException ex) {  
            // On a read failure the previous usage value is returned unchanged.
            ex.printStackTrace();  
        }  
        return usage; 
    }
	 
	/** 
     * 根据类名判断Service是否在运行 
     *  
     * @param mContext 
     * @param className 
     * @return 
     */  
	public static boolean isServiceRunning(Context mContext, String className) {  
      
        // Looks at no more than 30 running services and compares the full class name exactly; an
        // empty list gives false.
        boolean isRunning = false;  
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningServiceInfo> serviceList  
             = activityManager.getRunningServices(30);  
      
        if (!(serviceList.size()>0)) {  
            return false;  
        }  
      
        for (int i=0; i<serviceList.size(); i++) {  
            if (serviceList.get(i).service.getClassName().equals(className) == true) {  
                isRunning = true;  
                break;  
            }  
        }  
        return isRunning;  
    } 
    
    public static void closeApp() {
    	// Clears the image cache, then broadcasts the exit action; the receivers of that action
    	// decide how the app closes.
    	ImageCacheManager.instance().clearCache();
		BroadcastManager.sendBroadcast("action_exit_message", null);
    }

	/**
	 * Runs these steps in order: revoke WeChat authorization, start the logout task, clear images,
	 * broadcast stops for uploads and local and stream playback, stop the three services, open the
	 * login screen, broadcast the cancellation, then delete the stored login values. The account
	 * id read by getSP_Cname therefore stays available until every earlier step has been started.
	 */
	public static void exitAccount(Context context) {
		// 通知微信取消授权
		deleteOauthToWeixin(context);
		// 登出
		new LoginOutTask(null).start();
		// 清除图片缓存
		ImageCacheManager.instance().clearCache();
		// 停止所有
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.transfer.receiver.ControlTFReceiver.control_transfer_stop_upload_all", null);
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_stream_play", null);
		// 停止服务
		Intent btIntent = new Intent(context, BluetoothOperationService.class);
		Intent mediaIntent = new Intent(context, MediaService.class);
		Intent tfIntent = new Intent(context, TransferService.class);
		context.stopService(btIntent);
		context.stopService(mediaIntent);
		context.stopService(tfIntent);
		// 打开登录界面
		Intent _intent = new Intent(context, LoginActivity.class);
		context.startActivity(_intent);
		BroadcastManager.sendBroadcast("action_cancellation_message", null);
		// 移除登录信息
		SharedDB.removeAct(context, Globals.SP_Fname);
		
	}
	
	/** 清除缓存 */
	public static void clearCache(Context con) {
		// Stops all uploads before deleting the account's cache files. A delete failure is only
		// logged, and the listen history table is still cleared.
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.transfer.receiver.ControlTFReceiver.control_transfer_stop_upload_all", null);
		try {
			FileUtil.delFiles(FileManager.instance().getAccountCacheFilesPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		LocalListenHistoryDaoImpl _llhDaoImpl = new LocalListenHistoryDaoImpl(con);
		_llhDaoImpl.clear();
	}
	
	//注销微信授权
	private static void deleteOauthToWeixin(Context context) {
		// Revokes the WeChat authorization held by the "com.umeng.login" controller. The result
		// arrives asynchronously and is only logged, with status 200 treated as success.
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		mController.deleteOauth(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.SocializeClientListener() {
		    @Override
		    public void onStart() {
		    }

			@Override
			public void onComplete(int status, SocializeEntity entity) {
				if (status == 200) {
					JLog.i(TAG + "微信注销成功");
				}
			    else {
			    	JLog.i(TAG + "微信注销失败");
			    }
		    }
		});
	}
}
