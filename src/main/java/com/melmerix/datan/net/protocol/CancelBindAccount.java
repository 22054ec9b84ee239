/*
 * Processes the JSON reply to an unbinding request. It holds the task and the request bytes.
 * response turns the parsed result into either callback(message) or onError, chosen in finally so
 * that every non-null stream produces exactly one notification and is then closed.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelBindAccount extends ResponseJson {

    private Task task = null;
    private byte[] requestBytes = null;

    public CancelBindAccount(Task task, byte[] requestBytes) {
        this.task = task;
        this.requestBytes = requestBytes;
    }

    @Override
    public void response(InputStream in) throws Exception {
        // When in is null, nothing is reported or closed.
        if (in != null) {
            boolean _succeed = false;
            RemoteJsonResultInfo _resultInfo = null;
            try {
                JSONObject _validJB = getJsonObjectFromIn(in);
                _resultInfo = readResultInfo(_validJB);
                // Example: code "0" with no cancel gives callback; code "0" while cancelling gives
                // onError(message).
                if (_resultInfo.validResultCode.equals("0")) {
                    if (this.task.ismTryCancel()) {
                        _succeed = false;
                    } else {
                        _succeed = true;
                    }
                } else {
                    _succeed = false;
                }
            } catch (JSONException jsonE) {
                // A JSON error raised before readResultInfo returns leaves _resultInfo null, which
                // selects the plain onError.
                _succeed = false;
            } catch (Exception e) {
                _succeed = false;
            } finally {
                // Which notification fires depends on _succeed and on whether any result was read,
                // not on which exception occurred.
                if (_succeed) {
                    this.task.callback(_resultInfo.validResultInfo);
                } else if (_resultInfo == null) {
                    // Nothing could be read: fail without a message, as a lost connection does.
                    this.task.onError();
                } else {
                    this.task.onError(_resultInfo.validResultInfo);
                }
                // The close follows the notification inside finally, so it happens on every path.
                closeInputStream(in);
            }
        }
    }

    @Override
    public byte[] toOutputBytes() {
        return requestBytes;
    }
}
