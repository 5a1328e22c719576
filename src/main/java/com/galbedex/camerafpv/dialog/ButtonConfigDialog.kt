/*
 * Hosts a ButtonConfigView in a dialog with Cancel and Confirm actions. setUI may be called before
 * the view exists. It stores the device type and configs, and onViewCreated applies them once the
 * view is found. Confirm passes the view's current button configs to the delegate, or an empty
 * list if the view is missing, then dismisses.
 */
package com.galbedex.camerafpv.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.base.BaseDialog
import com.galbedex.camerafpv.widget.ButtonConfigItem
import com.galbedex.camerafpv.widget.ButtonConfigView
import com.galbedex.rcsdk.common.DeviceType
import java.util.ArrayList

class ButtonConfigDialog: BaseDialog() {

    interface Delegate{
        fun onConfirm(buttonConfigs: ArrayList<ButtonConfigItem>)
    }

    var delegate: ButtonConfigDialog.Delegate? = null

    private var view_button_config: ButtonConfigView? = null
    private var deviceType: DeviceType = DeviceType.UNKNOWN
    private var configs: List<ButtonConfigItem> = ArrayList<ButtonConfigItem>()

    override fun createView(): View {
        return LayoutInflater.from(context).inflate(R.layout.dialog_button_config, null)
    }

    override fun onViewCreated(contentView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(contentView, savedInstanceState)
        view_button_config = findViewById(R.id.view_button_config)

        findViewById<View>(R.id.tvCancel).setOnClickListener{
            dismiss()
        }

        findViewById<View>(R.id.tvConfirm).setOnClickListener{
            delegate?.onConfirm(view_button_config?.getButtonConfigs() ?: ArrayList())
            dismiss()
        }

        // Replays whatever setUI stored earlier, because the view was still null then and the
        // configs could not be applied.
        setUI(deviceType, configs)
    }

    fun setUI(deviceType: DeviceType, configs: List<ButtonConfigItem>){
        view_button_config?.setButtonConfigs(configs)
        this.deviceType = deviceType
        this.configs = configs
    }

}
