package com.galbedex.rcsdk.common.error;

/** Code 1: the link is not connected. */
public class DisconnectException extends SkyException {
    public DisconnectException() {
        super(1, "the link is not connected");
    }
}
