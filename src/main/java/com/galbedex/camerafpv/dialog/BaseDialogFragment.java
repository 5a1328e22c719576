/*
 * Base dialog fragment that removes background dimming, sets the window background and wires
 * cancel, back-key and outside-touch behaviour from dismissDialogWithoutClicking. It reports
 * cancel and dismiss to a DialogFragmentListener as onDialogNo, using mDialogTag as the tag. show
 * adds the fragment through a state-loss-tolerant transaction and ignores a repeat call while the
 * dialog is visible, added or pending. Before adding, it uses reflection to reset DialogFragment's
 * mDismissed and mShownByMe flags. The dialog dismisses itself whenever the fragment pauses or
 * stops, so it never outlives its screen.
 */
package com.galbedex.camerafpv.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbedex.camerafpv.R;

import java.lang.reflect.Field;

/**
 * 基本的 Dialog fragment 子类应该从这个类派生；
 */
public class BaseDialogFragment extends DialogFragment {
    /**
     * Receives onDialogYes and onDialogNo; each call site checks for null, so no listener is
     * needed.
     */
    protected DialogFragmentListener mListener;
    public Object mInPara;

    protected boolean showCancelButton;

    /**
     * When false, touching outside the dialog does not cancel it and the back key is swallowed.
     */
    protected boolean dismissDialogWithoutClicking = true;
    protected String  mDialogTag        = "BaseDialogFragment";

    protected String  mTitle   = "";
    protected String  mMessage = "";

    protected String mYesLabel = "";
    protected String mNoLabel;

    /**
     * Set by show just before the commit and cleared in onCreate.
     */
    private boolean mShowPending;

    public BaseDialogFragment setInPara(Object data) {
        this.mInPara = data;
        return this;
    }

    public BaseDialogFragment setRangeValue(float in_min, float in_max, int in_value, String unit) {
        return this;
    }

    public void setListener(DialogFragmentListener listener) {
        mListener = listener;
    }

    public BaseDialogFragment setYesLabel(String in_yesLabel) {
        mYesLabel = in_yesLabel;
        return this;
    }

    public BaseDialogFragment setTitle(String in_Title) {
        mTitle = in_Title;
        return this;
    }

    /**
     * Callbacks pass mDialogTag, so one listener can serve several dialogs.
     */
    public interface DialogFragmentListener {
        void onDialogYes(BaseDialogFragment dialog, String tag, Object data, int result);// 当用户按sure

        /**
         * The flag is false for a cancel and true when the dismiss callback runs.
         */
        default void onDialogNo(String tag, boolean dismissEvent) {// 当用户按取消
        }
    }

    /** 在初始化时呼叫 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowPending = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // 背景不变暗
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // A dim amount of 0.0 keeps FLAG_DIM_BEHIND set, yet leaves the background behind the
        // dialog fully visible.
        attributes.dimAmount = 0.0f;
        attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(attributes);
        // The resource comes from an overridable hook, so subclasses can change the backdrop.
        window.setBackgroundDrawableResource(getBackgroundDrawableResource());

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(dismissDialogWithoutClicking);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mListener != null) {
                        mListener.onDialogNo(mDialogTag, false);
                    }
                }
            });
            // 当只能按按钮关闭对话盒时,按下BACK键时不会有任何反应
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Consuming the back key here stops the dialog from closing when only its
                    // buttons may close it.
                    if (keyCode == KeyEvent.KEYCODE_BACK && !dismissDialogWithoutClicking) {
                        return true;
                    }
                    return false;
                }
            });

            if (dialog instanceof AlertDialog) {
                final AlertDialog alertDialog = (AlertDialog) dialog;
                Button btnPositive = alertDialog.getButton(Dialog.BUTTON_POSITIVE);

                // Only subclasses that opt in replace the positive button's click handler. The
                // replacement calls onAlertDialogYes, so the dialog does not close on its own.
                if (enableAlertDialogValueDetection()) {
                    btnPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onAlertDialogYes();
                        }
                    });
                }

                Button btnNegative = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);

                // With no visible negative button, a weight of 10 lets the positive button fill
                // the row.
                if (btnNegative == null || btnNegative.getVisibility() != View.VISIBLE) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
                    layoutParams.weight = 10;
                    btnPositive.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public void onPause() {
        super.onPause();
        // The dialog closes whenever its host pauses, so it never stays on screen across a pause.
        dismiss();
    }

    public void onStop() {
        super.onStop();
        // Uses the state-loss variant because onStop can run after the host has saved its state.
        dismissAllowingStateLoss();
    }

    public boolean isShown() {
        return (getDialog() != null && getDialog().isShowing());
    }


    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // A second call while visible, added or pending is ignored, so the same fragment is not added twice.
        if (isShown() || isAdded() || mShowPending) {
            return;
        }
        // Resets DialogFragment's private mDismissed and mShownByMe flags so a fragment shown
        // before can be added again. If the reflection fails, the error is printed and adding goes
        // ahead.
        try {
            @SuppressLint("PrivateApi")
            Class cls = Class.forName("androidx.fragment.app.DialogFragment");
            Field field = cls.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(this, false);
            field = cls.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.set(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        // The pending flag is set before the asynchronous commit, so a second call before onCreate
        // returns early.
        mShowPending = true;
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mListener != null) {
            // The listener hears about every dismiss, including one that follows a confirm.
            mListener.onDialogNo(mDialogTag, true);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void removeDialogFragment(FragmentManager fm) {
        // A fragment that is not added is left alone; an exception from the commit is logged and
        // swallowed.
        if (isAdded()) {
            try {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.remove(this).commit();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(mDialogTag, "remove Dialog:" + e.getMessage());
            }
        }
    }

    /**
     * Defaults to false, so the positive button keeps AlertDialog's normal behaviour.
     */
    protected boolean enableAlertDialogValueDetection() {
        return false;
    }

    protected void onAlertDialogYes() {
    }

    protected int getBackgroundDrawableResource() {
        // Default window background; subclasses override it to change what shows behind the
        // content.
        return R.color.dialog_bg_transparent;
    }

}
