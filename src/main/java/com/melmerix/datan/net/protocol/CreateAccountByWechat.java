/*
 * Handles a create-account reply for a WeChat login. On code "0" with no cancel it reads
 * accountID, wechatID and token from "data" and stores all three under "phone_nb". It then reports
 * success with both the message and the WeChat ID. Failures pass the whole result object to
 * onError. The stream is closed in all cases where in is non-null.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountByWechat extends ResponseJson {

    private Task task = null;
    private byte[] requestBytes = null;

    public CreateAccountByWechat(Task task, byte[] requestBytes) {
        this.task = task;
        this.requestBytes = requestBytes;
    }

    @Override
    public void response(InputStream in) throws Exception {
        if (in != null) {
            boolean _succeed = false;
            // Declared outside try so the finally block can pass the WeChat ID to callback.
            String _wechatID = null;
            RemoteJsonResultInfo _resultInfo = null;
            try {
                JSONObject _validJB = getJsonObjectFromIn(in);
                _resultInfo = readResultInfo(_validJB);
                // Any code other than "0" skips the data object and reports failure.
                if (_resultInfo.validResultCode.equals("0")) {

                    if (this.task.ismTryCancel()) {
                        _succeed = false;
                    } else {
                        // A missing "data" object throws JSONException, which is caught as a
                        // failure.
                        JSONObject _jo = _validJB.getJSONObject("data");
                        // The cancel is checked again after reading data, so a late cancel
                        // prevents every save.
                        if (!this.task.ismTryCancel()) {
                            String _accountID = String
                                    .valueOf(getJsonLong(_jo, "accountID"));
                            _wechatID = getJsonString(_jo, "wechatID");
                            String _accountToken = getJsonString(_jo,
                                    "token");
                            // The three values are saved in the order ID, WeChat ID, token, and
                            // success is set only after the last save.
                            SharedDB.saveStrDB("phone_nb",
                                    "AccountID", _accountID);
                            SharedDB.saveStrDB("phone_nb",
                                    "WechatID", _wechatID);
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
                if (_succeed) {
                    // Unlike the plain create-account handler, this one also hands the WeChat ID
                    // to the task.
                    this.task.callback(_resultInfo.validResultInfo, _wechatID);
                } else {
                    // Every failure takes this single branch, and the argument is the result
                    // object itself, null when nothing was parsed.
                    this.task.onError(_resultInfo);
                }
                // The stream is closed after reporting, whatever the outcome.
                closeInputStream(in);
            }
        }
    }

    @Override
    public byte[] toOutputBytes() {
        return requestBytes;
    }
}
