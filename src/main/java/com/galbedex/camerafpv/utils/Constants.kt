/*
 * Holds shared string constants. Most are keys for stored settings; the rest are default video
 * stream paths, a default video IP and a service host. Code that reads these keys builds on the
 * exact values shown. Changing a key's value therefore leaves settings already stored under the
 * old value unreachable by the new name.
 */
package com.galbedex.camerafpv.utils

object Constants {
    const val API_HOST = "http://www.update-host.example/"

    /*sp存储*/
    const val C10_PATH_KEY = "C10_PATH"
    const val C20_PATH_KEY = "C20_PATH"
    const val C11_PATH_KEY = "C11_PATH"
    /**
     * The C01, C11 and generic defaults are the same string; the _1 and _2 variants differ in
     * stream index, and _2 also in port.
     */
    const val DEFAULT_VIDEO_PATH_C01: String = "rtsp://192.168.144.108:554/stream=0"
    const val DEFAULT_VIDEO_PATH_C11: String = "rtsp://192.168.144.108:554/stream=0"
    const val SP_SHOWSIGHTVIEW: String = "SP_SHOWSIGHTVIEW" // 是否显示瞄准线
    const val SP_SHOW_GUIDE_VIEW: String = "SP_SHOW_GUIDE_VIEW" // 是否显示导航线
    const val VIDEO_PATH: String = "VIDEO_PATH" // 视频流链接
    const val VIDEO_IP: String = "VIDEO_IP" // 视频IP地址
    const val DEFAULT_VIDEO_IP: String = "192.168.144.108"
    const val DEFAULT_VIDEO_PATH: String = "rtsp://192.168.144.108:554/stream=0"
    const val DEFAULT_VIDEO_PATH_1: String = "rtsp://192.168.144.108:554/stream=1"
    const val DEFAULT_VIDEO_PATH_2: String = "rtsp://192.168.144.108:555/stream=2"
    const val BUTTON_CONFIG_JSON_KEY: String = "BUTTON_CONFIG_JSON"
    const val MAGONG_VALUE: String = "MAGONG_VALUE"
    const val IMAGE_SWITCH: String = "IMAGE_SWITCH"
    const val MEDIA_CODEC: String = "MEDIA_CODEC"
    const val VIDEO_GATEWAY: String = "VIDEO_GATEWAY"
    const val VIDEO_SWITCH: String = "VIDEO_SWITCH"
    const val SPEED_GEAR: String = "SPEED_GEAR"
    const val SHOW_VERSION: String = "SHOW_VERSION"
    const val EPTZ_PATH_KEY: String = "EPTZ_PATH"
    /**
     * Each model has one key for the left path and one for the right, with stored names ending in
     * 1 and 2, so the two sides are saved separately.
     */
    const val C12_LEFT_PATH_KEY: String = "C12_PATH1"
    const val C12_RIGHT_PATH_KEY: String = "C12_PATH2"
    const val C13_LEFT_PATH_KEY: String = "C13_PATH1"
    const val C13_RIGHT_PATH_KEY: String = "C13_PATH2"
    const val C14_LEFT_PATH_KEY: String = "C14_PATH1"
    const val C14_RIGHT_PATH_KEY: String = "C14_PATH2"
    const val DEFAULT_C20_VIDEO_PATH: String = "rtsp://192.168.144.108:554/main"
    const val SHOW_OSD: String = "SHOW_OSD"

    const val RTSP_TCP: String = "RTSP_TCP"

    const val C20_SPEED_MODE: String = "C20_SPEED_MODE"

    /**
     * Each pan-tilt control source has its own key, so each on/off state is stored independently
     * of the others.
     */
    const val ENABLE_JOYSTICK_PAN_TILT: String = "ENABLE_JOYSTICK_PAN_TILT"
    const val ENABLE_GESTURE_PAN_TILT: String = "ENABLE_GESTURE_PAN_TILT"
    const val ENABLE_REMOTE_CONTROL_PAN_TILT: String = "ENABLE_REMOTE_CONTROL_PAN_TILT"
    const val ENABLE_TRACKER_PAN_TILT: String = "ENABLE_TRACKER_PAN_TILT"
    const val ENABLE_AI_GIMBAL_TRACKER: String = "ENABLE_AI_GIMBAL_TRACKER"

    const val SPEED_MODE: String = "SPEED_MODE"

    /**
     * Any reference to this key produces a deprecation warning that points to custom channels
     * instead.
     */
    @Deprecated("使用自定义通道代替")
    const val REMOTE_CONTROL_PAN_TILT_LEFT_YAW: String = "REMOTE_CONTROL_PAN_TILT_LEFT_YAW"
}
