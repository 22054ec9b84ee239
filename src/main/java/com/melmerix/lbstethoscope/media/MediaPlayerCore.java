/*
 * Wraps one MediaPlayer and announces its life as broadcasts carrying the path. createMediaPlayer
 * must succeed before play; play starts playback and posts mProgressTask on the main looper, which
 * re-posts itself every PROGRESS_INTERVAL ms while playing. Stop, completion and a failed create
 * all end in release, which cancels the progress task and frees the player, so each new playback
 * needs another createMediaPlayer.
 */
package com.melmerix.lbstethoscope.media;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melmerix.app.AppContext;
import com.melmerix.common.JLog;
import com.melmerix.lbstethoscope.broadcast.BroadcastManager;
import com.melmerix.lbstethoscope.media.receiver.AMediaToEventReceiver;

/**
 * Plays one local sound: an absolute file path, or a path inside assets (e.g. "audio/0.mp3").
 * Every event carries "path", the exact string it was given; progress is 1..100. StreamPlayerCore
 * shares the player and its progress reports.
 */
public class MediaPlayerCore {
	private static final String TAG = "MediaPlayerCore::";
	static final int PROGRESS_INTERVAL = 100;// ms

	MediaPlayer mMediaPlayer = null;
	String mPath = null;
	boolean isPlaying = false;
	final Handler mHandler = new Handler(Looper.getMainLooper());
	private final String mProgressAction;

	final Runnable mProgressTask = new Runnable() {
		@Override
		public void run() {
			if (mMediaPlayer == null || !isPlaying) {
				return;
			}
			int _duration = mMediaPlayer.getDuration();
			int _progress = 1;
			if (_duration > 0) {
				// Example: 4500 ms of 9000 ms gives 4500*100/9000 = 50; the long multiply avoids
				// int overflow on long files, and the clamp reports the very start (0) as 1. With
				// an unknown duration of 0 or less it stays 1.
				_progress = Math.max(1, Math.min(100, (int) (mMediaPlayer.getCurrentPosition() * 100L / _duration)));
			}
			Bundle _bundle = pathBundle();
			_bundle.putInt("progress", _progress);
			BroadcastManager.sendBroadcast(mProgressAction, _bundle);
			mHandler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	public MediaPlayerCore() {
		this(AMediaToEventReceiver.MEDIA_LOCAL_PLAY_PROGRESS);
	}

	MediaPlayerCore(String progressAction) {
		mProgressAction = progressAction;
	}

	public boolean createMediaPlayer(String path) {
		mPath = path;
		mMediaPlayer = new MediaPlayer();
		try {
			// A leading slash means a file-system path; anything else opens through the asset
			// manager, whose descriptor needs the start offset and length.
			if (path.startsWith("/")) {
				mMediaPlayer.setDataSource(path);
			} else {
				AssetFileDescriptor _afd = AppContext.getContext().getAssets().openFd(path);
				mMediaPlayer.setDataSource(_afd.getFileDescriptor(), _afd.getStartOffset(), _afd.getLength());
				_afd.close();
			}
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Completion releases the player itself, so no stop call is needed afterwards.
					Bundle _bundle = pathBundle();
					release();
					BroadcastManager.sendBroadcast(AMediaToEventReceiver.MEDIA_LOCAL_PLAY_FINISH, _bundle);
				}
			});
			mMediaPlayer.prepare();
			return true;
		} catch (Exception e) {
			JLog.LogE(TAG + "create " + path + " " + e.getMessage());
			release();
			return false;
		}
	}

	public void play() {
		if (mMediaPlayer == null) {
			return;
		}
		mMediaPlayer.start();
		isPlaying = true;
		BroadcastManager.sendBroadcast(AMediaToEventReceiver.MEDIA_LOCAL_PLAY_START, pathBundle());
		mHandler.postDelayed(mProgressTask, PROGRESS_INTERVAL);
	}

	public void stop() {
		if (mMediaPlayer == null) {
			return;
		}
		// The stop broadcast goes out only when playback had started; a created but unplayed
		// player is released silently.
		boolean _wasPlaying = isPlaying;
		Bundle _bundle = pathBundle();
		if (_wasPlaying) {
			mMediaPlayer.stop();
		}
		release();
		if (_wasPlaying) {
			BroadcastManager.sendBroadcast(AMediaToEventReceiver.MEDIA_LOCAL_PLAY_STOP, _bundle);
		}
	}

	void release() {
		mHandler.removeCallbacks(mProgressTask);
		isPlaying = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	Bundle pathBundle() {
		Bundle _bundle = new Bundle();
		_bundle.putString("path", mPath);
		return _bundle;
	}
}
