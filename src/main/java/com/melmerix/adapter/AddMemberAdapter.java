/*
 * Lists RoleInfo members with picture, name and age, and on a tap starts RoleEditActivity with the
 * member put in the extras under "roleInfo". The picture is read by name from the assets folder
 * "avator/" through ImageCacheManager, or is a default drawable when the member has none. Recycled
 * rows are rebound through a Holder kept in the view's tag.
 */
package com.melmerix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmerix.common.LBStringUtils;
import com.melmerix.entity.RoleInfo;
import com.melmerix.imagecache.ImageCacheManager;
import com.melmerix.lbstethoscope.R;
import com.melmerix.lbstethoscope.RoleEditActivity;

import java.text.ParseException;
import java.util.List;

// 成员列表适配器: a tap on a row opens the member for editing
public class AddMemberAdapter extends BaseAdapter {
	private List<RoleInfo> listInfos;
	private Context con;

	/**
	 * Caches the row's three child views so a recycled row is rebound without new lookups.
	 */
	class Holder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_age;

		public Holder(View view) {
			iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_age = (TextView) view.findViewById(R.id.tv_age);
		}
	}

	public AddMemberAdapter(Context con, List<RoleInfo> infos) {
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
			convertView = LayoutInflater.from(con).inflate(R.layout.add_member_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final RoleInfo roleInfo = listInfos.get(position);
		// For a null entry nothing is rebound, so a recycled row keeps its previous picture, texts
		// and click listener.
		if (roleInfo != null) {
			if (!TextUtils.isEmpty(roleInfo.getPic())) {
				holder.iv_icon.setImageBitmap(ImageCacheManager.instance().getAssetsBitmap(con, "avator/", roleInfo.getPic()));
			} else {
				holder.iv_icon.setImageBitmap(ImageCacheManager.instance().getResBitmap(con, R.drawable.dialog_role_default));
			}
			holder.tv_name.setText(roleInfo.getName());
			// Cleared first so a missing or unparsable birthday leaves the age blank instead of
			// the recycled row's old age.
			holder.tv_age.setText("");
			if (!TextUtils.isEmpty(roleInfo.getDate())) {
				try {
					// The birthday string is parsed as dateFormater3, and getAgeByBirthday counts
					// only full years, so a birthday one day short of its 14th anniversary gives
					// 13 and the label "13岁".
					holder.tv_age.setText(LBStringUtils.getAgeByBirthday(
							LBStringUtils.dateFormater3.get().parse(roleInfo.getDate())) + "岁");
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// The listener is set again on every bind so a recycled row opens the member it now
			// shows; roleInfo is final so the anonymous class can capture it.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent _intent = new Intent(con, RoleEditActivity.class);
					Bundle _bundle = new Bundle();
					_bundle.putSerializable("roleInfo", roleInfo);
					_intent.putExtras(_bundle);
					// No new-task flag is set, so con needs to be an Activity context for this
					// start to work.
					con.startActivity(_intent);
				}
			});
		}

		return convertView;
	}
}
