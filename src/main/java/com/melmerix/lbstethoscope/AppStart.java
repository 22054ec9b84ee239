/*
 * On launch this screen asks the server for the latest version and compares it with the installed
 * one. A newer version leads to a request for upgrade details and then an upgrade dialog; other
 * outcomes of the version check go to jump(). jump() sends a logged-in user to HomeActivity, then
 * builds the welcome pager from the images under the assets folder "welcome", with one indicator
 * dot per page. A red dot slides over those dots as pages scroll, using a spacing measured after
 * the first layout. mTask holds the current network task, and the upgrade request replaces it only
 * after the version check succeeds.
 */
package com.melmerix.lbstethoscope;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melmerix.adapter.WelcomeFragmentPagerAdapter;
import com.melmerix.app.AppContext;
import com.melmerix.common.JLog;
import com.melmerix.datan.net.command.GetVersionDataTask;
import com.melmerix.datan.net.command.GetVersionTask;
import com.melmerix.datan.toolkit.task.ITask;
import com.melmerix.datan.toolkit.task.ITaskListener;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.entity.VersionData;
import com.melmerix.lbstethoscope.root.BaseFragmentActivity;
import com.melmerix.lbstethoscope.util.CommUtil;
import com.melmerix.lbstethoscope.util.record.SharedDB;
import com.melmerix.widget.dialog.UpgradeNoteDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppStart extends BaseFragmentActivity {
	private static final String TAG = "AppStart::";
	private ViewPager welcomeViewPager = null; //欢迎图
	private WelcomeFragmentPagerAdapter mAdapter = null;
	private List<Fragment> welcomeList = null;
	
	private LinearLayout llPointGroup;
	
	/**
	 * Pixel distance between the left edges of the first two dots. It is measured once after
	 * layout and stays 0 until then, so scrolling before that leaves the red dot where it is.
	 */
	private int mPointWidth;//点的间距
	private ImageView viewRedPoint;
	private Context mContext;
	/**
	 * The current network task: first the version check, then the upgrade-data request once a
	 * newer version is found.
	 */
	private Task mTask;
	private UpgradeNoteDialog mUpgradeNoteDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_start);
		// Automatic activity tracking is switched off, so this screen is tracked by hand through
		// onPageStart/onPageEnd in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		mContext = this;
		// No content is built here; the welcome views appear only once the version flow reaches
		// jump().
		getVersionTask();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		JLog.i("AppStart::--->onNewIntent");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AppStart");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AppStart");
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取App最新版本号
	 */
	private void getVersionTask() {
		mTask = new GetVersionTask(mContext);
		mTask.addListener(new ITaskListener<ITask>() {
			@Override
			public void onStarted(ITask task, Object arg) {
			}

			@Override
			public void onProcess(ITask task, Object[] arg) {
			}

			@Override
			public void onSuccess(ITask task, Object[] arg) {
				// An empty result or empty version string goes on with jump() below.
				if(arg != null && arg.length > 0) {
					String _newVersion = (String) arg[0];
					if(!TextUtils.isEmpty(_newVersion)) {
						//获取当前版本号
						String[] _changeNewVersion = _newVersion.split("\\.");
						String[] _version = CommUtil.getPackageInfo(getApplicationContext(), getPackageName()).versionName.split("\\.");
						// Compared part by part as numbers, a missing part counting as 0; a part
						// that is no number ends the comparison there, as if the versions were equal.
						int _compare = 0;
						try {
							// For example, server "1.10" against installed "1.2": part 0 compares
							// 1 with 1 and gives 0, part 1 compares 10 with 2 and gives 1, so the
							// versions count as newer.
							for(int i = 0; _compare == 0 && i < Math.max(_changeNewVersion.length, _version.length); i ++) {
								_compare = Long.compare(i < _changeNewVersion.length ? Long.parseLong(_changeNewVersion[i]) : 0,
										i < _version.length ? Long.parseLong(_version[i]) : 0);
							}
						} catch(NumberFormatException e) {
							e.printStackTrace();
						}
						if(_compare > 0) { //取版本更新数据
							getUpgradeDataTask();
							// Returning here skips jump(), so the welcome screen waits on the
							// upgrade-data result.
							return;
						}
					}
				}
				jump();
			}

			@Override
			public void onFail(ITask task, Object[] arg) {
				// A non-empty failure message is shown as a toast, and the app still goes on to
				// the welcome screen.
				if(arg != null && arg.length > 0) {
					String _msg = (String) arg[0];
					if(!TextUtils.isEmpty(_msg)) {
						AppContext.instance.showToast(_msg, Toast.LENGTH_SHORT);
					}
				}
				jump();
			}

			@Override
			public void onCanceled(ITask task, Object arg) {
			}
		});
		mTask.start();
	}
	
	/**
	 * 获取升级时APP更新信息
	 */
	private void getUpgradeDataTask() {
		// Replaces the finished version-check task in mTask.
		mTask = new GetVersionDataTask(mContext);
		mTask.addListener(new ITaskListener<ITask>() {

			@Override
			public void onStarted(ITask task, Object arg) {
			}

			@Override
			public void onProcess(ITask task, Object[] arg) {
			}

			@Override
			public void onSuccess(ITask task, Object[] arg) {
				// Only an empty or null result goes to jump(). A non-empty result whose first item
				// is null shows nothing and does not call jump().
				if(arg != null && arg.length > 0) {
					final VersionData _data = (VersionData) arg[0];
					if(_data != null) {
						//弹出升级提示
						mUIHander.post(new Runnable() {
							
							@Override
							public void run() {
								mUpgradeNoteDialog = new UpgradeNoteDialog(mContext, _data);
								mUpgradeNoteDialog.setCancelActionListener(new UpgradeNoteDialog.OnCancelActionListener() {
									
									@Override
									public void cancelAction() {
										// An upgrade status of 1 lets the user dismiss the dialog
										// and continue to the welcome screen. Any other status
										// finishes this activity instead of continuing.
										if(_data.getUpgradeStatus() == 1) { //可取消 ，则跳转
											jump();
										} else {
											finish();
										}
									}
								});
								mUpgradeNoteDialog.show();
							}
						});
					}
				} else {
					jump();
				}
			}

			@Override
			public void onFail(ITask task, Object[] arg) {
				if(arg != null && arg.length > 0) {
					String _msg = (String) arg[0];
					if(!TextUtils.isEmpty(_msg)) {
						AppContext.instance.showToast(_msg, Toast.LENGTH_SHORT);
					}
				}
				jump();
			}

			@Override
			public void onCanceled(ITask task, Object arg) {
			}
		});
		mTask.start();
	}
	
	public void jump() {
		// All three steps run inside one Runnable on mUIHander. If an account is stored,
		// checkLogined starts HomeActivity and calls finish(), and initControl and initData still
		// run afterwards in this same Runnable.
		mUIHander.post(new Runnable() {
			
			@Override
			public void run() {
				checkLogined();
				initControl();
				initData();
			}
		});
	}
	
	/**
	 * 用户是否已经登录
	 * @return
	 */
	private boolean isLogined() {
		// A non-empty AccountID in the "phone_nb" store counts as logged in; the "" default counts
		// as logged out.
		String account = SharedDB.loadStrFromDB("phone_nb", "AccountID", "");
		return TextUtils.isEmpty(account) ? false:true;
	}
	
	/**
	 * 验证是否已登录，如果已登录就直接跳转到APP主界面
	 */
	private void checkLogined() {
		if(isLogined()){
			// The database update check runs before HomeActivity is opened.
			AppContext.instance.checkDBUpdate();
			Intent _intent = new Intent(this, HomeActivity.class);
			startActivity(_intent);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void uiHandlerData(Message msg) {
		
	}
	
	@Override
	public void initControl() {
		welcomeViewPager = (ViewPager) findViewById(R.id.welcomeViewPager);
		llPointGroup = (LinearLayout) findViewById(R.id.ll_point_group_guide);
        viewRedPoint = (ImageView) findViewById(R.id.view_red_point);
        viewRedPoint.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
		welcomeList = new ArrayList<>();
		AssetManager assets = getAssets();
		try {
			// Each file name under assets/welcome becomes one page, in the order list() returns
			// them. The last name always becomes a WelcomeEndFragment, even if it is empty. An
			// empty earlier name gets no page but still gets a dot.
			String[] names = assets.list("welcome");
			if(names != null && names.length > 0) {
				for(int i = 0; i < names.length; i ++) {
					String _name = names[i];
					if(i == names.length -1) { //最后一页特殊处理
						welcomeList.add(new WelcomeEndFragment(_name));
					} else {
						if(!TextUtils.isEmpty(_name)) {
							welcomeList.add(new WelcomeFragment(_name));
						}
					}
					ImageView point = new ImageView(this);
					point.setImageResource(R.drawable.shape_guide_point); //点

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					if (i != 0) {
						// 从第二个点开始设置左边距
						params.leftMargin = CommUtil.dip2px(this,  15);
					}
					point.setLayoutParams(params); //设置点的布局

					llPointGroup.addView(point);
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mAdapter = new WelcomeFragmentPagerAdapter(getSupportFragmentManager(), welcomeList);
		welcomeViewPager.setAdapter(mAdapter);
		// Dot positions exist only after layout, so the spacing is read in a global layout
		// listener that removes itself on its first call.
		viewRedPoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {//创建视图树观察者

			@Override
			public void onGlobalLayout() {
				viewRedPoint.getViewTreeObserver().removeGlobalOnLayoutListener(this);//移除视图树的观察者

				// This needs at least two dots. For example, dots at left 0 px and 45 px give an
				// mPointWidth of 45.
				mPointWidth = llPointGroup.getChildAt(1).getLeft()
						- llPointGroup.getChildAt(0).getLeft();// 第0个到第一个的距离

				System.out.println("间距: " + mPointWidth);
			}
		});
		welcomeViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// position :当前页面，及你点击滑动的页面 positionOffset:当前页面偏移的百分比
			// positionOffsetPixels:当前页面偏移的像素位置
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// 更新小红点的左边距
				// 两点间移动距离 = 移动点的间距 * 百分比 +
				// 原有位置position * 移动点的间距
				int leftMargin = (int) (mPointWidth * (positionOffset + position));

				// 小红点的布局参数
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewRedPoint
						.getLayoutParams();
				lp.leftMargin = // 重新给小红点设置左边距
				leftMargin;
				viewRedPoint.setLayoutParams(lp); //重新设置布局参数
			}

			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "onPageSelected:"+position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
}
