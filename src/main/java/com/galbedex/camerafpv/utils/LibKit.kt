package com.galbedex.camerafpv.utils

import android.content.Context
import android.os.Handler
import android.os.Looper

object LibKit {
    private var context: Context? = null
    private var handler: Handler? = null
    fun getContext(): Context {
        return context!!
    }

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @Synchronized
    fun getHandler(): Handler? {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        return handler
    }


    fun getStringByRes(id: Int): String {
        return context!!.getString(id)
    }

    fun getStringByRecouse(id: Int): String {
        return context!!.getString(id)
    }
}
