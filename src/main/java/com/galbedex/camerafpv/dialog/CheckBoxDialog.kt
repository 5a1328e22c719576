/*
 * A dialog shows a title and one checkbox, and reports the checkbox state to the Delegate when
 * confirmed. Each setter stores its value in a field and also writes it to the view if the view
 * exists, so setters can be called before the view is built. onViewCreated then applies the stored
 * values.
 */
package com.galbedex.camerafpv.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.base.BaseDialog

class CheckBoxDialog : BaseDialog() {

    private var tv_title: TextView? = null
    private var checkbox_centering_roller: CheckBox? = null
    private var title: String? = null
    private var checkBoxText: String? = null
    /**
     * This is the checkbox's initial state. It is true until setChecked changes it.
     */
    private var tracker = true

    var delegate: Delegate? = null

    override fun createView(): View {
        return LayoutInflater.from(context).inflate(R.layout.dialog_ai_gimbal, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkbox_centering_roller = findViewById(R.id.checkbox_ai_gimbal_tacking)
        tv_title = findViewById(R.id.tv_title)
        findViewById<View>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            // If the checkbox is missing, false is reported. Cancel dismisses without calling the
            // delegate.
            delegate?.onConfirm(checkbox_centering_roller?.isChecked ?: false)
            dismiss()
        }

        // This replays values set before the views existed. Title and text are applied only when
        // set; otherwise the layout's own text remains.
        setChecked(tracker)
        title?.let {
            setTitle(it)
        }
        checkBoxText?.let {
            setCheckBoxText(it)
        }
    }

    fun setTitle(title: String) {
        this.title = title
        tv_title?.text = title
    }

    fun setCheckBoxText(text: String) {
        this.checkBoxText = text
        checkbox_centering_roller?.text = text
    }

    fun setChecked(checked: Boolean) {
        this.tracker = checked
        checkbox_centering_roller?.isChecked = tracker
    }

    interface Delegate {
        fun onConfirm(tracker: Boolean)
    }


}
