package com.galbedex.rcsdk.common.error;

/** Code 2: no reply came in time. */
public class TimeoutException extends SkyException {
    public TimeoutException() {
        super(2, "no reply came in time");
    }
}
