/*
 * Plays a full-width, non-cancelable countdown overlay. An entry animation runs on the container;
 * when it ends, a ring animation, a scale animation and a frame animation start together, and the
 * dialog later dismisses itself. The total of the frame durations sets how long the dialog stays
 * up once the entry animation ends. killAnim can stop the frame animation early, which closes the
 * dialog and sets the flag that isKill reports.
 */
package com.melmerix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmerix.lbstethoscope.R;

public class ListenReciprocalDialog extends Dialog {
	private ImageView iv_anim = null;
	private ImageView iv_round = null;
	private RelativeLayout rl_anim = null;
	private Context mContext = null;
	private AnimationDrawable animationDrawable;
	private Handler handler;
	/**
	 * Sum of all frame durations in milliseconds, filled once in initView; frames of 100, 100 and
	 * 200 give 400.
	 */
	private int duration = 0;
	private boolean isKill = false;

	private ListenReciprocalDialog(Context context, int defStyle) {
		super(context, defStyle);
		mContext = context;
		View shareView = getLayoutInflater().inflate(
				R.layout.listen_reciprocal_dialog_layout, null);
		this.setContentView(shareView);
		this.setCancelable(false);// 不可取消
		this.setCanceledOnTouchOutside(false);// 点击外部不可销毁
		fullScreen();
		initView();
	}

	private ListenReciprocalDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
	}

	public ListenReciprocalDialog(Context context) {
		this(context, R.style.dialog_no_bg_fullscreen);
	}

	private void fullScreen() {
		Window win = getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
	}

	private void initView() {
		// Bound to the looper of the thread that builds the dialog, so every posted task runs on
		// that thread.
		handler = new Handler();
		rl_anim = (RelativeLayout) findViewById(R.id.rl_anim);
		iv_anim = (ImageView) findViewById(R.id.iv_anim);
		iv_round = (ImageView) findViewById(R.id.iv_round);
		// The image's drawable must be an AnimationDrawable, or this cast throws.
		animationDrawable = (AnimationDrawable) iv_anim.getDrawable();
		for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
			duration += animationDrawable.getDuration(i);
		}
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.reciprocal_in);
		// 为动画设置监听事件
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startReciprocal();// 进行缩放
			}
		});
		rl_anim.startAnimation(animation);
	}

	private void startReciprocal() {
		Animation animation;

		animation = AnimationUtils.loadAnimation(mContext,
				R.anim.reciprocal_round);
		iv_round.startAnimation(animation);

		animation = AnimationUtils.loadAnimation(mContext,
				R.anim.reciprocal_big);
		iv_anim.startAnimation(animation);
		startAnim();

		// Closes the dialog once the frame animation has run its full length. The isShowing check
		// keeps this from dismissing a dialog that killAnim has already closed.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ListenReciprocalDialog.this.isShowing())
					ListenReciprocalDialog.this.dismiss();
			}
		}, duration);
	}

	private void startAnim() {
		if (handler != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (animationDrawable != null
							&& !animationDrawable.isRunning()) {
						animationDrawable.start();
						isKill = false;
					}
				}
			});
	}

	public void killAnim() {
		if (handler != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Only a running animation is stopped, so isKill becomes true only when
					// killAnim actually cut the animation short.
					if (animationDrawable != null
							&& animationDrawable.isRunning()) {
						animationDrawable.stop();
						isKill = true;
						if (ListenReciprocalDialog.this.isShowing())
							ListenReciprocalDialog.this.dismiss();
					}
				}
			});
	}

	public boolean isKill() {
		return isKill;
	}
}
