/*
 * Turns an Alipay auth result map into two fields. resultStatus is copied as is. resultCode is cut
 * from the pair inside result that starts with "result_code=". A null map or a missing result
 * leaves the fields null.
 */
package com.zenrofen.carrental.aliapi;

import java.util.Map;

/**
 * The result map of an Alipay authorisation: resultStatus, and result_code read from the
 * "&"-joined key=value pairs of result. With removeBrackets the value's quotes or braces go.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // If several pairs start with result_code=, the last one wins; if none does, resultCode
        // stays null.
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length());
                if (removeBrackets) {
                    // The regex strips any leading run of quotes or "{" and any trailing run of
                    // quotes or "}", so a value written {"ok"} becomes ok.
                    resultCode = resultCode.replaceAll("^[\"{]+|[\"}]+$", "");
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
