/*
 * Maps the fine-tuning pad's buttons to gimbal adjustment commands. Each add or reduce click on X,
 * Y or Z sends one GimbalFineTuning constant through the presenter, and so does the clear click.
 * The close callback hides the pad held by the shared FloatingActionCollect.
 */
package com.galbedex.camerafpv.bean

import android.view.View
import com.galbedex.camerafpv.base.mvp.VideoPresenter
import com.galbedex.camerafpv.widget.DirectionView
import com.galbedex.rcsdk.common.payload.GimbalFineTuning

//云台微调
class FloatingActionCollectDirectionDelegate(
    private val mPresenter: VideoPresenter<*, *>?,
    private val collect: FloatingActionCollect
) : DirectionView.Delegate {
    override fun onXReduceClick() {
        mPresenter?.adjustment(GimbalFineTuning.X_SUBTRACT)
    }

    override fun onXAddClick() {
        mPresenter?.adjustment(GimbalFineTuning.X_ADD)

    }

    override fun onYReduceClick() {
        mPresenter?.adjustment(GimbalFineTuning.Y_SUBTRACT)

    }

    override fun onYAddClick() {
        mPresenter?.adjustment(GimbalFineTuning.Y_ADD)

    }

    override fun onZReduceClick() {
        mPresenter?.adjustment(GimbalFineTuning.Z_SUBTRACT)

    }

    override fun onZAddClick() {
        mPresenter?.adjustment(GimbalFineTuning.Z_ADD)
    }

    override fun onClearAdjustClick() {
        // CLEAR goes through the same adjustment call as the single-axis steps.
        mPresenter?.adjustment(GimbalFineTuning.CLEAR)

    }

    override fun close() {
        // GONE also frees the view's layout space. If the view is null, nothing happens.
        collect.fpvDirectionView?.visibility = View.GONE
    }

}
