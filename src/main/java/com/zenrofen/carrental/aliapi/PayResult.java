/*
 * Copies resultStatus and memo out of the payV2 result map. Both stay null when the map is null or
 * lacks the key, and a null status never equals "9000".
 */
package com.zenrofen.carrental.aliapi;

import java.util.Map;

/**
 * The result map of PayTask.payV2: resultStatus "9000" is a payment made; memo is its message.
 */
public class PayResult {
    private String resultStatus;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            memo = rawResult.get("memo");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
