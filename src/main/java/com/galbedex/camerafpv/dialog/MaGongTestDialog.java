/*
 * AlertDialog-based fragment with a SeekBar and a value label. It starts from a given value and
 * reports values to a DialogFragmentListener through onDialogYes. Moving the bar updates the label
 * live. Releasing the bar reports its progress as the result, and the confirm button reports a
 * fixed result of 1. The cancel button dismisses the dialog, and BaseDialogFragment turns that
 * into onDialogNo.
 */
package com.galbedex.camerafpv.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.galbedex.camerafpv.R;
import com.galbedex.camerafpv.utils.LibKit;
import com.galbedex.camerafpv.utils.LogUtils;

public class MaGongTestDialog extends BaseDialogFragment implements SeekBar.OnSeekBarChangeListener {

    public static final String      Dialog_Magong_Test     = "Dialog_Magong_Test";
    private             Integer       mCurrentValues           = 0;
    private             TextView      tvCurrentValues          = null;
    private             TextView      tvCancel                 = null;
    private             TextView      tvConfirm                = null;
    private             SeekBar       mSeekBar                 = null;
    /**
     * Shared handler; in the code shown it is only referenced by this field.
     */
    private             Handler       mHandler                 = LibKit.INSTANCE.getHandler();
    /**
     * Only logs a marker when run.
     */
    private             Runnable      checkTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.INSTANCE.test("cxc-checkTimeoutRunnable-");
        }
    };
    private             Runnable      mDismissRunnable     = new Runnable() {
        public void run() {
        }
    };

    /**
     * Public no-argument constructor that the fragment framework can use; it sets only the tag.
     */
    public MaGongTestDialog() {
        mDialogTag = Dialog_Magong_Test;
    }

    /**
     * Listener and start value go straight into fields, not into arguments, so a fragment
     * recreated by the system keeps neither.
     */
    private MaGongTestDialog(String dialogTag, DialogFragmentListener listener, Integer currentValues) {
        mDialogTag = dialogTag;
        mListener = listener;
        mCurrentValues = currentValues;
    }
    public static MaGongTestDialog newInstanceAndShow(FragmentActivity activity) {
        // Creates and shows at once; show in BaseDialogFragment ignores it if this instance is
        // already shown or pending.
        MaGongTestDialog dialog = new MaGongTestDialog(Dialog_Magong_Test, null, 0);
        dialog.show(activity.getSupportFragmentManager(), Dialog_Magong_Test);
        return dialog;
    }
    public static MaGongTestDialog newInstanceAndShow(FragmentActivity activity, DialogFragmentListener listener, Integer currentValues) {
        MaGongTestDialog dialog = new MaGongTestDialog(Dialog_Magong_Test, listener, currentValues);
        dialog.show(activity.getSupportFragmentManager(), Dialog_Magong_Test);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content view is built here, so every view field is set before onStart runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(generateContentView());
        return builder.create();
    }
    /**
     * Needs initView to have run; otherwise the view fields are null and this throws.
     */
    public void setCurrentValues(Integer in_CurrentValues) {
        tvCurrentValues.setText(in_CurrentValues + "");
        mSeekBar.setProgress(in_CurrentValues);
    }

    private void initView(View inflate) {
        tvCurrentValues = inflate.findViewById(R.id.tv_current_values);
        tvCancel        = inflate.findViewById(R.id.tvCancel);
        tvConfirm       = inflate.findViewById(R.id.tvConfirm);
        mSeekBar        = inflate.findViewById(R.id.wd_edit_para_view_seekBar);
        // The listener is attached before the first setProgress, so onProgressChanged also writes
        // the label.
        mSeekBar.setOnSeekBarChangeListener(this);
        tvCurrentValues.setText(mCurrentValues + "");
        mSeekBar.setProgress(mCurrentValues);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    // Confirm does not dismiss; the listener gets result 1 and must close the
                    // dialog itself.
                    mListener.onDialogYes(MaGongTestDialog.this, mDialogTag, null, 1);
                }
            }
        });
    }

    public void dismiss() {
        super.dismiss();
    }

    protected View generateContentView() {
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.dialog_magong_test, null);
        if (inflate == null) {
            return null;
        }

        initView(inflate);

        return inflate;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for programmatic setProgress calls alike.
        tvCurrentValues.setText(progress + "");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogUtils.INSTANCE.test("cxc-onStopTrackingTouch-seekBar.getProgress()= " + seekBar.getProgress());
        // With no listener, releasing the bar only logs; the label still follows
        // onProgressChanged.
        if (mListener!=null){
            tvCurrentValues.setText(seekBar.getProgress() + "");
            // For example, releasing the bar at 37 calls onDialogYes with result 37 and null data.
            mListener.onDialogYes(this, mDialogTag, null, seekBar.getProgress());
        }
    }

    @Override
    protected int getBackgroundDrawableResource() {
        // Uses a semi-transparent shape in place of the base class's transparent colour.
        return R.drawable.bg_shape_transparent_70;
    }
}
