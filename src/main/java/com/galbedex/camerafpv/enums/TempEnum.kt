/*
 * Temperature commands, each with a code and the command text to send; isAckOk returns the reply
 * payload when the reply matches that command, otherwise null.
 */
package com.galbedex.camerafpv.enums

/**
 * temp命令结构解析数据结构
 */
enum class TempEnum(val code: Int, val cmd: String){
    NO(0, ""),
    TEMP_QUERY(1, "AT+TEMP -t?\r\n"){
        override fun isAckOk(txt: String): String? {
            // The payload is everything after the five-character prefix, so "AT+t=36" yields "36".
            if (txt.startsWith("AT+t=")){
                return txt.substring(5)
            }
            return null
        }
    },
    TEMP_CALC(2, "AT+TEMP -c1\r\n"){
        override fun isAckOk(txt: String): String? {
            // Any reply starting AT+c=1 gives the fixed string "0", not a value read from the
            // reply.
            if (txt.startsWith("AT+c=1")){
                return "0"
            }
            return null
        }
    },
    TEMP_CALC_QUERY(3, "AT+TEMP -q?\r\n"){
        override fun isAckOk(txt: String): String? {
            if (txt.startsWith("AT+q=")){
                return txt.substring(5)
            }
            return null
        }
    },
    ;

    open fun isAckOk(txt: String): String?{
        return null
    }
}
