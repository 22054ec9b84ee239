/*
 * Supplies a two-column grid of roles for a chooser dialog. The last position is always drawn as
 * the add-role tile, whatever RoleInfo it holds. Every other role shows its picture from the
 * assets "avator/" folder, or a default drawable when it has none, along with its name. Cells are
 * inflated once, tagged with a holder and reused.
 */
package com.melmerix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmerix.entity.RoleInfo;
import com.melmerix.imagecache.ImageCacheManager;
import com.melmerix.lbstethoscope.R;
import com.melmerix.lbstethoscope.util.CommUtil;

import java.util.List;

public class ChooseRoleDilogAdapter extends BaseAdapter {
	private List<RoleInfo> gridInfos;
	private Context con;
	private int dialogWidth=0;

	class GridHolder{
		ImageView itemImg;
		TextView itemName;

		public GridHolder(View view) {
			itemImg = (ImageView) view.findViewById(R.id.iv_icon);
			itemName = (TextView) view.findViewById(R.id.tv_name);

		}
	}


	public ChooseRoleDilogAdapter(Context con,List<RoleInfo> gridInfos, int width) {
		this.con = con;
		this.gridInfos = gridInfos;
		this.dialogWidth = width;
	}
	@Override
	public int getCount() {
		return gridInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return gridInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder gridHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.choose_role_dialog_item, null);
			gridHolder = new GridHolder(convertView);
			convertView.setTag(gridHolder);
			// The square side is the dialog width minus four 20dp gaps, halved for two columns.
			// For example, 800px with 20dp = 40px gives (800 - 160) >> 1 = 320.
			int _width =((dialogWidth - CommUtil.dip2px(con, 20) * 4)>>1);
			AbsListView.LayoutParams param=new AbsListView.LayoutParams(_width, _width);
			convertView.setLayoutParams(param);
		} else {
			gridHolder = (GridHolder) convertView.getTag();
		}
		RoleInfo roleInfo = gridInfos.get(position);
		// A null entry skips binding, so a recycled cell keeps its previous picture and name.
		if(roleInfo != null) {
			// the last item is the "add role" entry
			if(position < gridInfos.size() - 1){
				if (!TextUtils.isEmpty(roleInfo.getPic())) {
					gridHolder.itemImg.setImageBitmap(ImageCacheManager.instance().getAssetsBitmap(con, "avator/", roleInfo.getPic()));
				}else {
					gridHolder.itemImg.setImageBitmap(ImageCacheManager.instance().getResBitmap(con,R.drawable.dialog_role_default));
				}
				gridHolder.itemName.setText(roleInfo.getName());
			}else {
				gridHolder.itemImg.setImageBitmap(ImageCacheManager.instance().getResBitmap(con,R.drawable.dialog_role_add));
				// Clears the name so a recycled cell does not carry a role's label onto the add
				// tile.
				gridHolder.itemName.setText("");
			}
		}

		return convertView;
	}
}
