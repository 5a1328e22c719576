/*
 * Shows one selectable camera model. newInstance stores the chosen enum in the fragment arguments
 * under "SelectDevice", and onCreate reads it back. initView then picks the product image for that
 * model and wires the content button to open the camera screen through CacheHelper.
 */
package com.galbedex.camerafpv.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.base.LazyFragment
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.helper.CacheHelper
import java.io.Serializable

class DevicesFragment : LazyFragment() {
    private var ivProduct: ImageView? = null

    private var selectDevice: SelectDeviceEnum? = null

    companion object {
        fun newInstance(selectDeviceEnum: SelectDeviceEnum): DevicesFragment {
            val bundle = Bundle()
            // Storing the enum in the arguments lets it be read again when Android recreates the
            // fragment; parseArguments uses this same key.
            bundle.putSerializable("SelectDevice", selectDeviceEnum as Serializable)
            val fragment = DevicesFragment()
            fragment.arguments = bundle
            fragment.selectDevice = selectDeviceEnum
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseArguments()
    }

    /**
     * Falls back to NONE while nothing has been parsed, so callers always get a non-null value.
     */
    val selectDeviceEnum: SelectDeviceEnum
        get() = selectDevice ?: SelectDeviceEnum.NONE

    private fun parseArguments() {
        val args = arguments
        val serializableObj = args?.getSerializable("SelectDevice")
        // The safe cast turns a missing or wrong-typed argument into null. Then no image is set
        // and the button does nothing.
        selectDevice = (serializableObj as? SelectDeviceEnum)
    }

    override fun initView(view: View?) {
        super.initView(view)
        ivProduct = view?.findViewById(R.id.iv_product)

        // NONE and null reach the else branch, so no image resource is set.
        when (selectDevice) {
            SelectDeviceEnum.C10 -> ivProduct?.setImageResource(R.mipmap.icon_c10)
            SelectDeviceEnum.C11 -> ivProduct?.setImageResource(R.mipmap.icon_c11)
            SelectDeviceEnum.C12 -> ivProduct?.setImageResource(R.mipmap.icon_c12)
            SelectDeviceEnum.C13 -> ivProduct?.setImageResource(R.mipmap.icon_c13)
            SelectDeviceEnum.C14 -> ivProduct?.setImageResource(R.mipmap.icon_c14)
            SelectDeviceEnum.C20 -> ivProduct?.setImageResource(R.mipmap.icon_c20)
            SelectDeviceEnum.EPTZ -> ivProduct?.setImageResource(R.mipmap.icon_eptz)
            else -> {}
        }

        // The click is ignored when no device was chosen or the fragment has no activity.
        view?.findViewById<View>(R.id.btnContent)?.setOnClickListener {
            val selectedDevice = selectDevice
            if (selectedDevice != null) {
                val activity = activity
                if (activity != null) {
                    CacheHelper.gotoCameraActivityAndFinish(activity, selectedDevice)
                }
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_devices
    }
}
