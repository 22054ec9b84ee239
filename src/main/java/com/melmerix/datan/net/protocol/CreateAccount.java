/*
 * Handles a create-account reply. Besides the shared success rule of code "0" with no cancel, it
 * reads accountID and token from the reply's "data" object and saves them under the "phone_nb"
 * store before reporting success. Any missing field or parse error is caught and reported through
 * onError, and the stream is always closed once in is non-null.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccount extends ResponseJson {

    private Task task = null;
    private byte[] requestBytes = null;

    public CreateAccount(Task task, byte[] requestBytes) {
        this.task = task;
        this.requestBytes = requestBytes;
    }

    @Override
    public void response(InputStream in) throws Exception {
        if (in != null) {
            boolean _succeed = false;
            RemoteJsonResultInfo _resultInfo = null;
            try {
                JSONObject _validJB = getJsonObjectFromIn(in);
                _resultInfo = readResultInfo(_validJB);
                // Only code "0" reads the data object; other codes go straight to onError with
                // their message.
                if (_resultInfo.validResultCode.equals("0")) {

                    if (this.task.ismTryCancel()) {
                        _succeed = false;
                    } else {
                        // getJSONObject throws JSONException when "data" is absent, and that lands
                        // in onError with the message.
                        JSONObject _jo = _validJB.getJSONObject("data");
                        // A second cancel check after reading data means a cancel arriving between
                        // the checks skips both saves.
                        if (!this.task.ismTryCancel()) {
                            // The numeric ID is stored as text; for example 1024 becomes "1024".
                            String _accountID = String
                                    .valueOf(getJsonLong(_jo, "accountID"));
                            String _accountToken = getJsonString(_jo, "token");
                            // The ID is saved before the token, and _succeed becomes true only
                            // after both saves return.
                            SharedDB.saveStrDB("phone_nb",
                                    "AccountID", _accountID);
                            SharedDB.saveStrDB("phone_nb",
                                    "AccountToken",
                                    _accountToken);
                            _succeed = true;
                        }
                    }
                } else {
                    _succeed = false;
                }
            } catch (JSONException jsonE) {
                _succeed = false;
            } catch (Exception e) {
                _succeed = false;
            } finally {
                // On success the task receives only the message; the stored ID and token are read
                // from SharedDB, not passed.
                if (_succeed) {
                    this.task.callback(_resultInfo.validResultInfo);
                } else if (_resultInfo == null) {
                    this.task.onError();
                } else {
                    this.task.onError(_resultInfo.validResultInfo);
                }
                // The close runs last on every path that had a stream.
                closeInputStream(in);
            }
        }
    }

    @Override
    public byte[] toOutputBytes() {
        return requestBytes;
    }
}
