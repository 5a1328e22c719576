/*
 * Runs a C11 video screen on top of the C12 one and keeps the camera's AI mode on. onCreate marks
 * the settings as C11, clears the cached tracker status and starts a self-rescheduling 2-second
 * poll. Each poll reads the AI-enable flag and, when it is off and a stored preference allows,
 * switches it back on. Tracker frames are cached in CacheHelper and raise a toast when the target
 * is lost. The HDR menu item reads the current HDR state into a checkbox dialog whose confirm
 * writes it back. onDestroy stops the poll and clears the cached status.
 */
package com.galbedex.camerafpv.ui.activity

import android.os.Bundle
import android.os.Handler
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.dialog.CheckBoxDialog
import com.galbedex.camerafpv.dialog.LoadingDialogUI
import com.galbedex.camerafpv.enums.SelectDeviceEnum
import com.galbedex.camerafpv.helper.CacheHelper
import com.galbedex.camerafpv.mvp.model.CXVideoModel
import com.galbedex.camerafpv.utils.LibKit
import com.galbedex.camerafpv.utils.LogUtils
import com.galbedex.camerafpv.utils.SPUtil
import com.galbedex.camerafpv.utils.ToastShow
import com.galbedex.fpvplayer.DualChannelFPVWidget
import com.galbedex.fpvplayer.ScaleType
import com.galbedex.rcsdk.common.callback.CompletionCallbackWith
import com.galbedex.rcsdk.common.error.SkyException
import com.galbedex.rcsdk.common.payload.TrackStatus
import com.galbedex.rcsdk.common.payload.VideoStreamType

class C11VideoActivity : C12VideoActivity() {

    var loadingDialog: LoadingDialogUI? = null
    private var hdrDialog: CheckBoxDialog? = null
    private val mHandler: Handler? = LibKit.getHandler()

    /**
     * Each run reschedules itself through starts2000, so polling continues until onDestroy removes
     * the pending callback.
     */
    private val send200OverTimeoutRunnable = object : Runnable {
        override fun run() {
            getAiMode()
            starts2000()
        }
    }


    // Re-checks the AI mode every 2 seconds
    private fun starts2000() {
        // With no handler from LibKit, nothing is ever posted and the AI mode is never checked.
        if (mHandler != null) {
            // Removing first leaves at most one pending copy on this handler, so calling this from
            // both onCreate and run cannot stack parallel loops.
            mHandler.removeCallbacks(send200OverTimeoutRunnable)
            mHandler.postDelayed(send200OverTimeoutRunnable, 2000)
        }
    }

     override fun drawTarget(status: TrackStatus, videoType: VideoStreamType, x0: Int, y0: Int, x1: Int, y1: Int) {
        super.drawTarget(status, videoType, x0, y0, x1, y1)
         // Holds the latest tracker status; onCreate and onDestroy reset it to null so a value
         // never carries over between screens.
         CacheHelper.mC11status = status
         runOnUiThread(Runnable {
             // The toast is repeated for every frame whose status reports a stop, not just the
             // first.
             if (status.isStop) {
                 ToastShow.showMsg(R.string.fpv_pan_tilt_tracker_target_lost)
             }
         })
    }

    override fun onDestroy() {
        super.onDestroy()
        CacheHelper.mC11status = null
        if (mHandler != null) {
            mHandler.removeCallbacks(send200OverTimeoutRunnable)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CacheHelper.setSettingsType(SelectDeviceEnum.C11)
        CacheHelper.mC11status = null
        starts2000()
    }

    override fun onChangeVideoView(videoView: DualChannelFPVWidget) {
        //设置视频是否拉伸铺满界面
        videoView.scaleType = ScaleType.FIT_XY
        //设置双目视频模式
        videoView.showMode = DualChannelFPVWidget.ShowMode.ONLY_LEFT
    }


    private fun getAiMode() {
        val mCamera = CXVideoModel.getC12AI()
        mCamera?.getAIEnable(object : CompletionCallbackWith<Boolean> {
            override fun onSuccess(p0: Boolean?) {
                // Only an explicit false triggers a write; null or true do nothing, and failures
                // are ignored until the next poll 2 seconds later.
                if (p0 == false) {
                    setAiMode(true)
                }
            }

            override fun onFailure(it: SkyException?) {
            }
        })
    }


    private fun setAiMode(aimode: Boolean) {
        // When this preference is false the poll keeps running but never changes the camera.
        val isEnableAi = SPUtil.getBoolean(this@C11VideoActivity.getApplicationContext(), "ENABLE_AI_GIMBAL_TRACKER")
        LogUtils.test("cxc-isEnableAi= $isEnableAi")
        if (!isEnableAi) {
            return
        }
        val mCamera = CXVideoModel.getC12AI()
        mCamera?.setAIEnable(aimode) {
            LogUtils.test("cxc-setAiMode-it= $it")
            // A null error argument means the write succeeded.
            if (it == null) LogUtils.test("cxc-setAiMode-succeed") else LogUtils.test("cxc-setAiMode-failed")
        }
    }

    override fun onSelectedCameraCfgPop(itemId: Int) {
        super.onSelectedCameraCfgPop(itemId)
        when (itemId) {
            R.id.item_hdr -> {
                // Any earlier loading dialog is dismissed first so only one stays on screen.
                loadingDialog?.dismiss()
                loadingDialog = LoadingDialogUI.createDialog()
                loadingDialog?.show(supportFragmentManager, null)
                val mCamera = CXVideoModel.getC12AI()
                // With no camera the dialog is closed at once and the safe call below does
                // nothing, so the item silently has no effect.
                if (mCamera == null) {
                    loadingDialog?.dismiss()
                    loadingDialog = null
                }
                mCamera?.getHDREnable(object : CompletionCallbackWith<Boolean> {
                    override fun onSuccess(p0: Boolean?) {
                        loadingDialog?.dismiss()
                        loadingDialog = null
                        hdrDialog?.dismiss()
                        // A fresh dialog is built on every success, replacing one that may still
                        // be showing.
                        hdrDialog = CheckBoxDialog()
                        hdrDialog?.delegate = object : CheckBoxDialog.Delegate {
                            override fun onConfirm(tracker: Boolean) {
                                // tracker is the checkbox state; the spinner covers the write and
                                // is removed in its callback whichever way it ends.
                                loadingDialog?.dismiss()
                                loadingDialog = LoadingDialogUI.createDialog()
                                loadingDialog?.show(supportFragmentManager, null)
                                val camera = CXVideoModel.getC12AI()
                                camera?.setHDREnable(tracker) {
                                    if (it == null) {
                                        ToastShow.showMsg(R.string.message_tip_operation_succeed)
                                    } else {
                                        ToastShow.showMsg(R.string.message_tip_operation_failed)
                                    }
                                    loadingDialog?.dismiss()
                                    loadingDialog = null
                                }
                            }
                        }
                        hdrDialog?.setTitle("HDR")
                        hdrDialog?.setCheckBoxText("HDR")
                        // A null HDR value shows as unchecked.
                        hdrDialog?.setChecked(p0 == true)
                        hdrDialog?.show(supportFragmentManager, null)
                    }

                    // Read failure closes the spinner and shows the generic failure toast without
                    // opening the dialog.
                    override fun onFailure(p0: SkyException?) {
                        loadingDialog?.dismiss()
                        loadingDialog = null
                        ToastShow.showMsg(R.string.message_tip_operation_failed)
                    }
                })
            }
        }
    }

    override fun getVideoMenuId(): Int {
        // Swaps the inherited menu for the C11 one, which supplies the item_hdr entry handled
        // above.
        return R.menu.menu_c11_video
    }


}
