/*
 * Turns control broadcasts into calls on a MediaService, which registers this receiver for the
 * eight actions below and passes itself in. Each intent's action selects one branch, and that
 * branch reads its arguments from the intent extras before calling the matching start or stop
 * method. An action matching none of the eight has no effect.
 */
package com.melmerix.lbstethoscope.media.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melmerix.common.JLog;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.media.service.MediaService;

public class ControlMediaReceiver extends BroadcastReceiver {
    /**
     * These eight actions are also listed in the IntentFilter that MediaService builds, so a new
     * action must be added in both places.
     */
    public static final String CONTROL_MEDIA_START_RECORD =
            "com.melmerix.lbstethoscope.media.receiver." +
            "ControlMediaReceiver.control_media_start_record";
    public static final String CONTROL_MEDIA_STOP_RECORD =
            "com.melmerix.lbstethoscope.media.receiver." +
            "ControlMediaReceiver.control_media_stop_record";
    public static final String CONTROL_MEDIA_START_LOCAL_PLAY =
            "com.melmerix.lbstethoscope.media.receiver." +
            "ControlMediaReceiver.control_media_start_local_play";
    public static final String CONTROL_MEDIA_STOP_LOCAL_PLAY =
            "com.melmerix.lbstethoscope.media.receiver." +
            "ControlMediaReceiver.control_media_stop_local_play";
    public static final String CONTROL_MEDIA_START_BT_STREAM_PLAY =
            "com.melmerix.lbstethoscope.media.receiver." +
            "ControlMediaReceiver.control_media_start_bt_stream_play";
    public static final String CONTROL_MEDIA_STOP_BT_STREAM_PLAY =
            "com.melmerix.lbstethoscope.media.receiver." +
            "ControlMediaReceiver.control_media_stop_bt_stream_play";
    public static final String CONTROL_MEDIA_START_STREAM_PLAY =
            "com.melmerix.lbstethoscope.media.receiver." +
            "ControlMediaReceiver.control_media_start_stream_play";
    public static final String CONTROL_MEDIA_STOP_STREAM_PLAY =
            "com.melmerix.lbstethoscope.media.receiver." +
            "ControlMediaReceiver.control_media_stop_stream_play";

    /**
     * Set once by the constructor; every branch calls it, so it must not be null.
     */
    MediaService mMediaService = null;

    public ControlMediaReceiver(MediaService service) {
        mMediaService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the start-stream, stop-record and start-local-play branches read this bundle, so
        // senders of those three actions must attach extras.
        Bundle _bundle = intent.getExtras();

        if (CONTROL_MEDIA_START_BT_STREAM_PLAY.equals(action)) {
            // Debug log only; the call below does the work.
            JLog.i("zjtest ooooo");
            mMediaService.startSocketServer();
        } else if (CONTROL_MEDIA_STOP_BT_STREAM_PLAY.equals(action)) {
            mMediaService.stopSocketServer();
        } else if (CONTROL_MEDIA_START_STREAM_PLAY.equals(action)) {
            // The extras keys are "NetListenHistory" and "index"; a missing index gives -1, which
            // startStreamPlay treats as a request to do nothing.
            NetListenHistory _nlh = (NetListenHistory)_bundle.getSerializable("NetListenHistory");
            int _index = _bundle.getInt("index", -1);
            mMediaService.startStreamPlay(_nlh, _index);
        } else if (CONTROL_MEDIA_STOP_STREAM_PLAY.equals(action)) {
            mMediaService.stopStreamPlay();
        } else if (CONTROL_MEDIA_START_RECORD.equals(action)) {
            mMediaService.startRecord();
        } else if (CONTROL_MEDIA_STOP_RECORD.equals(action)) {
            // Defaults when keys are missing: state 0, index -1, date null; all three go unchanged
            // to stopRecord.
            int _state = _bundle.getInt("state", 0);
            int _index = _bundle.getInt("index", -1);
            String _date = _bundle.getString("date");
            mMediaService.stopRecord(_date, _state, _index);
        } else if (CONTROL_MEDIA_START_LOCAL_PLAY.equals(action)) {
            // The path travels under the "url" key; a missing or empty value makes startPlay
            // return without touching the player.
            String _path = _bundle.getString("url");
            mMediaService.startPlay(_path);
        } else if (CONTROL_MEDIA_STOP_LOCAL_PLAY.equals(action)) {
            mMediaService.stopPlay();
        }
    }
}
