// Stand-in for the EasyFloat library (com.lzf.easyfloat), which no registry here serves.
// Shows a layout as a floating overlay window through WindowManager, keyed by a tag, and
// dismisses it by that tag. Only the members the app calls.
package com.lzf.easyfloat

import android.content.Context
import android.graphics.PixelFormat
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern

object EasyFloat {
    private val windows = LinkedHashMap<String, Pair<WindowManager, View>>()

    fun with(context: Context) = Builder(context)

    fun dismiss(tag: String?) {
        val (manager, view) = windows.remove(tag ?: DEFAULT_TAG) ?: return
        manager.removeView(view)
    }

    fun getFloatView(tag: String?): View? = windows[tag ?: DEFAULT_TAG]?.second

    private const val DEFAULT_TAG = "default"

    class Builder(private val context: Context) {
        private var tag: String = DEFAULT_TAG
        /**
         * showPattern and sidePattern are stored but never read. The window here has no touch
         * handling and cannot be dragged, while EasyFloat's can be dragged and settles as its
         * SidePattern says.
         */
        private var showPattern = ShowPattern.ALL_TIME
        private var sidePattern = SidePattern.DEFAULT
        private var immersionStatusBar = false
        private var gravity = 0
        private var offsetX = 0
        private var offsetY = 0
        private var layoutId = 0
        private var invokeView: ((View) -> Unit)? = null

        fun setTag(tag: String?) = apply { this.tag = tag ?: DEFAULT_TAG }
        fun setShowPattern(pattern: ShowPattern) = apply { showPattern = pattern }
        fun setSidePattern(pattern: SidePattern) = apply { sidePattern = pattern }
        fun setImmersionStatusBar(immersion: Boolean) = apply { immersionStatusBar = immersion }
        fun setGravity(gravity: Int, offsetX: Int, offsetY: Int) = apply {
            this.gravity = gravity
            this.offsetX = offsetX
            this.offsetY = offsetY
        }

        fun setLayout(layoutId: Int, invokeView: ((View) -> Unit)? = null) = apply {
            this.layoutId = layoutId
            this.invokeView = invokeView
        }

        /** A second window with a tag already shown is not created. */
        fun show() {
            if (windows.containsKey(tag)) return
            val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val view = LayoutInflater.from(context).inflate(layoutId, null)
            var flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            if (immersionStatusBar) flags = flags or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, flags, PixelFormat.RGBA_8888
            )
            params.gravity = gravity
            params.x = offsetX
            params.y = offsetY
            // No overlay permission is checked here, whereas EasyFloat requests that permission
            // itself for a window shown over other apps.
            manager.addView(view, params)
            windows[tag] = manager to view
            invokeView?.invoke(view)
        }
    }
}
