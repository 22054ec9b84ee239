/*
 * Parses the reply to a record-creation request into a NetListenHistory. On code "0" with no
 * cancel, it reads the "data" object and converts the creation timestamp to a date string. It
 * combines the reply's fields with the locally stored role ID and reports the history and message
 * through callback. Other outcomes call onError and then close the stream.
 */
package com.melmerix.datan.net.protocol;

import com.melmerix.common.LBStringUtils;
import com.melmerix.datan.net.module.RemoteJsonResultInfo;
import com.melmerix.datan.net.protocol.root.ResponseJson;
import com.melmerix.datan.toolkit.task.Task;
import com.melmerix.entity.NetListenHistory;
import com.melmerix.lbstethoscope.util.record.SharedDB;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRecord extends ResponseJson {

    private Task task = null;
    private byte[] requestBytes = null;

    public CreateRecord(Task task, byte[] requestBytes) {
        this.task = task;
        this.requestBytes = requestBytes;
    }

    @Override
    public void response(InputStream in) throws Exception {
        if (in != null) {
            boolean _succeed = false;
            RemoteJsonResultInfo _resultInfo = null;
            // Declared outside try so that finally can hand the built record to callback.
            NetListenHistory _netHistory = null;
            try {
                JSONObject _validJB = getJsonObjectFromIn(in);
                _resultInfo = readResultInfo(_validJB);
                // There is no else here; for a non-"0" code, _succeed keeps its initial false and
                // the message goes to onError.
                if (_resultInfo.validResultCode.equals("0")) {

                    // A cancel before the data is read ends in onError with the server message.
                    if (this.task.ismTryCancel()) {
                        _succeed = false;
                    } else {
                        JSONObject _jo = _validJB.getJSONObject("data");
                        // The cancel flag is checked again after fetching "data", so a late cancel
                        // stops the record from being built.
                        if (!this.task.ismTryCancel()) {

                            // The timestamp is read as a long and formatted by longConvertDate2
                            // before it reaches the constructor.
                            long _longDate = getJsonLong(_jo, "recordCreateDate");
                            String _date = LBStringUtils
                                    .longConvertDate2(_longDate);

                            // The role ID comes from SharedDB key "RoleID" in "phone_nb",
                            // defaulting to "" when nothing is stored. The reply supplies six
                            // score/type pairs, indexed 0 to 5.
                            _netHistory = new NetListenHistory(
                                    getJsonInt(_jo, "recordID"),
                                    SharedDB.loadStrFromDB("phone_nb", "RoleID", ""),
                                    getJsonString(_jo, "fileGUID"),
                                    getJsonString(_jo, "result"),
                                    getJsonInt(_jo, "status"),
                                    _date,
                                    getJsonInt(_jo, "score0"),
                                    getJsonInt(_jo, "type0"),
                                    getJsonInt(_jo, "score1"),
                                    getJsonInt(_jo, "type1"),
                                    getJsonInt(_jo, "score2"),
                                    getJsonInt(_jo, "type2"),
                                    getJsonInt(_jo, "score3"),
                                    getJsonInt(_jo, "type3"),
                                    getJsonInt(_jo, "score4"),
                                    getJsonInt(_jo, "type4"),
                                    getJsonInt(_jo, "score5"),
                                    getJsonInt(_jo, "type5"));

                            // Set only after every field has been read, so a missing key fails the
                            // whole record rather than producing a partial one.
                            _succeed = true;
                        }
                    }
                }
            } catch (JSONException jsonE) {
                // A JSON error here can come from either the stream parse or a missing data field.
                // In the second case _resultInfo is already set, so onError still gets the
                // message.
                _succeed = false;
            } catch (Exception e) {
                _succeed = false;
            } finally {
                if (_succeed) {
                    // The built history comes first and the message second, unlike the
                    // message-only callbacks of the account handlers.
                    this.task.callback(_netHistory, _resultInfo.validResultInfo);
                } else if (_resultInfo == null) {
                    // Nothing could be read: fail without a message, as a lost connection does.
                    this.task.onError();
                } else {
                    this.task.onError(_resultInfo.validResultInfo);
                }
                // The close runs after notification on every path with a stream.
                closeInputStream(in);
            }
        }
    }

    @Override
    public byte[] toOutputBytes() {
        return requestBytes;
    }
}
