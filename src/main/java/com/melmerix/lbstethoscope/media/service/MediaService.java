/*
 * Android service that owns the app's media engines: a stream player, a local file player, a
 * recorder and a socket server. onCreate registers a ControlMediaReceiver for the eight control
 * actions, and those broadcasts then drive the start and stop methods here. Each start method
 * creates or replaces one engine field and each stop method releases it and sets it to null, so
 * the getters return null while that engine is stopped. The service cannot be bound, only started.
 */
package com.melmerix.lbstethoscope.media.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.melmerix.common.JLog;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.media.MediaPlayerCore;
import com.melmerix.lbstethoscope.media.RecordCore;
import com.melmerix.lbstethoscope.media.StreamPlayerCore;
import com.melmerix.lbstethoscope.media.receiver.ControlMediaReceiver;
import com.pelrelix.respiratorysensor.SocketServer;

public class MediaService extends Service {
    private static final String TAG = "MediaService::";

    private BroadcastReceiver mControlMediaReceiver = null;
    private StreamPlayerCore mStreamPlayerCore = null;
    private MediaPlayerCore mMediaPlayerCore = null;
    private RecordCore mRecordCore = null;
    private SocketServer mSocketServer = null;

    @Override
    public void onCreate() {

        super.onCreate();
        JLog.i(TAG + "onCreate");

        // 注册监听事件
        IntentFilter filter = new IntentFilter();
        filter.addAction(ControlMediaReceiver.CONTROL_MEDIA_START_BT_STREAM_PLAY);
        filter.addAction(ControlMediaReceiver.CONTROL_MEDIA_STOP_BT_STREAM_PLAY);
        filter.addAction(ControlMediaReceiver.CONTROL_MEDIA_START_STREAM_PLAY);
        filter.addAction(ControlMediaReceiver.CONTROL_MEDIA_STOP_STREAM_PLAY);
        filter.addAction(ControlMediaReceiver.CONTROL_MEDIA_START_RECORD);
        filter.addAction(ControlMediaReceiver.CONTROL_MEDIA_STOP_RECORD);
        filter.addAction(ControlMediaReceiver.CONTROL_MEDIA_START_LOCAL_PLAY);
        filter.addAction(ControlMediaReceiver.CONTROL_MEDIA_STOP_LOCAL_PLAY);
        // The null check keeps one registration per service instance.
        if (mControlMediaReceiver == null) {
            mControlMediaReceiver = new ControlMediaReceiver(this);
            // From API 33 a runtime receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mControlMediaReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Below API 33 the flag does not exist; a permission that only this app holds keeps
                // other apps from sending the control actions.
                registerReceiver(mControlMediaReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JLog.i(TAG + "onStartCommand startId=" + startId);
        init();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on every onStartCommand but has an empty body, so starting the service again changes
     * nothing.
     */
    private void init() {
    }

    @Override
    public void onDestroy() {
        JLog.i(TAG + "onDestroy");
        // Clearing the field after unregistering keeps a second onDestroy from unregistering
        // twice, which Android rejects with IllegalArgumentException.
        if (mControlMediaReceiver != null) {
            unregisterReceiver(mControlMediaReceiver);
            mControlMediaReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }

    //return StreamPlayerCore
    public StreamPlayerCore getStreamMediaPlayerCore() {
        return mStreamPlayerCore;
    }

    //start stream play
    public void startStreamPlay(NetListenHistory llh, int index) {

        // An index of -1 is the receiver's default when the extra is missing.
        if (llh == null ||index == -1) {
            return;
        }
        // The previous stream player is closed before it is replaced, so at most one stream plays
        // at a time.
        if (mStreamPlayerCore != null) {
            mStreamPlayerCore.closeStreamPlayer();
        }
        mStreamPlayerCore = new StreamPlayerCore(llh);
        mStreamPlayerCore.startStreamingByOSS(index);
    }

    //stop stream play
    public void stopStreamPlay() {
        if (mStreamPlayerCore != null) {
            mStreamPlayerCore.closeStreamPlayer();
            mStreamPlayerCore = null;
        }
    }

    // return MediaPlayerCore
    public MediaPlayerCore getMediaPlayerCore() {
        return mMediaPlayerCore;
    }

    //start play
    public void startPlay(String path) {

        if (TextUtils.isEmpty(path)) {
            return;
        }
        // An existing player is reused; stop() ends its current playback first, and play() runs
        // only when createMediaPlayer reports success for the new path.
        if (mMediaPlayerCore == null) {
            mMediaPlayerCore = new MediaPlayerCore();
        }
        if (mMediaPlayerCore != null) {
            mMediaPlayerCore.stop();
            if (mMediaPlayerCore.createMediaPlayer(path)) {
                mMediaPlayerCore.play();
            }
        }
    }

    //stop play
    public void stopPlay() {
        if (mMediaPlayerCore != null) {
            mMediaPlayerCore.stop();
            mMediaPlayerCore = null;
        }
    }

    //return RecordCore
    public RecordCore getRecordCore() {
        return mRecordCore;
    }

    //start record
    public void startRecord() {

        // A second start while a recorder exists does nothing, so recording is not restarted.
        if (mRecordCore == null) {
            mRecordCore = new RecordCore();
            mRecordCore.startRecord();
        }
    }

    //stop record
    public void stopRecord(final String date, final int state, final int index) {

        // With no active recorder a fresh one is created, so the date, index and stopRecord(state)
        // calls still run; the field is then cleared and the next startRecord builds a new
        // recorder.
        if (mRecordCore == null) {
            mRecordCore = new RecordCore();
        }

        if (mRecordCore != null) {
            mRecordCore.setDate(date);
            mRecordCore.setIndex(index);
            mRecordCore.stopRecord(state);
            mRecordCore = null;
        }
    }

    public void startSocketServer() {
        // a server whose socket ended (link lost, connect failed) has finished and is replaced
        if (mSocketServer == null || !mSocketServer.isAlive()) {
            mSocketServer = new SocketServer(this);
            mSocketServer.start();
        }
    }

    public void stopSocketServer() {
        if (mSocketServer != null) {
            // After stopRun the reference is dropped, so the next startSocketServer always builds
            // a new server.
            mSocketServer.stopRun();
            mSocketServer = null;
        }
    }
}
