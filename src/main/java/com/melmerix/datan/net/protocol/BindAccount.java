/*
 * Handles an account-binding reply. The request bytes pass through unchanged to toOutputBytes.
 * response reports to the task exactly once: callback with the server message when the code is "0"
 * and the task is not cancelling, otherwise onError. In both cases it closes the stream.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccount extends ResponseJson {

    private Task task = null;
    private byte[] requestBytes = null;

    public BindAccount(Task task, byte[] requestBytes) {
        this.task = task;
        this.requestBytes = requestBytes;
    }

    @Override
    public void response(InputStream in) throws Exception {
        // A null stream is ignored, so the task hears nothing at all.
        if (in != null) {
            boolean _succeed = false;
            RemoteJsonResultInfo _resultInfo = null;
            try {
                JSONObject _validJB = getJsonObjectFromIn(in);
                _resultInfo = readResultInfo(_validJB);
                // Codes are compared as strings, so a reply whose code reads "00" counts as a
                // failure.
                if (_resultInfo.validResultCode.equals("0")) {

                    // The cancel flag is checked after parsing, so a cancel during the read still
                    // suppresses the callback.
                    if (this.task.ismTryCancel()) {
                        _succeed = false;
                    } else {
                        _succeed = true;
                    }
                } else {
                    _succeed = false;
                }
            } catch (JSONException jsonE) {
                // Both catches only mark failure, and the finally block decides which notification
                // to send.
                _succeed = false;
            } catch (Exception e) {
                _succeed = false;
            } finally {
                // When _succeed is true, _resultInfo is non-null, because success is only set
                // after it has been read.
                if (_succeed) {
                    this.task.callback(_resultInfo.validResultInfo);
                } else if (_resultInfo == null) {
                    // Nothing could be read: fail without a message, as a lost connection does.
                    this.task.onError();
                } else {
                    this.task.onError(_resultInfo.validResultInfo);
                }
                // The close runs in finally, after whichever notification was sent.
                closeInputStream(in);
            }
        }
    }

    @Override
    public byte[] toOutputBytes() {
        return requestBytes;
    }
}
