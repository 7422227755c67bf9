package com.zenrofen.carrental.aliapi;

import java.util.Map;

/**
 * The result map of PayTask.payV2: resultStatus "9000" is a payment made; result is the
 * provider's reply text.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
