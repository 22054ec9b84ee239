/*
 * Base for broadcast receivers that turn media events into callbacks, holding the action strings
 * for those events and an optional object of type T. Subclasses provide onReceive; this class only
 * fixes the action names and stores the object passed to its constructor.
 */
package com.melmerix.lbstethoscope.media.receiver;

import android.content.BroadcastReceiver;

public abstract class AMediaToEventReceiver<T> extends BroadcastReceiver {

    /**
     * Each constant is an intent action name built from this package name plus a suffix, so
     * senders and receivers must use these exact strings for a filter to match.
     */
    public static final String MEDIA_STREAM_PLAY_START =
            "com.melmerix.lbstethoscope.media.receiver.media_stream_play_start";
    public static final String MEDIA_STREAM_PLAY_STOP =
            "com.melmerix.lbstethoscope.media.receiver.media_stream_play_stop";
    public static final String MEDIA_STREAM_PLAY_FINISH =
            "com.melmerix.lbstethoscope.media.receiver.media_stream_play_finish";
    public static final String MEDIA_BT_PLAY_START =
            "com.melmerix.lbstethoscope.media.receiver.media_bt_play_start";
    public static final String MEDIA_BT_PLAY_STOP =
            "com.melmerix.lbstethoscope.media.receiver.media_bt_play_stop";
    public static final String MEDIA_LOCAL_PLAY_START =
            "com.melmerix.lbstethoscope.media.receiver.media_local_play_start";
    public static final String MEDIA_LOCAL_PLAY_STOP =
            "com.melmerix.lbstethoscope.media.receiver.media_local_play_stop";
    public static final String MEDIA_LOCAL_PLAY_FINISH =
            "com.melmerix.lbstethoscope.media.receiver.media_local_play_finish";
    public static final String MEDIA_LOCAL_PLAY_PROGRESS =
            "com.melmerix.lbstethoscope.media.receiver.media_local_play_progress";
    public static final String MEDIA_STREAM_PLAY_PROGRESS =
            "com.melmerix.lbstethoscope.media.receiver.media_stream_play_progress";
    public static final String MEDIA_RECORD_FINISH =
            "com.melmerix.lbstethoscope.media.receiver.media_record_finish";
    public static final String MEDIA_RECORD_CRASH =
            "com.melmerix.lbstethoscope.media.receiver.media_record_crash";
    public static final String MEDIA_RECORD_OVER =
            "com.melmerix.lbstethoscope.media.receiver.media_record_over";

    /**
     * Stays null when the no-argument constructor is used; only the one-argument constructor sets
     * it.
     */
    private T obj = null;

    /**
     * A public no-argument constructor is what the system calls when it creates a receiver itself
     * rather than through code.
     */
    public AMediaToEventReceiver() {
    }

    public AMediaToEventReceiver(T obj) {
        this.obj = obj;
    }

}
