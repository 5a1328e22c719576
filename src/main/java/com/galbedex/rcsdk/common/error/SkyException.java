/*
 * The base of the SDK's errors, carrying a numeric code that subclasses fix from 1 to 7.
 */
package com.galbedex.rcsdk.common.error;

/** Every failure the SDK reports. */
public class SkyException extends Exception {
    private final int code;

    public SkyException(int code, String message) {
        super(message);
        this.code = code;
    }

    public SkyException(int code, Throwable cause) {
        // Reuses the cause's message, which is null when the cause is null.
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
