/*
 * Carries a key and a message, both mutable non-null strings.
 */
package com.galbedex.camerafpv.bean

class TestEvent(var key:String,var msg: String){
}
