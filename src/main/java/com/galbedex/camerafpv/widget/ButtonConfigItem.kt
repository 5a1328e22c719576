/*
 * Pairs a 0-based button channel with an action code, where -1 in either field means unset. The
 * companion holds the codes that the adapter maps to menu entries and labels.
 */
package com.galbedex.camerafpv.widget

data class ButtonConfigItem(var button: Int, var action: Int){
    companion object{
        val ACTION_GIMBAL_YAW = 1
        val ACTION_GIMBAL_PITCH = 2
        val ACTION_GIMBAL_TOP = 3
        val ACTION_GIMBAL_MID = 4
        val ACTION_GIMBAL_DOWN = 5
        val ACTION_CAMERA_TAKE_PICTURE = 6
        val ACTION_CAMERA_RECORDVIDEO = 7
        val ACTION_LED_ON_OR_OFF = 8
        val ACTION_GIMBAL_YAW_REVERSE = 9
        val ACTION_GIMBAL_PITCH_REVERSE = 10
        /**
         * These two codes sit apart from the 1 to 10 run, at 19 and 18.
         */
        val ACTION_GIMBAL_DOWN_MID = 19
        val ACTION_GIMBAL_DOWN_MIDTOP = 18
    }

}
