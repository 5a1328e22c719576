package com.galbedex.rcsdk.comm;

import com.galbedex.rcsdk.common.error.SkyException;

/** Events of one link: connected, failed to connect, disconnected, and each chunk read. */
public interface CommListener {
    void onConnectSuccess();

    void onConnectFail(SkyException error);

    void onDisconnect();

    void onReadData(byte[] data);
}
