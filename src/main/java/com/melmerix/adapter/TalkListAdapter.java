/*
 * Binds TalkVO consultation entries into talk_item rows. Each row shows the user and doctor
 * avatars, the doctor's name and title, the question and reply texts, and picture and voice
 * sub-rows added at bind time. getView reuses rows through a Holder tag, clears the picture and
 * voice containers on each bind, then refills them through addPics and addVoices. User avatars
 * come from the assets folder avator/ and doctor avatars from the app's FinalBitmap loader, and
 * both fall back to one default bitmap loaded in the constructor. When a case picture finishes
 * loading, its disk-cache size is stored on its PicInfoVO and the list is refreshed, so the rebind
 * shows that size through setTextViewKM.
 */
package com.melmerix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerix.adapter.modual.PicInfoVO;
import com.melmerix.adapter.modual.TalkVO;
import com.melmerix.adapter.modual.VoiceInfoVO;
import com.melmerix.app.AppContext;
import com.melmerix.common.JLog;
import com.melmerix.entity.Question;
import com.melmerix.entity.QuestionSupply;
import com.melmerix.imagecache.ImageCacheManager;
import com.melmerix.lbstethoscope.R;
import com.melmerix.lbstethoscope.util.CommUtil;

import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.bitmap.core.IStateListener;

// 问诊消息适配器
public class TalkListAdapter extends BaseAdapter {
	
	private Context con;
	private List<TalkVO> listInfos;
	
	// 默认图标bitmap
	private Bitmap defaultBitmap = null;

