/*
 * Binds a list of ListenTeachVO items into listen_teach_item rows, each with a name, a content
 * text and a round progress bar that also works as a play/stop button. getView reuses recycled
 * rows through a ListHolder kept as the view tag. All rows share one spaceHeight field, read from
 * laid-out progress bars, which sizes a blank spacer to half the bar's height. Tapping a bar sends
 * a start broadcast with the item's path when its progress is zero or less, and a stop broadcast
 * otherwise.
 */
package com.melmerix.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerix.adapter.modual.ListenTeachVO;
import com.melmerix.lbstethoscope.R;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.widget.progressbar.RoundProgressBarWithPlayerToPalette;

import java.util.List;

/**
 * 听诊教学适配器
 *
 */
public class ListenTeachAdapter extends BaseAdapter {
	
	private Context con;
	private List<ListenTeachVO>   listInfos;
	
	/**
	 * Height in pixels of a laid-out progress bar, shared by every row; it stays 0 until a layout
	 * pass has run, so the spacer starts at height 0.
	 */
	private int spaceHeight = 0;
	
	public  ListenTeachAdapter(Context con, List<ListenTeachVO>   infos) {
		this.con = con;
		this.listInfos = infos;
	}

	@Override
	public int getCount() {
		return listInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return listInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.listen_teach_item, null);
			final ListHolder holder = new ListHolder(convertView);
			convertView.setTag(holder);
			// 空白view的实际高度值
			holder.progress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
	  
	        // The listener removes itself on its first call, so each inflated row measures once; a
	        // 120 px bar gives a 60 px spacer.
	        @SuppressWarnings("deprecation")
			@Override  
	         public void onGlobalLayout() {  
	             // 当布局结束后获取进度条的高度，空白区域取其一半
	        	 holder.progress.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        	 spaceHeight = holder.progress.getHeight();
	        	 holder.v_space.getLayoutParams().height = spaceHeight / 2;
	         }  

	     });
			
		}
		
		final ListHolder holder = (ListHolder) convertView.getTag();
		// This runs on every bind, including recycled rows, so rows bound after a measurement get
		// the spacer size without waiting for their own listener.
		holder.v_space.getLayoutParams().height = spaceHeight / 2;
		
		final ListenTeachVO   ltInfo = listInfos.get(position);
		if (ltInfo != null) {
			holder.name.setText(ltInfo.getName());
			holder.content.setText(ltInfo.getContent());
			holder.progress.setProgress(ltInfo.getProgress());
			// Only the first row gets the normal icons and green colours; every later row gets the
			// wrong icons and red colours.
			if (position == 0) {
				holder.progress.setPlayIcon(R.drawable.normal_play, R.drawable.normal_stop);
				holder.progress.setProgressColor(con.getResources().getColor(R.color.pb_green1), con.getResources().getColor(R.color.pb_green2));
			}
			else {
				holder.progress.setPlayIcon(R.drawable.wrong_play, R.drawable.wrong_stop);
				holder.progress.setProgressColor(con.getResources().getColor(R.color.pb_red1), con.getResources().getColor(R.color.pb_red2));
			}
			// 播放
			if (ltInfo.getProgress() <= 0) {
				holder.name.setTextColor(con.getResources().getColor(R.color.dark_gray));
				holder.progress.setPlayState(false);
			}
			else {
				holder.name.setTextColor(con.getResources().getColor(R.color.listen_teach_play_text));
				holder.progress.setPlayState(true);
			}
			
			// The listener is replaced on each bind and reads the bound item's progress at tap
			// time, so the same tap starts or stops depending on the item's state at that moment.
			holder.progress.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (ltInfo.getProgress() <= 0) {
						Bundle _bundle = new Bundle();
						// The receiver gets the item's path under the key url; the stop action
						// carries no extras.
						_bundle.putString("url",ltInfo.getPath());
						BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_start_local_play", _bundle);
					}
					else {
						BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views, looked up once per inflated row, so later binds skip
	 * findViewById.
	 */
	public class ListHolder {
		// 姓名
		public   TextView   name = null;
		// 内容
		TextView content = null;
		// 左边区域
		RelativeLayout rl_panel = null;
		// 中间区域
		RelativeLayout rl_middle = null;
		// 空白区域
		View v_space = null;
		RelativeLayout rl_main = null;
		// 播放进度条
		public  RoundProgressBarWithPlayerToPalette progress = null;
		
		public ListHolder(View view) {
			name = (TextView) view.findViewById(R.id.tv_name);
			content = (TextView) view.findViewById(R.id.tv_content);
			rl_panel = (RelativeLayout) view.findViewById(R.id.rl_panel);
			rl_middle = (RelativeLayout) view.findViewById(R.id.rl_middle);
			v_space = view.findViewById(R.id.v_space);
			rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
			progress = (RoundProgressBarWithPlayerToPalette) view.findViewById(R.id.pb_round);
		}
	}
	
}
