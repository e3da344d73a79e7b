/*
 * Stand-in for the iFlytek speech SDK (no registry serves it): one result as JSON text
 * ({"sn":n,"ls":last,"ws":[{"cw":[{"w":word}]}...]}).
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }

    @Override
    public String toString() {
        return resultString;
    }
}
