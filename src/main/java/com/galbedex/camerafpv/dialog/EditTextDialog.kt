/*
 * Shows a title and one text field with cancel and confirm actions, and passes the typed text to
 * the delegate on confirm. The setters may be called before the view exists. Each one stores its
 * value in a field and updates the widget only if the widget is already bound. onViewCreated then
 * applies the stored values once the widgets are found.
 */
package com.galbedex.camerafpv.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.base.BaseDialog

class EditTextDialog : BaseDialog() {
    /**
     * Stays null until onViewCreated binds it, which is why the setters and the confirm handler
     * use safe calls.
     */
    private var et_input: EditText? = null
    private var tv_title: TextView? = null
    private var title: String? = null
    private var editTextHint: String? = null
    private var editTextText: String? = null

    var delegate: Delegate? = null
    
    interface Delegate {
        fun onConfirm(text: String)
    }

    override fun createView(): View {
        return LayoutInflater.from(context).inflate(R.layout.dialog_edit_text, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        et_input = findViewById<EditText>(R.id.et_input)
        tv_title = findViewById<TextView>(R.id.tv_title)
        
        // 设取消按钮点击事件
        findViewById<View>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        
        // 设确认按钮点击事件
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            // An unbound input gives "" instead of null, so onConfirm always receives a non-null
            // string. An empty field also gives "".
            delegate?.onConfirm(et_input?.text?.toString() ?: "")
            dismiss()
        }
        
        // 在视图创建完成后应用之前设置的值
        title?.let { setTitle(it) }
        editTextText?.let { setEditTextText(it) }
        editTextHint?.let { setEditTextHint(it) }
    }

    /**
     * Keeping the value in a field lets a call made before the view is created still show it,
     * because onViewCreated applies it later.
     */
    fun setTitle(title: String) {
        this.title = title
        tv_title?.text = title
    }

    fun setEditTextHint(text: String) {
        this.editTextHint = text
        et_input?.hint = text
    }

    fun setEditTextText(text: String) {
        this.editTextText = text
        et_input?.setText(text)
    }
}
