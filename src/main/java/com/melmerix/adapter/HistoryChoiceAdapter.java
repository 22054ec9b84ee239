/*
 * Lists listening-history records, each with a checkbox, and tracks selection through the
 * isSelected flag of each HistoryChoiceVO. getView binds the time, date and a state icon from the
 * wrapped ListenHistoryVO. It also attaches click listeners to the checkbox and to the row
 * background. Both listeners clear every flag in the shared list before setting one, so a click
 * leaves at most one row selected. They then call notifyDataSetChanged so every row redraws from
 * the flags.
 */
package com.melmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerix.adapter.modual.HistoryChoiceVO;
import com.melmerix.adapter.modual.ListenHistoryVO;
import com.melmerix.common.LBStringUtils;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.R;
import com.melmerix.widget.progressbar.RoundProgressBarWidthNumber;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

public class HistoryChoiceAdapter extends BaseAdapter {
	private List<HistoryChoiceVO> listInfos;
	private Context con;


	public HistoryChoiceAdapter(Context con,List<HistoryChoiceVO> infos) {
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
	 * Parses the record date with dateFormater3, then writes the clock time with an AM or PM
	 * suffix taken from Calendar.AM_PM, plus a friendly date line. If parsing throws, the
	 * exception is only printed and both views keep their previous text.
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
		CheckBox checkBox=null;

		public ListHolder(View view) {
			date = (TextView)  view.findViewById(R.id.tv_date);
			time = (TextView) view.findViewById(R.id.tv_time);
			img = (ImageView) view.findViewById(R.id.iv_state);
			rl_bg  = (RelativeLayout) view.findViewById(R.id.rl_bg);
			checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
			progress = (RoundProgressBarWidthNumber) view.findViewById(R.id.pb_round);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.history_choice_item, null);
			holder = new ListHolder( convertView);
			convertView.setTag(holder);
		} else {
			holder = (ListHolder) convertView.getTag();
		}

		final HistoryChoiceVO ltInfo = listInfos.get(position);

		// Resets the icon and the checkbox first, because the view may be recycled from another
		// row.
		holder.img.setImageResource(R.drawable.listen_wait);
		holder.checkBox.setChecked(false);
		if (ltInfo != null) {
			ListenHistoryVO vo = ltInfo.getListenHistoryVO();
			setTime(holder.time, holder.date, vo.getDate());
			holder.progress.setVisibility(View.INVISIBLE);
			holder.img.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(ltInfo.isSelected());
			// Only type 0 records change the icon: state 1 and state 2 pick their drawables, and
			// state 3 hides the icon. Any other type or state keeps the waiting icon set above.
			switch (vo.getType()) {
			case 0:
				NetListenHistory obj = (NetListenHistory)vo.getObj();
					holder.img.setOnClickListener(null);
					switch (vo.getState()) {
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
			default:
				break;
			}
		// only one item can be selected at a time
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for(HistoryChoiceVO vo:listInfos) {
					vo.setSelected(false);
				}
				// Uses the box's new checked state, so clicking an already checked box leaves no
				// row selected.
				ltInfo.setSelected(((CheckBox)v).isChecked());
				notifyDataSetChanged();
			}
		});
			holder.rl_bg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Read before the clearing loop, because the loop would otherwise reset it
						// and the toggle would always select.
						boolean _isSelected = ltInfo.isSelected();
						for(HistoryChoiceVO vo:listInfos){
							vo.setSelected(false);
						}
						ltInfo.setSelected(!_isSelected);
						notifyDataSetChanged();
				}
			});
		}
		
		return convertView;
	}

	
}
