/*
 * Standard-size non-cancelable loading dialog on BaseDialog, using the common_dialog_loading
 * layout. Optional tip text goes in through the arguments at creation and is applied once the view
 * exists.
 */
package com.galbedex.camerafpv.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbedex.camerafpv.R;
import com.galbedex.camerafpv.base.BaseDialog;

public class LoadingDialogUI extends BaseDialog {
    private static final String KEY_TIPS_TEXT = "KEY_TIPS_TEXT";
    private TextView textView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String textTips = arguments.getString(KEY_TIPS_TEXT);
            if (!TextUtils.isEmpty(textTips)) {
                // The tip view is made visible only when the text is non-empty; otherwise the
                // layout decides.
                textView.setText(textTips);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_dialog_loading, null);
        // createView runs inside BaseDialog.onCreateView, before onViewCreated uses textView.
        textView =  view.findViewById(R.id.tv_tips);
        return view;
    }

    public void setText(String in_text) {
        // Valid only after the view exists; before that textView is null.
        textView.setText(in_text);
    }

    public static LoadingDialogUI createDialog() {
        LoadingDialogUI loadingDialogFragment = new LoadingDialogUI();
        // The caller owns closing it, because setCancelable(false) blocks the back key and outside
        // touches.
        loadingDialogFragment.setCancelable(false);
        return loadingDialogFragment;
    }

    public static LoadingDialogUI createDialog(String textTips) {
        LoadingDialogUI loadingDialogFragment = new LoadingDialogUI();
        loadingDialogFragment.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TIPS_TEXT, textTips);
        loadingDialogFragment.setArguments(bundle);
        return loadingDialogFragment;
    }
}
