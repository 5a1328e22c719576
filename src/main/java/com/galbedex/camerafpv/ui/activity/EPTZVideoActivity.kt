/*
 * Adapts the C12 video screen for the EPTZ device. On create it records EPTZ as the settings type
 * and hides the upward floating action and the AI tracker layout. On start it sets
 * accelerate-speed gimbal movement at gear 6 and sends matching speed limits to the camera. The
 * one extra menu action, installation angle, reads the angle from the C12 AI object behind a
 * loading dialog, opens an edit dialog filled with that value, and writes back what the user
 * confirms. The read step and the write step share loadingDialog, and each one dismisses any
 * earlier dialog before showing a new one.
 */
package com.galbedex.camerafpv.ui.activity

import android.os.Bundle
import android.view.View
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.dialog.EditTextDialog
import com.galbedex.camerafpv.dialog.LoadingDialogUI
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.enums.TakePhotoVideoMode
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.mvp.model.CXVideoModel
import com.galbedex.camerafpv.utils.ToastShow
import com.galbedex.fpvplayer.DualChannelFPVWidget
import com.galbedex.fpvplayer.ScaleType
import com.galbedex.rcsdk.common.GimbalMoveMode
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException

class EPTZVideoActivity : C12VideoActivity() {

    private var installAngleDialog: EditTextDialog? = null
    private var loadingDialog: LoadingDialogUI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CacheHelper.settingsType = SelectDeviceEnum.EPTZ
        floatingActionCollect.floatingActionUp?.visibility = View.GONE
        if (null != aiGimbalPublicTrackerLayout) {
            aiGimbalPublicTrackerLayout?.visibility = View.GONE
        }
    }

    override fun onStart() {
        super.onStart()
        val mode = GimbalMoveMode.ACCELERATE_SPEED
        // The presenter's mode and gear are set to the same values that are pushed to the camera
        // below, so both sides agree on how the buttons move the gimbal.
        videoPresenter?.mMoveMode = mode
        videoPresenter?.mMoveGear = 6
        CXVideoModel.getCXCamera()?.setRCButtonControlSpeedMode(mode)
        // Both speeds are the gear times 10, so gear 6 gives 60.
        CXVideoModel.getCXCamera()?.setRCButtonControlMaxSpeed(6 * 10F)
        CXVideoModel.getCXCamera()?.setRCButtonControlUniformSpeed(6 * 10F)
    }

    override fun onChangeVideoView(videoView: DualChannelFPVWidget) {
        videoView.setScaleType(ScaleType.FIT_XY)
        // ONLY_LEFT shows just one channel of the dual-channel widget, stretched with FIT_XY.
        videoView.setShowMode(DualChannelFPVWidget.ShowMode.ONLY_LEFT)
    }
    override val takePhotoVideoMode: TakePhotoVideoMode get() = TakePhotoVideoMode.APP
    override fun onSelectedCameraCfgPop(itemId: Int) {
        super.onSelectedCameraCfgPop(itemId)
        when (itemId) {
            R.id.item_installation_angle -> {
                // Returns before any loading dialog is shown when there is no C12 AI object, so no
                // spinner is left on screen.
                if (CXVideoModel.getC12AI() == null) return
                // Dismisses any dialog still showing before the field is replaced, so the old one
                // cannot stay on screen with no reference to it.
                loadingDialog?.dismiss()
                loadingDialog = LoadingDialogUI.createDialog()
                loadingDialog?.show(supportFragmentManager, null)
                // The result arrives in a callback, and each branch must clear loadingDialog, or
                // the spinner stays up.
                CXVideoModel.getC12AI()?.getInstallationAngle(object : CompletionCallbackWith<Int> {
                    override fun onSuccess(value: Int?) {
                        loadingDialog?.dismiss()
                        loadingDialog = null
                        // A second tap on the item replaces the edit dialog instead of stacking a
                        // second one.
                        installAngleDialog?.dismiss()
                        installAngleDialog = EditTextDialog().apply {
                            delegate = object : EditTextDialog.Delegate {
                                override fun onConfirm(text: String) {
                                    // Input that is empty or not a number is sent as 0; for
                                    // example "abc" becomes 0.
                                    val i = (text.toIntOrNull() ?: 0)
                                    // this@EPTZVideoActivity is needed because this code runs
                                    // inside the dialog delegate, which is a separate object.
                                    this@EPTZVideoActivity.loadingDialog?.dismiss()
                                    this@EPTZVideoActivity.loadingDialog = LoadingDialogUI.createDialog()
                                    this@EPTZVideoActivity.loadingDialog?.show(supportFragmentManager, null)
                                    CXVideoModel.getC12AI()?.setInstallationAngle(i) {
                                        // A null error means the write succeeded; any error object
                                        // shows the failure toast.
                                        if (it == null) {
                                            ToastShow.showMsg(R.string.message_tip_operation_succeed)
                                        } else {
                                            ToastShow.showMsg(R.string.message_tip_operation_failed)
                                        }
                                        this@EPTZVideoActivity.loadingDialog?.dismiss()
                                        this@EPTZVideoActivity.loadingDialog = null
                                    }
                                }
                            }
                        }
                        installAngleDialog?.setTitle(resources.getString(R.string.installation_angle))
                        installAngleDialog?.setEditTextText(value.toString())
                        installAngleDialog?.show(supportFragmentManager, null)
                    }
                    // A failed read only clears the spinner and shows a toast; no edit dialog
                    // opens.
                    override fun onFailure(error: SkyException) {
                        loadingDialog?.dismiss()
                        loadingDialog = null
                        ToastShow.showMsg(R.string.message_tip_operation_failed)
                    }
                })
            }
        }
    }
    override fun canZoom() = false
    /**
     * Supplies the EPTZ menu, which holds the installation-angle item handled above.
     */
    override fun getVideoMenuId(): Int = R.menu.menu_eptz_video

}
