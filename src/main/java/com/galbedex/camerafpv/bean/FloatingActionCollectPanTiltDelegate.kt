/*
 * Saves the custom button settings confirmed in the button config dialog, converting the dialog's
 * item list with ButtonConfigHelper before storing it; no presenter or device command is involved.
 */
package com.galbedex.camerafpv.bean

import com.galbedex.camerafpv.dialog.ButtonConfigDialog
import com.galbedex.camerafpv.helper.ButtonConfigHelper
import com.galbedex.camerafpv.widget.ButtonConfigItem

//设置自定义按钮代理
class FloatingActionCollectPanTiltDelegate : ButtonConfigDialog.Delegate {
    override fun onConfirm(buttonConfigs: java.util.ArrayList<ButtonConfigItem>) {
        ButtonConfigHelper.setButtonConfigs(ButtonConfigHelper.toButtonConfigArrayList(buttonConfigs))
    }
}
