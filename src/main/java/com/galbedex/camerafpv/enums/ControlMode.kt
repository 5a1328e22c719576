/*
 * Defines the steps of a version query and update handshake over AT commands. Each constant pairs
 * a numeric code and the command text to send with isAckOk and isAckErr checks on the device's
 * reply. Constants that override nothing, NO and UPDATE_WAIT, send nothing and accept any reply.
 */
package com.galbedex.camerafpv.enums

import java.util.regex.Pattern

enum class ControlMode(val code: Int, val cmd: String){
    NO(0, ""),
    VER(1, "AT+VER -?\r\n"){
        // Rewriting -b1 to -b0 lets isVersion accept a version reply carrying either -b0 or -b1.
        override fun isAckOk(txt: String): Boolean {
            val ret = txt.replace("-b1", "-b0")
            return isVersion(ret, 0)
        }
    },
    UPDATE_VER1(1, "AT+VER -?\r\n"){
        override fun isAckOk(txt: String): Boolean {
            val ret = txt.replace("-b1", "-b0")
            return isVersion(ret, 0)
        }
    },
    UPDATE_BOOT(2, "AT+VER -b1\r\n"){
        override fun isAckOk(txt: String): Boolean {
            // Exact match: the reply must be AT+KEY followed by \r alone, with no \n or extra
            // text.
            return txt == "AT+KEY\r"
        }
    },
    UPDATE_KEY(3, "AT+VER -k123456\r\n"){
        override fun isAckOk(txt: String): Boolean {
            return txt == "AT+OK\r"
        }
    },
    UPDATE_WAIT(4, ""),
    UPDATE_VER2(5, "AT+VER -?\r\n"){
        // Here a -b0 reply counts as an error and only -b1 as success, unlike VER, which accepts
        // both.
        override fun isAckErr(txt: String): Boolean {
            return isVersion(txt, 0)
        }

        override fun isAckOk(txt: String): Boolean {
            return isVersion(txt, 1)
        }
    },
    UPDATE_SEND(6, "AT+UPDATA -f"){
        override fun isAckOk(txt: String): Boolean {
            return txt.contains("AT+OK -n")
        }

        override fun isAckErr(txt: String): Boolean {
            return txt.contains("AT+ERR -n")
        }
    },
    ;

    /**
     * Drops the six characters of "AT+OK " and every \r, then requires a full match; "AT+OK -b0
     * -h1 -v2\r" becomes "-b0 -h1 -v2", which passes for b = 0 and fails for b = 1.
     */
    fun isVersion(txt: String, b: Int): Boolean{
        if (txt.startsWith("AT+OK -b")){
            val pattern = Pattern.compile("-b${b} -h(.*) -v(.*)")
            val v = txt.substring(6).replace("\r", "")
            if (pattern.matcher(v).matches()){
                return true
            }
        }
        return false
    }


    open fun isAckErr(txt: String): Boolean{
        return false
    }

    open fun isAckOk(txt: String): Boolean{
        return true
    }
}
