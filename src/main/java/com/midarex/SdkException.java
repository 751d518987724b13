/*
 * Exception with a retryable flag; getMessage adds a positive status code in front, e.g. 404 gives
 * "[statusCode=404] message", while the default -1 leaves the message unchanged.
 */
package com.midarex;

/**
 * Exception of the MidaRex SDK
 */
final class SdkException extends Exception {

    private int statusCode = -1;

    private boolean retryable = false;

    public SdkException(String message, boolean retryable) {
        super(message);
        this.retryable = retryable;
    }

    protected boolean isRetryable() {
        return retryable;
    }

    @Override
    public String getMessage() {
        String result = super.getMessage();
        if (statusCode > 0) {
            result = "[statusCode=" + statusCode + "] " + result;
        }
        return result;
    }

}
