/*
 * Converts remote-controller button mappings between the SDK's ButtonConfig form and the UI's
 * ButtonConfigItem form, and stores them in shared preferences as JSON. Saving turns each
 * ButtonConfig into an item and keeps only the button number and the item's integer action.
 * Loading reads those pairs back through toButtonConfig, which rebuilds the SDK action and derives
 * the handle mode again. The item form folds several SDK actions into one code and drops the mode,
 * so saving and then loading can change a mapping. When nothing usable is stored, the SDK defaults
 * come back, with one extra entry on H12Pro devices.
 */
package com.galbedex.camerafpv.helper

import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.camerafpv.widget.ButtonConfigItem
import com.galbedex.rcsdk.RCSDKManager
import com.galbedex.rcsdk.common.DeviceType
import com.galbedex.rcsdk.common.button.ButtonAction
import com.galbedex.rcsdk.common.button.ButtonConfig
import com.galbedex.rcsdk.common.button.ButtonHelper
import com.galbedex.rcsdk.common.button.HandleButtonMode
import org.json.JSONArray
import org.json.JSONObject

object ButtonConfigHelper {

    /**
     * Builds the defaults from ButtonHelper. On an H12Pro it appends button 8 bound to GIMBAL_MID
     * in CHANGE mode, and both branches return a new ArrayList.
     */
    private fun createDefaultConfig(): ArrayList<ButtonConfig>{
        val buttonConfigDefaultArrayList =  if (RCSDKManager.deviceType == DeviceType.H12Pro) {
            ButtonHelper.createDefaultConfig().apply { add(ButtonConfig(8, ButtonAction.GIMBAL_MID, HandleButtonMode.CHANGE)) }
                .let { ArrayList(it) }
        }else{
            ArrayList(ButtonHelper.createDefaultConfig())
        }
        return buttonConfigDefaultArrayList
    }

    fun setButtonConfigs(value: ArrayList<ButtonConfig>){
        val array = JSONArray()
        // Only the button number and the UI action code are written, not the handle mode. An
        // action with no UI code is stored as -1, which loads back as CUSTOM_0. For example,
        // GIMBAL_YAW_LOCK is saved as ACTION_GIMBAL_YAW and loads back as GIMBAL_YAW in ALWAYS
        // mode.
        value.forEach {
            val jsonObject = JSONObject()
            jsonObject.put("button", it.button)
            jsonObject.put("action", toButtonConfigItem(it).action)
            array.put(jsonObject)
        }
        // Replaces the whole stored list under BUTTON_CONFIG_JSON. An empty input saves "[]",
        // which getButtonConfigs reads as having no entries, so it returns the defaults.
        SPUtil.setData(LibKit.context, "BUTTON_CONFIG_JSON", array.toString())
    }

    /**
     * Falls back to the defaults when reading or parsing throws, or when no entry has both
     * "button" and "action". Entries missing either key are skipped.
     */
    // Also read as a property.
    @get:JvmName("buttonConfigsValue")
    val buttonConfigs: ArrayList<ButtonConfig>
        get() = getButtonConfigs()

    /**
     * A stored value that getInt cannot turn into an int makes the whole read fall back to the
     * defaults, instead of skipping only that entry.
     */
    fun getButtonConfigs(): ArrayList<ButtonConfig>{
        try {
            var buttonConfigArrayList: ArrayList<ButtonConfig> = ArrayList()
            val jsonString = SPUtil.getData(LibKit.context, "BUTTON_CONFIG_JSON")
            val array = JSONArray(jsonString)
            var index = 0
            while (index < array.length()) {
                val jsonObject = array.getJSONObject(index)
                if (jsonObject.has("button") && jsonObject.has("action")) {
                    val buttonConfig = toButtonConfig(jsonObject.getInt("button"), jsonObject.getInt("action"))
                    buttonConfigArrayList.add(buttonConfig)
                }
                index++
            }

            if (buttonConfigArrayList.isEmpty()) {
                buttonConfigArrayList = createDefaultConfig()
            }
            return buttonConfigArrayList
        } catch (e: Exception) {
            return  createDefaultConfig()
        }
    }

    /**
     * If a conversion throws, the exception is printed and the items converted so far are
     * returned, so the result can be shorter than list.
     */
    fun toButtonConfigItemArrayList(list: List<ButtonConfig>) : ArrayList<ButtonConfigItem>{
        val buttonConfigItemArrayList = ArrayList<ButtonConfigItem>()

        try{
            list.forEach {
                buttonConfigItemArrayList.add(toButtonConfigItem(it))
            }
        }catch (e: java.lang.Exception){
            e.printStackTrace()
        }

        return buttonConfigItemArrayList
    }

    /**
     * Maps each item through toButtonConfig with no error handling; unknown action codes become
     * CUSTOM_0 rather than being dropped.
     */
    fun toButtonConfigArrayList(list: List<ButtonConfigItem>) : ArrayList<ButtonConfig>{
        val buttonConfigArrayList = ArrayList<ButtonConfig>()

        list.forEach {
            buttonConfigArrayList.add(toButtonConfig(it.button, it.action))
        }

        return buttonConfigArrayList
    }

