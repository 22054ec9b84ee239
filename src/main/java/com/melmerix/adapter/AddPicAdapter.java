/*
 * Backs a grid of square picture cells for an upload screen. Each UploadPicVO is either a picture,
 * with an upload state and progress, or the placeholder whose url is the literal "add". getView
 * binds a cell from the shared list and wires its delete icon. Deleting removes the item from that
 * same list, calls checkExistAddItem so a placeholder stays in the list, and refreshes the grid;
 * because the list is held by reference, the caller sees the change.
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

import com.melmerix.adapter.modual.UploadPicVO;
import com.melmerix.app.AppContext;
import com.melmerix.lbstethoscope.R;
import com.melmerix.lbstethoscope.util.CommUtil;

import java.util.List;

public class AddPicAdapter extends BaseAdapter {
	private List<UploadPicVO> gridInfos;
	private Context con;
	
	private int allWidth=0;
	private int width=0;
	class GridHolder{
		ImageView itemImg;
		ImageView iv_delete;
		TextView tv_progress;
		public GridHolder(View view) {
			itemImg = (ImageView) view.findViewById(R.id.iv_icon);
			iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
			tv_progress = (TextView) view.findViewById(R.id.tv_progress);
		}
	}

	// four items per row, each with a 5dp margin on both sides
	public AddPicAdapter(Context con,List<UploadPicVO> gridInfos, int width) {
		this.con = con;
		this.gridInfos = gridInfos;
		this.allWidth = width;
		// Subtracts eight 5dp margins and splits the rest by four. For example, if 5dp is 15px, a
		// 1080px grid gives (1080 - 120) / 4 = 240px per side.
		this.width =(width - CommUtil.dip2px(con, 5) * 8)/4;
		
		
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
			convertView = LayoutInflater.from(con).inflate(R.layout.add_pic_item, null);
			gridHolder = new GridHolder(convertView);
			convertView.setTag(gridHolder);
			// Only freshly inflated cells get the square size; recycled views keep the params set
			// here.
			AbsListView.LayoutParams param=new AbsListView.LayoutParams(width, width);
			convertView.setLayoutParams(param);
		} else {
			gridHolder = (GridHolder) convertView.getTag();
		}
		final UploadPicVO vo = gridInfos.get(position);
		if ("add".equals(vo.getUrl())) {
			gridHolder.itemImg.setImageResource(R.drawable.add_pic_bg);
		} else {
			if (!TextUtils.isEmpty(vo.getUrl())) {
				AppContext.instance.getFinalBitmap().display(gridHolder.itemImg, vo.getUrl(), width, width, null, null);
			}
		}
		
		// The delete icon appears on real pictures in any state except 1, where the progress
		// number below is shown instead.
		if (!"add".equals(vo.getUrl()) && vo.getState() != 1) {
			gridHolder.iv_delete.setVisibility(View.VISIBLE);
		} else {
			gridHolder.iv_delete.setVisibility(View.INVISIBLE);
		}
		
		if (!"add".equals(vo.getUrl()) && vo.getState() == 1) {
			gridHolder.tv_progress.setVisibility(View.VISIBLE);
			gridHolder.tv_progress.setText(String.valueOf(vo.getProgress()));
		} else if (vo.getState() == 3) {
			// State 3 shows a fixed retry label instead of a number, and this branch does not
			// check for the placeholder.
			gridHolder.tv_progress.setVisibility(View.VISIBLE);
			gridHolder.tv_progress.setText("重试");
		} else {
			gridHolder.tv_progress.setVisibility(View.INVISIBLE);
			gridHolder.tv_progress.setText("");
		}
		
		gridHolder.iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the item captured when the cell was bound, not whatever now sits at this
				// position.
				gridInfos.remove(vo);
				checkExistAddItem();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	/**
	 * Appends a new placeholder at the end when no item's url is "add"; a null list is left alone.
	 * Example: removing p1 from [p1, p2, p3] gives [p2, p3], then [p2, p3, add].
	 */
	private void checkExistAddItem() {
		if (gridInfos != null) {
			boolean isAddExist = false;
			for (UploadPicVO uroVO : gridInfos) {
				if ("add".equals(uroVO.getUrl())) {
					isAddExist = true;
					break;
				}
			}
			if (!isAddExist) {
				UploadPicVO _vo = new UploadPicVO();
				_vo.setUrl("add");
				gridInfos.add(_vo);
			}
		}
	}
	
	
}
