/*
 * Process-wide holder for the application Context and a main-looper Handler. init must run before
 * context, getContext or the string lookups are used; until then the lateinit property is unset
 * and access throws. The handler needs no init and is created on first use.
 */
package com.galbedex.camerafpv.utils

import android.content.Context
import android.os.Handler
import android.os.Looper

object LibKit {
    // Read as LibKit.context and LibKit.handler, and through getContext()/getHandler().
    @get:JvmName("context")
    lateinit var context: Context
        private set
    @get:JvmName("handler")
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    fun getContext(): Context {
        return context!!
    }

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @Synchronized
    fun getHandler(): Handler? {
        return handler
    }


    fun getStringByRes(id: Int): String {
        return context!!.getString(id)
    }

    fun getStringByRecouse(id: Int): String {
        return context!!.getString(id)
    }
}
