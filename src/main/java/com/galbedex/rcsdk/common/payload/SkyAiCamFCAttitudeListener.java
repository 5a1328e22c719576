package com.galbedex.rcsdk.common.payload;

/** The flight controller's attitude as the AI camera reads it from its serial port. */
public interface SkyAiCamFCAttitudeListener {
    void onSkyAiCamFCAttitude(int row, int pitch, int yaw, int reserved);
}
