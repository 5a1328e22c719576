/*
 * Gives dialog fragments a fixed way to build their view. onCreateView makes the dialog window's
 * background transparent and gets the root view from the subclass's createView. It stores that
 * view in view, then calls the two-argument hook. onViewCreated adds a touch listener to the
 * window's decor view, so a press anywhere in the dialog hides the soft keyboard. findViewById
 * searches the stored view, so it works only after onCreateView has run.
 */
package com.galbedex.camerafpv.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

public abstract class BaseDialog extends DialogFragment {
    protected View view;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Objects.requireNonNull throws at once if the dialog has no window, instead of failing
        // later.
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        view = createView();
        // The hook runs after view is assigned, so overrides can already call findViewById.
        onCreateView(inflater, savedInstanceState);
        return view;
    }

    public <T extends View> T findViewById(int viewID) {
        return view.findViewById(viewID);
    }

    protected abstract View createView();

    public void onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
    }

    protected View inflate(int layoutID) {
        // A layout ID of zero means "no layout" and returns null instead of letting the inflater
        // throw.
        if (layoutID == 0) return null;
        return LayoutInflater.from(getActivity()).inflate(layoutID, null, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSoftInputListener();
    }

    private void initSoftInputListener() {
        getDialog().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getDialog().getCurrentFocus() != null && getDialog().getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // Returning false leaves the touch unconsumed, so the dialog still handles it as
                // usual.
                return false;
            }
        });
    }
}
