/*
 * Shows a fixed list of five breath-sound samples and marks the row whose audio is playing, along
 * with its progress. MediaToEventReceiver is registered in onCreate for the local-play progress,
 * start, stop and finish broadcasts. It matches each broadcast's path to an entry in infos, writes
 * the progress into that entry, and posts message 0 with the row index to mHandler, which redraws
 * just that row in updateItem. Progress redraws are skipped while the list scrolls. Pausing or
 * destroying the fragment broadcasts a stop-local-play request.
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
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melmerix.adapter.ListenTeachAdapter;
import com.melmerix.adapter.modual.ListenTeachVO;
import com.melmerix.common.JLog;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.media.receiver.AMediaToEventReceiver;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListenTeachFragment extends Fragment implements
		View.OnClickListener,AbsListView.OnScrollListener{

	private static final String TAG = "ListenTeachFragment::";
	private Context mContext;
	private ImageButton  btn_back = null;
	private TextView tv_title = null;
	private ListView listView = null;
	
	/**
	 * Message 0 redraws the single row whose index is in arg1, and message 1 refreshes the whole
	 * list. It is created in initView, on the thread that builds the view, and messages are
	 * handled on that thread.
	 */
	private Handler mHandler = null;
	private ListenTeachAdapter adapter = null;
	/**
	 * Entry order is the row order, so an index from findIndexByPath is also the adapter position
	 * that updateItem looks up.
	 */
	private List<ListenTeachVO> infos = null;
	
	private MediaToEventReceiver mMediaToEventReceiver = null;//多媒体发送的广播接收器

	/**
	 * Written only by onScrollStateChanged and read by the receiver to suppress progress redraws.
	 */
	private boolean isScroll = false;//是否在滚动
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMediaToEventReceiver = new MediaToEventReceiver();
		// Registered in onCreate rather than with the view, so it stays registered across view
		// recreation until onDestroy.
		BroadcastManager.registerBoradcastReceiver1(mMediaToEventReceiver,
				"com.melmerix.lbstethoscope.media.receiver.media_local_play_progress",
				"com.melmerix.lbstethoscope.media.receiver.media_local_play_start",
				"com.melmerix.lbstethoscope.media.receiver.media_local_play_stop",
				"com.melmerix.lbstethoscope.media.receiver.media_local_play_finish"
				);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates through mContext, which is set in onAttach and so is already set before
		// onCreateView. attachToRoot is false because the fragment manager adds the returned view
		// to the container itself.
		View view =  LayoutInflater.from(mContext).inflate(R.layout.listen_teach_layout, container, false);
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
		btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.listen_teach));
		
		btn_back.setOnClickListener(this);
		
		initListView(view);
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					updateItem(msg.arg1);
					break;
				case 1:
					if (adapter  != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * 初始化listView
	 * 
	 * @param view
	 */
	private void initListView(View view) {
		listView = (ListView) view.findViewById(R.id.lv_listenTeach);
		
		//初始化数据
		infos = new ArrayList<ListenTeachVO>();
		// The path is the key that incoming broadcasts are matched against, so it must be unique
		// per entry and equal to the path the player reports.
		infos.add(new ListenTeachVO(0, "正常音",
				"正常呼吸音叫做清音，一般为支气管和肺部健康或者轻微感染状态下的呼吸听诊音，根据听诊部位不同而有音色上的不同，分为支气管呼吸音和肺泡呼吸音。正常呼吸音并不绝对代表呼吸道无严重疾病，需要结合临床。有极少数肺炎或者其他严重呼吸道疾病患者在听诊音中并无异常。声音特点犹如远处听到风吹树林的声音。没有乐性，低频。",
				"audio/0.mp3"));
		infos.add(new ListenTeachVO(1, "湿啰音",
				"建议尽快就医，多提示严重的呼吸道疾病和其他严重疾病。如肺炎，严重的支气管炎，肺纤维化，心衰等。慢性支气管炎患者的气道分泌物有时也会产生湿罗音。\n湿罗音细分为粗,中,细湿罗音。没有乐性，类似于单个或者多个水泡破裂的声音。可单独出现也可和干啰音或者哮鸣音同时出现。",
				"audio/1.mp3"));
		infos.add(new ListenTeachVO(2, "干啰音",
				"建议尽快就医。干啰音提示较严重呼吸道疾病或者胸腔外病变，多数需要尽快就医。如呼吸道阻塞，哮喘，肺炎，气管支气管软化等等。\n声音较为高调或者尖锐。有时不用听诊器在一定距离内也能够直接听见。\n干啰音有时也呈现低调特征，称为鼾声（Rhonchus），类似人打鼾的声音。常见于支气管炎，慢性支气管哮喘等阻塞性肺病。",
				"audio/2.mp3"));
		infos.add(new ListenTeachVO(3, "捻发音",
				"建议尽快就医。捻发音也为细湿罗音的一种。常提示肺实质的病变，如肺泡炎症，肺结核，肺充血和肺水肿的初期等。此外，也见于毛细支气管炎，偶尔也可见于正常人。\n类似在耳边捻转一簇头发时所产生的声音。其特点为声音短、细碎、断续、大小相等而均匀。",
				"audio/3.mp3"));
		infos.add(new ListenTeachVO(4, "哮鸣音",
				"建议尽快就医。哮鸣音提示为呼吸道阻塞，多提示为支气管哮喘发作，肺炎，呼吸道异物，肺气肿等严重呼吸道疾病。\n呈现乐性，高调或者尖锐，有时也出现低调哮鸣音。可短暂出现如同箭或者子弹高速射过耳边的声音，也可持续性出现，如同鬼哭，音色恐怖。部分医学杂志也将其分为干啰音的一种。",
				"audio/4.mp3"));
		
		// The adapter receives the infos list itself, so progress written into its entries is the
		// data the rows are bound from.
		adapter = new ListenTeachAdapter(mContext, infos);
		listView.setAdapter(adapter);
		
		listView.setOnScrollListener(this);
	}
	
	/**
	 * 更新listView一行中的进度条控件
	 * @param itemIndex
	 */
	public void updateItem(int itemIndex) {
		// 如果index等于-1说明没有找到对应的信息，不更新
		if (itemIndex != -1) {
			// 通过index-首个可显示的位置来算出这个item在当前屏幕中的位置
			View mView = listView.getChildAt(itemIndex
					- listView.getFirstVisiblePosition());
			// 得到要更新的item的view
			if (mView == null) {
				// A row with no child view is off-screen, and its progress stays only in infos.
				// For example, index 3 with first visible position 2 reads child 1, while index 1
				// with first visible position 2 gives child -1, for which getChildAt returns null.
				return;
			}
			if(mView.getTag() ==  null)
				return;
			final ListenTeachAdapter.ListHolder mViewHolder = (ListenTeachAdapter.ListHolder) mView.getTag();
			
			final ListenTeachVO ltInfo = infos.get(itemIndex);
			
			mViewHolder.progress.setProgress(ltInfo.getProgress());
			
			// A progress of 0 or below, as set on stop or finish, shows a gray name and the idle
			// play state. Any positive value highlights the row.
			if (ltInfo.getProgress() <= 0) {
				mViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
				mViewHolder.progress.setPlayState(false);
			} else {
				mViewHolder.name.setTextColor(mContext.getResources().getColor(R.color.listen_teach_play_text));
				mViewHolder.progress.setPlayState(true);
			}
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ListenTeachFragment"); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ListenTeachFragment"); 
		// Playback is stopped whenever the page leaves the foreground, not only when the fragment
		// is destroyed.
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);//停止播放本地资源
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The stop request is sent before the receiver is removed.
		BroadcastManager.sendBroadcast("com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver.control_media_stop_local_play", null);//停止播放本地资源
		BroadcastManager.unregisterBoradcastReceiver(mMediaToEventReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * @Description 根据文件路径找到相应的信息对象
	 *
	 * @param path
	 *
	 * @return
	 */
	private ListenTeachVO findInfoByPath(String path) {
		// The first entry whose path equals the argument wins, and null means the broadcast
		// belongs to no row here.
		ListenTeachVO vo = null;
		for (Iterator<ListenTeachVO> iterator = infos.iterator(); iterator
				.hasNext();) {
			vo = iterator.next();
			if (vo.getPath().equals(path)) {
				return vo;
			}
		}
		return null;
	}
	
	/**
	 * 
	 * @Description  根据路径找到在infos中的位置,找不到返回-1
	 *
	 * @param path
	 *
	 * @return
	 */
	private int findIndexByPath(String path) {
		// A return of -1 makes updateItem do nothing.
		if (infos == null)
			return -1;
		for (int i = 0; i < infos.size(); i++) {
			ListenTeachVO vo = infos.get(i);
			if (vo != null && vo.getPath().equals(path))
				return i;
		}
		return -1;
	}
	
	/**
	 * ==========================================广播区==================================================
	 */
	
	/**
	 * 监听多媒体的广播
	 * 
	 */
	class MediaToEventReceiver extends AMediaToEventReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle _bundle = intent.getExtras();
			// Stop and finish are handled alike: progress is reset to 0 and the row is redrawn
			// even while scrolling, so the row's highlight is cleared.
			if ("com.melmerix.lbstethoscope.media.receiver.media_local_play_finish".equals(action)
					|| "com.melmerix.lbstethoscope.media.receiver.media_local_play_stop".equals(action)) {
				// The index is looked up in a second scan. Both scans return the first match, so
				// the entry and the index refer to the same row.
				String _path = _bundle.getString("path");
				ListenTeachVO _vo = findInfoByPath(_path);
				if(_vo != null){
					_vo.setProgress(0);
					Message msg = mHandler.obtainMessage(0);
					msg.arg1 = findIndexByPath(_path);
					msg.sendToTarget();
				}
			}else if("com.melmerix.lbstethoscope.media.receiver.media_local_play_progress".equals(action)){
				String _path = _bundle.getString("path");
				// Bundle.getInt returns 0 when the key is absent, which updateItem shows as not
				// playing.
				int _progress = _bundle.getInt("progress");
				ListenTeachVO _vo = findInfoByPath(_path);
				if(_vo != null){
					_vo.setProgress(_progress);
					// While scrolling, the value is still stored, but the row is not redrawn until
					// a progress broadcast arrives after scrolling has stopped.
					if(isScroll == false){
						Message msg = mHandler.obtainMessage(0);
						msg.arg1 = findIndexByPath(_path);
						msg.sendToTarget();
					}
				}
			}else if("com.melmerix.lbstethoscope.media.receiver.media_local_play_start".equals(action)){
				String _path = _bundle.getString("path");
				// Start is only logged, and the row is highlighted by the first positive progress
				// broadcast.
				JLog.i(TAG+"start->"+_path);
			}
		}
	}
	
	/**
	 * 根据滚动状态记录列表是否在滚动
	 */

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
        // Touch scrolling and flinging both count as scrolling, and only the idle state clears the
        // flag.
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {//当停止时
        	isScroll = false;
            break;
        }
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {//接触屏幕开始滚动
        	isScroll = true;
            break;
        }
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {//惯性滑动
            isScroll = true;
            break;
        }
            default:
                break;
		
		}
	}

	/**
	 * Only scroll state changes matter here, so position updates are ignored.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
}
