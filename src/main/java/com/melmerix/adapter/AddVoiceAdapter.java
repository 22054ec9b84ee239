/*
 * Shows each NetListenHistory as a row with a clock time and a day label, both taken from the
 * record's create date. A Holder kept in the view tag saves lookups on recycled rows. Both texts
 * are cleared before each bind, so a null entry or an unparsable date leaves the row blank.
 */
package com.melmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmerix.common.LBStringUtils;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

// 添加的语音列表适配器: date and time of each chosen recording
public class AddVoiceAdapter extends BaseAdapter {
	private List<NetListenHistory> listInfos;
	private Context con;

	/**
	 * Caches the row's two TextViews for reuse on recycled rows.
	 */
	class Holder {
		TextView tv_date;
		TextView tv_time;

		public Holder(View view) {
			tv_date = (TextView) view.findViewById(R.id.tv_date);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
		}
	}

	public AddVoiceAdapter(Context con, List<NetListenHistory> infos) {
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.add_voice_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		NetListenHistory nlh = listInfos.get(position);
		holder.tv_date.setText("");
		holder.tv_time.setText("");
		if (nlh != null) {
			// Same form as the talk list: "hh:mm AM" and a friendly date.
			Calendar mCalendar = Calendar.getInstance();
			try {
				// The create date is parsed as dateFormater3; a ParseException skips both setText
				// calls, so both texts stay empty.
				mCalendar.setTime(LBStringUtils.dateFormater3.get().parse(nlh.getRecordCreateDate()));
				// dateFormaterTime is 12-hour "hh:mm" with no marker, so AM or PM comes from the
				// Calendar: a record at 14:05 shows "02:05 PM", one at 00:30 shows "12:30 AM".
				String s = mCalendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
				holder.tv_time.setText(LBStringUtils.dateFormaterTime.get().format(mCalendar.getTime()) + " " + s);
				// friendlyTimeForLine parses the same string again and returns "今天", "昨天" or the
				// dotted date.
				holder.tv_date.setText(LBStringUtils.friendlyTimeForLine(nlh.getRecordCreateDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}
}
