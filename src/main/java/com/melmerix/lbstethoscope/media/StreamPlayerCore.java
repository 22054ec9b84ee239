/*
 * Streams one cloud recording through the inherited player. startStreamingByOSS builds the object
 * key, asks the storage service for its URL and prepares asynchronously. Playback begins in the
 * prepared callback, which also starts the shared progress reports under the stream action.
 * Completion, an error or closeStreamPlayer release the player and broadcast finish or stop.
 */
package com.melmerix.lbstethoscope.media;

import android.media.MediaPlayer;
import android.os.Bundle;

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
public class StreamPlayerCore extends MediaPlayerCore {
	private static final String TAG = "StreamPlayerCore::";

	private NetListenHistory nlh;

	public StreamPlayerCore(NetListenHistory nlh) {
		super(AMediaToEventReceiver.MEDIA_STREAM_PLAY_PROGRESS);
		this.nlh = nlh;
	}

	public void startStreamingByOSS(int index) {
		// index is zero-based while files are numbered from 1: index 0 maps to "<fileGUID>/1.wav".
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
			// A failure before preparing, such as the URL lookup, also ends as a stop broadcast
			// because the player already exists.
			closeStreamPlayer();
		}
	}

	public void closeStreamPlayer() {
		// Does nothing once released, so a close after completion or error sends no second
		// broadcast.
		if (mMediaPlayer == null) {
			return;
		}
		Bundle _bundle = pathBundle();
		release();
		BroadcastManager.sendBroadcast(AMediaToEventReceiver.MEDIA_STREAM_PLAY_STOP, _bundle);
	}
}
