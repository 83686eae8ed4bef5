// Stand-in for the speech SDK's SpeechError (the real SDK is not served by any registry); see README.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + "（错误码：" + errorCode + "）" : getMessage();
    }
}
