/*
 * Inflates the subclass's layout without attaching it to the container, and holds view setup until
 * the first onResume after each view is created. onDestroyView clears the flag, so a recreated
 * view gets initView again.
 */
package com.galbedex.camerafpv.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates getContentViewId() and calls initView once, the first time the fragment is shown.
 */
abstract class LazyFragment : Fragment() {
    private var initialized = false

    abstract fun getContentViewId(): Int

    open fun initView(view: View?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getContentViewId(), container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this reset, a view rebuilt from the back stack would never get initView.
        initialized = false
    }

    override fun onResume() {
        super.onResume()
        if (!initialized) {
            initialized = true
            initView(view)
        }
    }
}