	public TalkListAdapter(Context con, List<TalkVO> infos) {
		this.con = con;
		listInfos = infos;
		// Loaded once per adapter and reused for every empty avatar, and as the loading and
		// failure image for doctor avatars.
		defaultBitmap = ImageCacheManager.instance().getResBitmap(con, R.drawable.dialog_role_default);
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.talk_item, null);
			mHolder = new Holder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}

		TalkVO ltInfo = listInfos.get(position);
		if (ltInfo != null) {
			// Cleared first because a recycled row still holds the sub-views of its previous item;
			// without this, pictures and voices would pile up.
			mHolder.ll_addPic.removeAllViews();
			mHolder.ll_addVoice.removeAllViews();
			
			// 头像
			if (TextUtils.isEmpty(ltInfo.getUserPic())) {
				mHolder.iv_userIcon.setImageBitmap(defaultBitmap);
			}
			else {
				// 获取bitmap
				Bitmap bitmap = ImageCacheManager.instance().getAssetsBitmap(con, "avator/", ltInfo.getUserPic());
				mHolder.iv_userIcon.setImageBitmap(bitmap);
			}
			
			if (TextUtils.isEmpty(ltInfo.getDocPic())) {
				mHolder.iv_docIcon.setImageBitmap(defaultBitmap);
			}
			else {
				// The target size is the ImageView's current width and height, so a row bound
				// before its first layout passes 0 for both.
				AppContext.instance.getFinalBitmap().display(mHolder.iv_docIcon, ltInfo.getDocPic(), mHolder.iv_docIcon.getWidth(), mHolder.iv_docIcon.getHeight(), defaultBitmap, defaultBitmap);
			}
			mHolder.tv_docName.setText(ltInfo.getDocName());
			mHolder.tv_docTitle.setText(ltInfo.getDocTitle());
			
			// getObj holds a Question for type 0 and a QuestionSupply for type 1. Any other type
			// leaves the two text views showing whatever a recycled row last had.
			switch(ltInfo.getType()) {
			// 首次提问
			case 0:
				Question question = (Question) ltInfo.getObj();
				if (question != null) {
					mHolder.tv_questionContent.setText(question.getContent());
					mHolder.tv_replyContent.setText(question.getReplyContent());
				}
				break;
			// 补充提问
			case 1:
				QuestionSupply questionSupply = (QuestionSupply) ltInfo.getObj();
				if (questionSupply != null) {
					mHolder.tv_questionContent.setText(questionSupply.getContent());
					mHolder.tv_replyContent.setText(questionSupply.getReplyContent());
				}
				break;
			}
			addPics(ltInfo.getPicInfos(), mHolder.ll_addPic);
			addVoices(ltInfo.getVoiceInfos(), mHolder.ll_addVoice);
			JLog.i("zjtest dddsddsd " + ltInfo.getReplayTime());
			// The reply panel shows only when the reply time is non-empty and does not start with
			// 1970, so a time in that year counts as no reply.
			if (!TextUtils.isEmpty(ltInfo.getReplayTime()) && !ltInfo.getReplayTime().startsWith("1970")) {
				mHolder.rl_reply.setVisibility(View.VISIBLE);
			}
			else {
				mHolder.rl_reply.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Holds the row's child views so they are looked up once per inflated row.
	 */
	class Holder {
		// 病人问题内容
		TextView tv_questionContent;
		// 回复内容
		TextView tv_replyContent;
		// 姓名
		TextView tv_docName;
		// 医生职称
		TextView tv_docTitle;
		// 用户头像
		ImageView iv_userIcon;
		// 医生头像
		ImageView iv_docIcon;
		// 问诊内容
		RelativeLayout rl_question;
		// 回复内容
		RelativeLayout rl_reply;
		// 病例照片
		LinearLayout ll_addPic;
		// 添加语音
		LinearLayout ll_addVoice;

		public Holder(View view) {
			tv_questionContent = (TextView) view.findViewById(R.id.tv_questionContent);// 问诊内容
			tv_replyContent = (TextView) view.findViewById(R.id.tv_replyContent);// 答复内容

			tv_docName = (TextView) view.findViewById(R.id.tv_docName);
			tv_docTitle = (TextView) view.findViewById(R.id.tv_docTitle);
			iv_userIcon = (ImageView) view.findViewById(R.id.iv_userIcon);
			iv_docIcon = (ImageView) view.findViewById(R.id.iv_docIcon);
			rl_question = (RelativeLayout) view.findViewById(R.id.rl_question);
			rl_reply = (RelativeLayout) view.findViewById(R.id.rl_reply);

			ll_addPic = (LinearLayout) view.findViewById(R.id.ll_addPic);
			ll_addVoice = (LinearLayout) view.findViewById(R.id.ll_addVoice);
		}
	}

	// 添加病例图片
	private void addPics(List<PicInfoVO> list, LinearLayout ll) {
		if (list != null) {
			// Thumbnails are requested as 80 dp squares, converted to pixels for the device.
			int width = CommUtil.dip2px(con, 80);
			for (int i = 0; i < list.size(); i++) {
				final PicInfoVO vo = list.get(i);
				if (vo != null) {
					View addPicView = LayoutInflater.from(con).inflate(R.layout.add_picinfo_item, null);
					// The tag and the label number both use the list index, so a null entry leaves
					// a gap in the numbering.
					addPicView.setTag(i);
					ll.addView(addPicView);
					ImageView iv_pic = (ImageView) addPicView.findViewById(R.id.iv_pic);
					TextView tv_name = (TextView) addPicView.findViewById(R.id.tv_name);
					TextView tv_size = (TextView) addPicView.findViewById(R.id.tv_size);
					// The label is the index counted from 1 plus the extension of the URL's file name.
					// For example, the second picture at ".../a.jpg" gets "病例照片2.jpg"; a name with no
					// dot gets no extension.
					String _name = vo.getUrl().substring(vo.getUrl().lastIndexOf("/") + 1);
					tv_name.setText("病例照片"+ (i + 1) + (_name.contains(".") ? _name.substring(_name.lastIndexOf(".")) : ""));
					// Shows the size stored on the item, which the success callback below replaces
					// with the disk-cache size.
					setTextViewKM(tv_size, vo.getSize());
					AppContext.instance.getFinalBitmap().display(iv_pic, vo.getUrl(), width, width, new IStateListener() {
						@Override
						public void success(String uri, Bitmap bitmap) {
							// The size is written back to the item and notifyDataSetChanged
							// rebinds the list, so the next bind of this row shows the cached
							// size.
							vo.setSize(AppContext.instance.getFinalBitmap().getSizeFromDiskCache(vo.getUrl()));
							notifyDataSetChanged();
						}
						
						// Start, failure and cancellation take no action; the row keeps its
						// current size text.
						@Override
						public void start(String uri) {
							
						}
						
						@Override
						public void fail(String uri, Bitmap bitmap) {
							
						}
						
						@Override
						public void cancelled(String uri, Bitmap bitmap) {
							
						}
					});
					
				}
			}
		}
	}
	
	
	// 添加语音
	private void addVoices(List<VoiceInfoVO> list, LinearLayout ll) {
		// Each non-null voice entry adds one add_voice_item row showing its date and time strings
		// as given; a null list adds nothing.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				final VoiceInfoVO vo = list.get(i);
				if (vo != null) {
					View addVoiceView = LayoutInflater.from(con).inflate(R.layout.add_voice_item, null);
					addVoiceView.setTag(i);
					ll.addView(addVoiceView);
					TextView tv_date = (TextView) addVoiceView.findViewById(R.id.tv_date);
					TextView tv_time = (TextView) addVoiceView.findViewById(R.id.tv_time);
					tv_date.setText(vo.getDate());
					tv_time.setText(vo.getTime());
				}
			}
		}
	}
	
	// 换算单位和设置值的大小
    public void setTextViewKM(TextView textView, long content) {
		// Converts bytes using steps of 1024 and two decimals. For example, 1,572,864 bytes gives
		// k = 1536 and m = 1.5, shown as 1.50M, while 512 bytes gives 0.50K.
		float k = content / 1024f;
		float m = k / 1024f;
		DecimalFormat df = new DecimalFormat();  
		df.applyPattern("0.00");
		// Switches to M at 1024 K and above; anything smaller stays in K, so 1023 KB shows as
		// 1023.00K.
		if (m >= 1f) {
			textView.setText(new StringBuilder(df.format(m)).append("M").toString());  
		}
		else {
			textView.setText(new StringBuilder(df.format(k)).append("K").toString());
		}
	}

}
