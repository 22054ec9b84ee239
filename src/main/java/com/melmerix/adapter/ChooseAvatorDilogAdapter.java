/*
 * Supplies a two-column grid of avatar choices, each a file name that ImageCacheManager loads as a
 * bitmap from the assets "avator/" folder. Cells are inflated once, tagged with a holder and
 * reused. Each new cell is sized as a square from the dialog width given to the constructor.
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

import com.melmerix.imagecache.ImageCacheManager;
import com.melmerix.lbstethoscope.R;
import com.melmerix.lbstethoscope.util.CommUtil;

import java.util.List;

public class ChooseAvatorDilogAdapter extends BaseAdapter {
	private List<String> gridInfos;
	private Context con;
	private int dialogWidth=0;
	
	class GridHolder{
		ImageView itemImg;
		
		public GridHolder(View view) {
			itemImg = (ImageView) view.findViewById(R.id.iv_icon);
		}
	}

	
	public ChooseAvatorDilogAdapter(Context con,List<String> gridInfos, int width) {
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
		GridHolder gridHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.choose_avator_dialog_item, null);
			gridHolder = new GridHolder(convertView);
			convertView.setTag(gridHolder);
			// Removes four 20dp gaps and halves the rest. If 20dp is 60px, an 800px dialog gives
			// (800 - 240) >> 1 = 280px per side.
			int _width =((dialogWidth - CommUtil.dip2px(con, 20) * 4)>>1);
			AbsListView.LayoutParams param=new AbsListView.LayoutParams(_width, _width);
			convertView.setLayoutParams(param);
		} else {
			gridHolder = (GridHolder) convertView.getTag();
		}
		String path = gridInfos.get(position);
		// An empty or null name skips loading, so a recycled cell keeps the bitmap it showed
		// before.
		if (!TextUtils.isEmpty(path)) {
			gridHolder.itemImg.setImageBitmap(ImageCacheManager.instance().getAssetsBitmap(con, "avator/", path));
		}

		return convertView;
	}
}