    fun toButtonConfigItem (buttonConfig: ButtonConfig): ButtonConfigItem
    {
        var actionInt = -1
        //只显示需要的按键
        when (buttonConfig.action) {
            ButtonAction.GIMBAL_YAW -> actionInt = ButtonConfigItem.ACTION_GIMBAL_YAW
            ButtonAction.GIMBAL_YAW_LOCK -> actionInt = ButtonConfigItem.ACTION_GIMBAL_YAW
            ButtonAction.GIMBAL_PITCH -> actionInt = ButtonConfigItem.ACTION_GIMBAL_PITCH
            ButtonAction.GIMBAL_PITCH_LOCK -> actionInt = ButtonConfigItem.ACTION_GIMBAL_PITCH
            ButtonAction.GIMBAL_TOP -> actionInt = ButtonConfigItem.ACTION_GIMBAL_TOP
            ButtonAction.GIMBAL_MID -> actionInt = ButtonConfigItem.ACTION_GIMBAL_MID
            ButtonAction.GIMBAL_DOWN -> actionInt = ButtonConfigItem.ACTION_GIMBAL_DOWN
            ButtonAction.GIMBAL_DOWN_MID -> actionInt = ButtonConfigItem.ACTION_GIMBAL_DOWN_MID
            ButtonAction.GIMBAL_DOWN_MID_TOP -> actionInt = ButtonConfigItem.ACTION_GIMBAL_DOWN_MIDTOP
            ButtonAction.CAMERA_TAKE_PICTURE -> actionInt = ButtonConfigItem.ACTION_CAMERA_TAKE_PICTURE
            ButtonAction.CAMERA_RECORDVIDEO -> actionInt = ButtonConfigItem.ACTION_CAMERA_RECORDVIDEO
            ButtonAction.LED_ON_OR_OFF -> actionInt = ButtonConfigItem.ACTION_LED_ON_OR_OFF
            ButtonAction.GIMBAL_PITCH_REVERSE -> actionInt = ButtonConfigItem.ACTION_GIMBAL_PITCH_REVERSE
            ButtonAction.GIMBAL_YAW_REVERSE -> actionInt = ButtonConfigItem.ACTION_GIMBAL_YAW_REVERSE
            else -> {}
        }
        return ButtonConfigItem(buttonConfig.button, actionInt)
    }

    fun toButtonConfig (button: Int, actionInt: Int): ButtonConfig
    {
        var buttonAction: ButtonAction = ButtonAction.CUSTOM_0
        // Each branch compares actionInt with a ButtonConfigItem constant; a code that matches
        // none, such as -1, leaves CUSTOM_0.
        when {
            actionInt == ButtonConfigItem.ACTION_GIMBAL_YAW -> buttonAction = ButtonAction.GIMBAL_YAW
            actionInt == ButtonConfigItem.ACTION_GIMBAL_PITCH -> buttonAction = ButtonAction.GIMBAL_PITCH
            actionInt == ButtonConfigItem.ACTION_GIMBAL_TOP -> buttonAction = ButtonAction.GIMBAL_TOP
            actionInt == ButtonConfigItem.ACTION_GIMBAL_MID -> buttonAction = ButtonAction.GIMBAL_MID
            actionInt == ButtonConfigItem.ACTION_GIMBAL_DOWN -> buttonAction = ButtonAction.GIMBAL_DOWN
            actionInt == ButtonConfigItem.ACTION_GIMBAL_DOWN_MID -> buttonAction = ButtonAction.GIMBAL_DOWN_MID
            actionInt == ButtonConfigItem.ACTION_GIMBAL_DOWN_MIDTOP -> buttonAction = ButtonAction.GIMBAL_DOWN_MID_TOP
            actionInt == ButtonConfigItem.ACTION_CAMERA_TAKE_PICTURE -> buttonAction = ButtonAction.CAMERA_TAKE_PICTURE
            actionInt == ButtonConfigItem.ACTION_CAMERA_RECORDVIDEO -> buttonAction = ButtonAction.CAMERA_RECORDVIDEO
            actionInt == ButtonConfigItem.ACTION_LED_ON_OR_OFF -> buttonAction = ButtonAction.LED_ON_OR_OFF
            actionInt == ButtonConfigItem.ACTION_GIMBAL_PITCH_REVERSE -> buttonAction = ButtonAction.GIMBAL_PITCH_REVERSE
            actionInt == ButtonConfigItem.ACTION_GIMBAL_YAW_REVERSE -> buttonAction = ButtonAction.GIMBAL_YAW_REVERSE
        }

        //根据action获取ButtonMode
        val buttonMode: HandleButtonMode = when (buttonAction) {
            ButtonAction.GIMBAL_YAW, ButtonAction.GIMBAL_PITCH, ButtonAction.GIMBAL_YAW_LOCK,
            ButtonAction.GIMBAL_PITCH_LOCK, ButtonAction.GIMBAL_ROLL,
            ButtonAction.GIMBAL_YAW_REVERSE, ButtonAction.GIMBAL_PITCH_REVERSE -> {
                HandleButtonMode.ALWAYS
            }
            else -> {
                HandleButtonMode.CHANGE
            }
        }
        return ButtonConfig(button, buttonAction, buttonMode)
    }
}
