/*
 * Shows each AccountInfo of the given list as one row holding its phone number, reusing the row
 * views ListView hands back. The list is kept by reference, not copied, so later changes to it
 * appear after notifyDataSetChanged().
 */
package com.melmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmerix.entity.AccountInfo;
import com.melmerix.lbstethoscope.R;

import java.util.List;

// 关联账号列表适配器
public class AccountListAdapter extends BaseAdapter {
	private List<AccountInfo> listInfos;
	private Context con;

	public AccountListAdapter(Context con, List<AccountInfo> infos) {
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
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_phone;
		// A new row is inflated once and its phone TextView stored as the tag, so a recycled row
		// skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.account_list_item, null);
			tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			convertView.setTag(tv_phone);
		} else {
			tv_phone = (TextView) convertView.getTag();
		}

		AccountInfo info = listInfos.get(position);
		// A null entry shows empty text instead of the number the recycled row showed before.
		tv_phone.setText(info != null ? info.getPhoneNum() : "");

		return convertView;
	}
}
