package com.melmerix.lbstethoscope.media;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.melmerix.app.AppContext;
import com.melmerix.common.JLog;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.media.receiver.AMediaToEventReceiver;

/**
 * Streams one recording of a cloud record from the object store ("<fileGUID>/<index+1>.wav").
 * Every event carries "path" = that key; progress is 1..100.
 */
public class StreamPlayerCore {
	private static final String TAG = "StreamPlayerCore::";
	private static final int PROGRESS_INTERVAL = 100;// ms

	private NetListenHistory nlh;
	private MediaPlayer mMediaPlayer = null;
	private String mPath = null;
	private boolean isPlaying = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mProgressTask = new Runnable() {
		@Override
		public void run() {
			if (mMediaPlayer == null || !isPlaying) {
				return;
			}
			int _duration = mMediaPlayer.getDuration();
			int _progress = 1;
			if (_duration > 0) {
				_progress = Math.max(1, Math.min(100, (int) (mMediaPlayer.getCurrentPosition() * 100L / _duration)));
			}
			Bundle _bundle = pathBundle();
			_bundle.putInt("progress", _progress);
			BroadcastManager.sendBroadcast(AMediaToEventReceiver.MEDIA_STREAM_PLAY_PROGRESS, _bundle);
			mHandler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	public StreamPlayerCore(NetListenHistory nlh) {
		this.nlh = nlh;
	}

	public void startStreamingByOSS(int index) {
		mPath = nlh.getFileGUID() + "/" + (index + 1) + ".wav";
		mMediaPlayer = new MediaPlayer();
		try {
			OSSFile _ossFile = AppContext.instance.getOSSService().getOssFile(AppContext.instance.getOSSBucket(), mPath);
			String _url = _ossFile.getResourceURL();
			JLog.i(TAG + "stream " + _url);
			mMediaPlayer.setDataSource(_url);
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					isPlaying = true;
					BroadcastManager.sendBroadcast(AMediaToEventReceiver.MEDIA_STREAM_PLAY_START, pathBundle());
					mHandler.postDelayed(mProgressTask, PROGRESS_INTERVAL);
				}
			});
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Bundle _bundle = pathBundle();
					release();
					BroadcastManager.sendBroadcast(AMediaToEventReceiver.MEDIA_STREAM_PLAY_FINISH, _bundle);
				}
			});
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					JLog.LogE(TAG + "error " + what + "," + extra);
					closeStreamPlayer();
					return true;
				}
			});
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			JLog.LogE(TAG + "start " + mPath + " " + e.getMessage());
			closeStreamPlayer();
		}
	}

	public void closeStreamPlayer() {
		if (mMediaPlayer == null) {
			return;
		}
		Bundle _bundle = pathBundle();
		release();
		BroadcastManager.sendBroadcast(AMediaToEventReceiver.MEDIA_STREAM_PLAY_STOP, _bundle);
	}

	private void release() {
		mHandler.removeCallbacks(mProgressTask);
		isPlaying = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private Bundle pathBundle() {
		Bundle _bundle = new Bundle();
		_bundle.putString("path", mPath);
		return _bundle;
	}
}
