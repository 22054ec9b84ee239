/*
 * Binds each Question to a row through a Holder kept in the view tag. The time is shown as a day
 * label from friendlyTimeForLine, and the state line is picked by whether a real reply time
 * exists. The new marker is shown only when isNew() returns 1.
 */
package com.melmerix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmerix.common.LBStringUtils;
import com.melmerix.entity.Question;
import com.melmerix.lbstethoscope.R;

import java.util.List;

// 问诊记录适配器: question, time, reply state and a marker for unread replies
public class InquiryHistoryAdapter extends BaseAdapter {
	private List<Question> listInfos;
	private Context con;

	/**
	 * Caches the row's four child views for reuse on recycled rows.
	 */
	class Holder {
		TextView tv_content;
		TextView tv_time;
		TextView tv_state;
		ImageView iv_new;

		public Holder(View view) {
			tv_content = (TextView) view.findViewById(R.id.tv_content);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_state = (TextView) view.findViewById(R.id.tv_state);
			iv_new = (ImageView) view.findViewById(R.id.iv_new);
		}
	}

	public InquiryHistoryAdapter(Context con, List<Question> infos) {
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
			convertView = LayoutInflater.from(con).inflate(R.layout.inquiry_history_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Question question = listInfos.get(position);
		// For a null entry nothing is rebound, so a recycled row keeps the question it showed
		// before.
		if (question != null) {
			holder.tv_content.setText(question.getContent());
			holder.tv_time.setText(LBStringUtils.friendlyTimeForLine(question.getQuestionCreateTime()));
			// As in the talk list, an empty reply time or one in 1970 means no reply yet.
			String replyTime = question.getQuestionReplyTime();
			// TextUtils.isEmpty covers both null and "", so only a non-empty time not starting
			// with "1970" counts as replied.
			if (!TextUtils.isEmpty(replyTime) && !replyTime.startsWith("1970")) {
				// The doctor's name is passed as the format argument of inquiry_replied.
				holder.tv_state.setText(con.getResources().getString(R.string.inquiry_replied,
						question.getDocName()));
			} else {
				holder.tv_state.setText(R.string.inquiry_waiting);
			}
			// Any value other than 1 hides the marker; INVISIBLE rather than GONE keeps its space
			// in the row layout.
			holder.iv_new.setVisibility(question.isNew() == 1 ? View.VISIBLE : View.INVISIBLE);
		}

		return convertView;
	}
}
