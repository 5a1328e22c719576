package com.galbedex.rcsdk.common.error;

/** Code 7: an argument is out of range or malformed. */
public class InvalidArgumentExecption extends SkyException {
    public InvalidArgumentExecption() {
        super(7, "invalid argument");
    }

    public InvalidArgumentExecption(String message) {
        super(7, message);
    }
}
