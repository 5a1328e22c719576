/*
 * Shows a numbered list from a string-array resource in a platform AlertDialog. The adapter is
 * filled once in the constructor, and each show call builds and shows a new dialog from it.
 */
package com.galbedex.camerafpv.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

public class ListDialog {
    private Context context;
    private ArrayAdapter<String> arrayAdapter;

    public ListDialog(Context context, int itemArrayId) {
        this.context = context;
        arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        String[] items = context.getResources().getStringArray(itemArrayId);
        for (int i = 0; i < items.length; i++) {
            // Items are numbered from 1, for example {"Red","Blue"} become "1. Red" and "2. Blue".
            arrayAdapter.add((i + 1) + ". " + items[i]);
        }
    }

    public void show(DialogInterface.OnClickListener listener) {
        // The click listener gets the clicked row's zero-based position as its which argument.
        new AlertDialog.Builder(context)
                .setAdapter(arrayAdapter, listener)
                .create()
                .show();
    }

    public void show(int titleId, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setAdapter(arrayAdapter, listener)
                .setTitle(titleId)
                .create()
                .show();
    }
}
