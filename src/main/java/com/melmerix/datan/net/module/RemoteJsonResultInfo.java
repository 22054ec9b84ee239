/*
 * Carries a result code and message from a server reply. The protocol handlers treat code "0" as
 * success and pass the message to their task.
 */
package com.melmerix.datan.net.module;

public class RemoteJsonResultInfo {

    public String validResultCode = null;
    public String validResultInfo = null;

    /**
     * Stores both strings as given, null included.
     */
    public RemoteJsonResultInfo(String validResultCode, String validResultInfo) {
        this.validResultCode = validResultCode;
        this.validResultInfo = validResultInfo;
    }

    /**
     * Leaves both fields null; the handlers call equals on the code, so it must be filled before
     * that check.
     */
    public RemoteJsonResultInfo() {
    }

    public String getValidResultCode() {
        return validResultCode;
    }

    public void setValidResultCode(String validResultCode) {
        this.validResultCode = validResultCode;
    }

    public String getValidResultInfo() {
        return validResultInfo;
    }

    public void setValidResultInfo(String validResultInfo) {
        this.validResultInfo = validResultInfo;
    }

}
