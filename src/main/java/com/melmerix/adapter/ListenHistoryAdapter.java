/*
 * Lists listening-history records. Server records (type 0) show a result icon, and local records
 * (type 1) get upload controls whose taps become broadcasts keyed by the local record id. For a
 * local record in state 5 with no file GUID, createRecordTask first creates the record on the
 * server, stores the returned ids and remote paths in both local tables, and then calls
 * gotoUpload. Otherwise gotoUpload sends the start-upload broadcast directly. Stopping is also
 * requested by broadcast, and the progress drawn here comes from each ListenHistoryVO.
 */
package com.melmerix.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmerix.adapter.modual.ListenHistoryVO;
import com.melmerix.app.AppContext;
import com.melmerix.common.JLog;
import com.melmerix.common.LBStringUtils;
import com.melmerix.datan.net.command.CreateRecordTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.db.impl.LocalListenHistoryDaoImpl;
import com.melmerix.db.impl.NetListenHistoryDaoImpl;
import com.melmerix.entity.LocalListenHistory;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.R;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.widget.progressbar.RoundProgressBarWidthNumber;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

public class ListenHistoryAdapter extends BaseAdapter {
	private List<ListenHistoryVO> listInfos;
	private Context con;


	public ListenHistoryAdapter(Context con,List<ListenHistoryVO> infos) {
		this.con = con;
		this.listInfos =infos;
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
		return 0;
	}

	/**
	 * Parses the date with dateFormater3, then shows the clock time with an AM or PM suffix from
	 * Calendar.AM_PM and a friendly date line. On ParseException it only prints the trace, so both
	 * views keep their old text.
	 */
	private void setTime(TextView tv_time, TextView tv_date, String date) {
		Calendar mCalendar = Calendar.getInstance();
		try {
			mCalendar.setTime(LBStringUtils.dateFormater3.get().parse(date));

			int _apm = mCalendar.get(Calendar.AM_PM);
			String s = "AM";
			if (_apm != Calendar.AM) {
				s = "PM";
			}
			
			tv_time.setText(LBStringUtils.dateFormaterTime.get().format(mCalendar.getTime())+" "+s);
			tv_date.setText(LBStringUtils.friendlyTimeForLine(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public class ListHolder {
		public RoundProgressBarWidthNumber progress = null;
		public ImageView img = null;
		TextView date;
		TextView time;
		RelativeLayout rl_bg = null;

		public ListHolder(View view) {
			date = (TextView)  view.findViewById(R.id.tv_date);
			time = (TextView) view.findViewById(R.id.tv_time);
			img = (ImageView) view.findViewById(R.id.iv_state);
			rl_bg  = (RelativeLayout) view.findViewById(R.id.rl_bg);
			progress = (RoundProgressBarWidthNumber) view.findViewById(R.id.pb_round);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.listen_history_item, null);
			holder = new ListHolder( convertView);
			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}

		final ListenHistoryVO ltInfo = listInfos.get(position);

		// Resets the icon because the view may have been recycled from a row in another state.
		holder.img.setImageResource(R.drawable.listen_wait);
		if (ltInfo != null) {
			setTime(holder.time, holder.date, ltInfo.getDate());
			holder.progress.setVisibility(View.INVISIBLE);
			holder.img.setVisibility(View.VISIBLE);
			switch (ltInfo.getType()) {
			case 0:
				NetListenHistory obj = (NetListenHistory)ltInfo.getObj();
					// Clears any click handler left by a local row that used this view before.
					holder.img.setOnClickListener(null);
					switch (ltInfo.getState()) {
					case 1://正常
						holder.img.setImageResource(R.drawable.listen_normal);
						break;
					case 2://不正常
						holder.img.setImageResource(R.drawable.listen_wrong);
						break;
					case 3:
						holder.img.setVisibility(View.INVISIBLE);
						break;
					default:
						break;

					}
				break;
			case 1:
				final LocalListenHistory _llh = (LocalListenHistory) ltInfo
						.getObj();
					// Tapping the progress ring always sends the stop-upload broadcast with the
					// local record id.
					holder.progress.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle _bundle = new Bundle();
							// id 传递对象id
							_bundle.putInt("id", _llh.getId());
							BroadcastManager
									.sendBroadcast(
											"com.melmerix.lbstethoscope.transfer.receiver.ControlTFReceiver.control_transfer_stop_upload",
											_bundle);
						}
					});

					holder.img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle _bundle = new Bundle();
							_bundle.putInt("id", _llh.getId());

							JLog.i("zjtest ppp 001 " + _llh.getId());
							// The state is read when tapped, not when bound, so the action follows
							// the VO at that moment. States 4 and 6 stop the upload, state 5
							// starts it (creating the server record first if needed), and other
							// states do nothing.
							switch (ltInfo.getState()) {
							case 4:
								BroadcastManager
										.sendBroadcast(
												"com.melmerix.lbstethoscope.transfer.receiver.ControlTFReceiver.control_transfer_stop_upload",
												_bundle);
								break;
							case 5:
								// without a file GUID the record has to be created on the server first
								if (TextUtils.isEmpty(_llh.getFileGUID())) {
									createRecordTask(_llh);
								} else {
									gotoUpload(_llh);
								}
								break;
							case 6:
								BroadcastManager
										.sendBroadcast(
												"com.melmerix.lbstethoscope.transfer.receiver.ControlTFReceiver.control_transfer_stop_upload",
												_bundle);
								break;
							default:
								break;
							}
						}
					});

