/*
 * Callback carrying a success flag, position, type id, IP string and two paths.
 */
package com.galbedex.camerafpv.interfaces

interface ReadSetIPInfoInterface {
    fun onReadSetIPInfoOnClick(issucess:Boolean,position: Int, typeid : Int, newIP34 : String,newPath: String,newPath2:String)
}
