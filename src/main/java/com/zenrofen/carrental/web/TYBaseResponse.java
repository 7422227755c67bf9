/*
 * The result code and message shared by every TY reply; subclasses add their payload, so one parse
 * yields both. The codes are strings, so compare them as text, not numbers.
 */
package com.zenrofen.carrental.web;

import java.io.Serializable;

/**
 * resultCode "0" is success and "3" a login that has expired; resultMsg is the server's text.
 */
public class TYBaseResponse implements Serializable {
    private String resultCode;
    private String resultMsg;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
