/*
 * Chooses whether the app, the camera, or both handle photos and video.
 */
package com.galbedex.camerafpv.enums

enum class TakePhotoVideoMode {
    /**
     * 用app处理拍照和录像
     */
    APP,

    /**
     * 用相机处理拍照和录像
     */
    CAMERA,

    /**
     * 用app处理拍照，用相机处理录像
     */
    APP_AND_CAMERA
}
