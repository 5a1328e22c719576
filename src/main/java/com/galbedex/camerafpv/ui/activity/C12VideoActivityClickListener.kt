/*
 * Forwards every click to the activity's static handler, passing the activity, the seven text
 * fields fixed at construction and the clicked view, which may be null; the listener keeps no
 * state of its own.
 */
package com.galbedex.camerafpv.ui.activity

import android.view.View
import android.widget.EditText

class C12VideoActivityClickListener(
    private val activity: C12VideoActivity,
    private val editText1: EditText,
    private val editText2: EditText,
    private val editText3: EditText,
    private val editText4: EditText,
    private val editText5: EditText,
    private val editText6: EditText,
    private val editText7: EditText,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        C12VideoActivity.lambdaOnClick(
            activity,
            editText1,
            editText2,
            editText3,
            editText4,
            editText5,
            editText6,
            editText7,
            v
        )
    }
}
