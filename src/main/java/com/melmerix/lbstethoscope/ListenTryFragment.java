/*
 * Runs the live-listen screen: on creation it registers for Bluetooth stream play start/stop and
 * for Bluetooth connect success, fail and crash, then broadcasts a connect request. The start
 * button stays hidden until a connect-success broadcast shows it, and a fail or crash hides it
 * again. Clicking the button only sends requests. isPlay, the button label and its background
 * change only when the media side reports that play has started or stopped. Both receivers are
 * unregistered in onDestroy.
 */
package com.melmerix.lbstethoscope;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melmerix.lbstethoscope.bluetooth.receiver.ABTToEventReceiver;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.media.receiver.AMediaToEventReceiver;
import com.umeng.analytics.MobclickAgent;

public class ListenTryFragment extends Fragment implements View.OnClickListener {

	private Context mContext;
	private Button btn_start= null;
	private ImageButton  btn_back = null;
	private TextView tv_title = null;
	
	private Handler mHandler = null;
	/**
	 * Decides which requests the start button sends, and it mirrors the media broadcasts, not the
	 * clicks.
	 */
	private boolean isPlay = false;//播放标示
	
	private ABTToEventReceiver mBTToEventReceiver = null;//蓝牙发送的广播接收器
	private AMediaToEventReceiver mMediaToEventReceiver = null;//多媒体发送的广播接收器
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//注册多媒体发出的广播
		mMediaToEventReceiver = new MediaToEventReceiver();
		// Registered in onCreate and unregistered in onDestroy, so the receiver outlives any view
		// recreation.
		BroadcastManager.registerBoradcastReceiver1(mMediaToEventReceiver,
				"com.melmerix.lbstethoscope.media.receiver.media_bt_play_start",
				"com.melmerix.lbstethoscope.media.receiver.media_bt_play_stop");
		
		//注册蓝牙发出的广播
		mBTToEventReceiver = new ListenBTToEventReceiver();
		BroadcastManager.registerBoradcastReceiver1(mBTToEventReceiver,
				"com.melmerix.lbstethoscope..bluetooth.receiver.bt_connect_success",
				"com.melmerix.lbstethoscope..bluetooth.receiver.bt_connect_fail",
				"com.melmerix.lbstethoscope..bluetooth.receiver.bt_connected_crash"
				);
		//发送蓝牙连接的广播
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.bluetooth.receiver.ControlBTReceiver.cbt_start_connect", null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Uses mContext from onAttach, which is set before onCreateView runs, and the fragment
		// manager attaches the view to the container.
		View view =  LayoutInflater.from(mContext).inflate(R.layout.listen_try_layout, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	
	/**
	 * 初始化界面组件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.listen_try));
		
		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		btn_start = (Button) view.findViewById(R.id.btn_start);
		// Hidden until a connect-success broadcast makes it visible.
		btn_start.setVisibility(View.GONE);
		
		btn_back.setOnClickListener(this);
		btn_start.setOnClickListener(this);
		
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				int what = msg.what;
				switch (what) {
				case 0:
					break;
				default:
					break;
				}
			};
		};
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ListenTryFragment"); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ListenTryFragment"); 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		BroadcastManager.unregisterBoradcastReceiver(mMediaToEventReceiver);
		BroadcastManager.unregisterBoradcastReceiver(mBTToEventReceiver);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Goes through the activity, whose onBackPressed also stops the Bluetooth stream and
			// the connection.
			getActivity().onBackPressed();
			break;
		case R.id.btn_start:
			
			// While playing, a click asks for the stream to stop. Otherwise it sends the
			// retransfer-task request first and then the request to start stream play. isPlay is
			// left unchanged here.
			if(isPlay == true){
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_bt_stream_play", null);
			}else{
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.bluetooth.receiver.ControlBTReceiver.cbt_connect_retransfertask", null);
				BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_start_bt_stream_play", null);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * ==========================================广播区==================================================
	 */
	
	/**
	 * 蓝牙广播监听器
	 * 
	 */
	class ListenBTToEventReceiver extends ABTToEventReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A bt_connected_crash event hides the button as a failed connect does.
			if("com.melmerix.lbstethoscope..bluetooth.receiver.bt_connect_success".equals(action)){//连接成功
				btn_start.setVisibility(View.VISIBLE);
			}else if("com.melmerix.lbstethoscope..bluetooth.receiver.bt_connect_fail".equals(action)
					|| "com.melmerix.lbstethoscope..bluetooth.receiver.bt_connected_crash".equals(action)){//连接失败
				btn_start.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * 监听多媒体的广播
	 * 
	 */
	class MediaToEventReceiver extends AMediaToEventReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.melmerix.lbstethoscope.media.receiver.media_bt_play_start".equals(action)) {
				// The play-start broadcast turns the button into a stop control with the "over"
				// label and the stop background, and the stop branch restores the start label and
				// background.
				isPlay = true;
				btn_start.setText(mContext.getResources().getString(R.string.over));
				btn_start.setBackgroundResource(R.drawable.btn_stop);// 切换背景
			} else if ("com.melmerix.lbstethoscope.media.receiver.media_bt_play_stop".equals(action)) {
				isPlay = false;
				btn_start.setText(mContext.getResources().getString(R.string.start));
				btn_start.setBackgroundResource(R.drawable.btn_start);// 切换背景
			}
		}
	}
}
