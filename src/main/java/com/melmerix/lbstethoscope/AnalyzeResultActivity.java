/*
 * Shows the details of one auscultation record passed in as the Serializable extra
 * "NetListenHistory". initData reads the record, and initView fills the detail text and picks the
 * heading from checkResult. checkResult maps status and six scores to one of three cases. The
 * listen-teach button opens ListenTeachActivity and closes this screen. Analytics page and session
 * tracking follow onResume and onPause.
 */
package com.melmerix.lbstethoscope;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.root.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**Class: 	AnalyzeResultActivity.java 
 * 			听诊分析结果页面*/
public class AnalyzeResultActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "AnalyzeResultActivity::";
	
	private Context mContext = null;

	//内容控件
	private ImageButton btn_back = null;
	private TextView tv_title = null;
	private TextView tv_result = null;
	private TextView text_title = null;
	private Button btn_listenTeach = null;
	private TextView tv_liabilityExemption = null;
	
	//============================================参数传递
	
	private NetListenHistory mNetListenHistory = null;
	
	//===========================================系统
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analyze_result);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		initControl();
		initData();
	}//end==onCreate==
	
	/**方法名称: initControl
	 * 功能描述:   界面控件初始化*/
	@Override
	public void initControl() {
		// Set before any view is touched, so later code can use it as the Context.
		mContext = this;
				
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		tv_liabilityExemption = (TextView)findViewById(R.id.tv_liabilityExemption);
		
		text_title = (TextView)findViewById(R.id.text_title);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.listen_result_detail));
		
		tv_result = (TextView)findViewById(R.id.tv_result);
		btn_listenTeach = (Button)findViewById(R.id.btn_listenTeach);
		btn_listenTeach.setOnClickListener(this);
		
	}//end==initControl==

	/**方法名称: initData
	 * 功能描述:   界面数据逻辑初始化*/
	@Override
	public void initData() {
		Bundle _bundle =  getIntent().getExtras();
		// With no extras at all, the views keep their layout defaults. initView also guards
		// against the key being absent.
		if(_bundle != null){
			mNetListenHistory = (NetListenHistory)_bundle.getSerializable("NetListenHistory");
			
			initView();
		}
	}//end==initData==
	
	/**方法名称: initView
	 * 功能描述:</br>
	 *  			1.健康，不健康的文字变更</br>
	 *  			2.详细结果文字录入</br>
	 *  			*/
	private void initView(){
		if(mNetListenHistory != null){
			// Case 3 and any other value leave the heading as the layout defines it, while the
			// detail text is still filled in.
			switch (checkResult()) {
				case 1://未发现异常
					text_title.setText("\u542c\u8bca\u5206\u6790\u672a\u53d1\u73b0\u5f02\u5e38");
					break;
				case 2://出现异常
					text_title.setText("\u542c\u8bca\u5206\u6790\u53d1\u73b0\u5f02\u5e38");
					break;
				case 3://未听诊分析的记录
					
					break;
	
				default:
					break;
			}
			// Filled in for every case, including records that were not analysed.
			tv_result.setText(mNetListenHistory.getResult());
		}
	}//end==initView==
	
	/**方法名称: checkResult
	 * 功能描述: 检测听诊分析结果    
	 * 规    则:	1.听诊分析未发现异常
	 * 			2.听诊分析发现异常
	 * 			3.未听诊分析     */
	private int checkResult(){
		int success = 1;
		int fail = 2;
		int noAnalyze = 3;
		
		// Only status 4 counts as analysed. Any other status, or no record, returns 3 whatever the
		// scores are.
		if(mNetListenHistory != null && mNetListenHistory.getStatus() == 4){//已分析
			// A single score of exactly 100 marks the record abnormal. For example, with status 4
			// and scores 0, 20, 100, 5, 0, 0 the method returns 2; with all six below 100 it
			// returns 1.
			if(mNetListenHistory.getScore0() != 100 &&
					mNetListenHistory.getScore1() != 100 &&
					mNetListenHistory.getScore2() != 100 &&
					mNetListenHistory.getScore3() != 100 &&
					mNetListenHistory.getScore4() != 100 &&
					mNetListenHistory.getScore5() != 100){//听诊分析未发现异常
				return success;
			}
			return fail;
		}

		return noAnalyze;
	}//end==checkResult==

	/**方法名称: uiHandlerData
	 * 功能描述:   处理主线程各种消息反馈*/
	@Override
	public void uiHandlerData(Message msg) {
		// No message types are handled.
		switch (msg.what) {
			default:
				break;
		}
	}//end==uiHandlerData==
	
	/**方法名称: onResume
	 * 功能描述: 友盟Activity生命周期调用API     */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AnalyzeResultActivity");
		// Page tracking and session tracking are both reported, and onPause mirrors them in the
		// same order.
		MobclickAgent.onResume(this);
	}//end==onResume==
	
	/**方法名称: onPause
	 * 功能描述: 友盟Activity生命周期调用API          */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AnalyzeResultActivity");
		MobclickAgent.onPause(this);
	}//end==onPause==
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}//end==onDestroy==
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}//end==onActivityResult==
	
	/**方法名称: onClick
	 * 功能描述: 点击事件          
	 * 参数说明:   @param v*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_liabilityExemption://免责申明
				Intent _intent1 = new Intent(this, ClauseActivity.class);
				startActivity(_intent1);
				break;
			case R.id.btn_listenTeach://听诊教育
				Intent _intent = new Intent(this, ListenTeachActivity.class);
				startActivity(_intent);
				// Finishing means back from the teaching screen skips this result page.
				finish();
				break;
			case R.id.btn_back://返回
				// Uses the same path as the hardware back key.
				onBackPressed();
				break;
	
			default:
				break;
		}
	}//end==onClick==
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}
