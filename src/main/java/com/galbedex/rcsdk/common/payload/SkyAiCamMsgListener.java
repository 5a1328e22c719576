/*
 * Receives the AI camera's reports. C12AI calls only onSkyAiCamTarget, and always from a task
 * posted to TaskExecutor.
 */
package com.galbedex.rcsdk.common.payload;

/** Reports the AI camera pushes: the tracked target, several detected targets, landing marks. */
public interface SkyAiCamMsgListener {
    /**
     * C12AI fills the arguments in order from the AT+TRACK options s, t, q, a-d, r-p-y, e-h and l,
     * passing 0 for any that are missing.
     */
    void onSkyAiCamTarget(TrackStatus flag, VideoStreamType videoType, int qua, int x0, int y0, int x1, int y1,
                          int gimbalRow, int gimbalPitch, int gimbalYaw, int rawX0, int rawY0, int rawX1, int rawY1,
                          int telemeter);

    void onSkyAiCamMultiTarget(int devid, VideoStreamType videoType, int num, AITarget[] target);

    void onSkyAiCamPreciseLanding(int dataCmd, int num, int area1_x, int area1_y, int yaw1, int area2_x, int area2_y,
                                  int yaw2, int area3_x, int area3_y, int yaw3, int area4_x, int area4_y, int yaw4);
}
