/*
 * Holds an error code and its message as public strings, both null until assigned.
 */
package com.melmerix.datan.net.module;

public class RemoteErrorInfo {

    public String validErrorCode = null;
    public String validErrorInfo = null;

    public RemoteErrorInfo() {
    }

}
