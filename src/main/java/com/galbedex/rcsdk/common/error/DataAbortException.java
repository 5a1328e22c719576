package com.galbedex.rcsdk.common.error;

/** Code 4: the reply could not be read. */
public class DataAbortException extends SkyException {
    public DataAbortException() {
        super(4, "the reply could not be read");
    }
}
