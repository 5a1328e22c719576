package com.galbedex.rcsdk.common.error;

/** Code 3: the device refused the command. */
public class ErrorException extends SkyException {
    public ErrorException() {
        super(3, "the device refused the command");
    }

    public ErrorException(Exception cause) {
        super(3, cause);
    }
}