					// For local rows, states 4 and 6 replace the icon with the progress ring
					// showing the VO's progress; every other state shows the waiting icon.
					holder.img.setImageResource(R.drawable.listen_wait);
					switch (ltInfo.getState()) {
					case 4:
						holder.img.setVisibility(View.INVISIBLE);
						holder.progress.setVisibility(View.VISIBLE);
						holder.progress.setProgress(ltInfo.getProgress());
						break;
					case 6:
						holder.img.setVisibility(View.INVISIBLE);
						holder.progress.setVisibility(View.VISIBLE);
						holder.progress.setProgress(ltInfo.getProgress());
						break;
					default:
						break;

					}
				
				break;
			default:
				break;
			}
		}
		
		return convertView;
	}

	// 创建record任务
	private void createRecordTask(final LocalListenHistory llh) {
		// A null record does nothing. The task listener drives a loading dialog: it is shown on
		// start and closed on cancel, on failure and at the end of success.
		if (llh != null) {
			Task mTask = new CreateRecordTask(con);
			mTask.addListener(new ITaskListener<ITask>() {

				@Override
				public void onStarted(ITask task, Object arg) {
					AppContext.instance.showLoading(con, "");
				}

				@Override
				public void onCanceled(ITask task, Object arg) {
					AppContext.instance.closeLoading();
				}

				@Override
				public void onFail(ITask task, Object[] arg) {
					AppContext.instance.closeLoading();
					// On failure, a non-empty message in the first argument is shown as a short
					// toast.
					if (arg != null && arg.length > 0) {
						String _msg = (String) arg[0];
						if (!TextUtils.isEmpty(_msg)) {
							AppContext.instance.showToast(_msg, Toast.LENGTH_SHORT);
						}
					}
				}

				@Override
				public void onSuccess(ITask task, Object[] arg) {

					if (arg != null && arg.length > 0) {
						NetListenHistory _netListenHistory = (NetListenHistory) arg[0];
						if (_netListenHistory != null) {

							// Copies the server's record id and file GUID and derives the six
							// remote paths; a GUID g gives g/1.wav through g/6.wav. It then saves
							// the local row and inserts the server record before uploading.
							llh.setRecordID(_netListenHistory.getRecordID());
							llh.setFileGUID(_netListenHistory.getFileGUID());
							llh.setNet_path_1(_netListenHistory.getFileGUID()
									+ "/1.wav");
							llh.setNet_path_2(_netListenHistory.getFileGUID()
									+ "/2.wav");
							llh.setNet_path_3(_netListenHistory.getFileGUID()
									+ "/3.wav");
							llh.setNet_path_4(_netListenHistory.getFileGUID()
									+ "/4.wav");
							llh.setNet_path_5(_netListenHistory.getFileGUID()
									+ "/5.wav");
							llh.setNet_path_6(_netListenHistory.getFileGUID()
									+ "/6.wav");

							LocalListenHistoryDaoImpl llhDaoImpl = new LocalListenHistoryDaoImpl(
									con);
							llhDaoImpl.update(llh);

							NetListenHistoryDaoImpl nlhDaoImpl = new NetListenHistoryDaoImpl(
									con);
							nlhDaoImpl.insert(_netListenHistory, false);

							// 请求成功 转发上传
							JLog.i("zjtest ppp 002 " + llh.getId() + "| "
									+ llh.getRecordID() + " | "
									+ llh.getFileGUID());
							// Reached only when the server returned a record; with no result, the
							// loading dialog closes and nothing is uploaded.
							gotoUpload(llh);
						}
					}
					AppContext.instance.closeLoading();
				}

				@Override
				public void onProcess(ITask task, Object[] arg) {

				}
			});
			mTask.start();
		}
	}

	/**
	 * Sends the start-upload broadcast with a bundle that carries only the local record's id.
	 */
	private void gotoUpload(LocalListenHistory llh) {
		// id 传递对象id
		Bundle _bundle = new Bundle();
		_bundle.putInt("id", llh.getId());
		BroadcastManager
				.sendBroadcast(
						"com.melmerix.lbstethoscope.transfer.receiver.ControlTFReceiver.control_transfer_start_upload",
						_bundle);
	}
}
