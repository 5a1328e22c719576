package com.galbedex.rcsdk.common.error;

/** Code 5: an operation is already running. */
public class BusyException extends SkyException {
    public BusyException() {
        super(5, "an operation is already running");
    }
}
