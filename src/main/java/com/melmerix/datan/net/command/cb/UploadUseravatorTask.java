/*
 * Builds an upload task in two steps. init wraps the URL and image bytes in a NetRequest with a
 * CBUploadUseravator handler, and the constructor then registers that request with the base class
 * and sets the transport flags.
 */
package com.melmerix.datan.net.command.cb;

import android.content.Context;

import com.melmerix.datan.net.HttpConnector;
import com.melmerix.datan.net.protocol.cb.CBUploadUseravator;
import com.melmerix.datan.toolkit.internet.InternetTask;
import com.melmerix.datan.toolkit.internet.NetRequest;

/**
 * Sends image bytes to the given URL via CBUploadUseravator.
 */
public class UploadUseravatorTask extends InternetTask {

    private NetRequest request = null;

    public UploadUseravatorTask(Context context,
                                String url, boolean ishead, byte[] img) {
        // Runs first so that the request field is non-null when setNetRequest reads it.
        init(url, ishead, img);
        super.setNetRequest(context, request, null);
        super.setSocketOrHttp((byte) 1);
        super.setHttpType((byte) 0);
        // setFile is called through the class name, so it is static and whatever it sets is not
        // held by this task instance.
        HttpConnector.setFile(true);
    }

    /**
     * ishead is accepted here but not read, so only the URL and image reach the handler.
     */
    private void init(String url, boolean ishead, byte[] img) {
        this.request = new NetRequest(url,
                new CBUploadUseravator(this, img));
    }

}
