package com.galbedex.rcsdk.common.error;

/** Code 6: not supported by this device. */
public class NotSupportedException extends SkyException {
    public NotSupportedException() {
        super(6, "not supported by this device");
    }
}
