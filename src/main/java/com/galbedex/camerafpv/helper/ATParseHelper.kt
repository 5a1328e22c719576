/*
 * Splits a byte stream into AT command frames with a four-state machine over the ATParser states
 * A, T and ADD, then R: the three header bytes must arrive in that order, and body bytes are then
 * gathered until the R code byte ends the frame. readFrame returns one raw frame per call. parser
 * buffers bytes and hands each frame to a callback as strings. The two methods keep fully separate
 * state. Each carries a partial frame over from one call to the next, so chunks of one stream must
 * be fed in order.
 */
package com.galbedex.camerafpv.helper

import com.galbedex.camerafpv.enums.ATParser

/**
 * AT 命令解析辅助类
 *
 */
class ATParseHelper() {

    /**
     * Next write position in charBuff, used only by parser; it also equals the number of frame
     * bytes gathered so far.
     */
    private var charIndex = 0

    /**
     * Frame buffer for readFrame only; its 200 bytes exceed the largest frame the length check
     * allows, which is 181 bytes.
     */
    private var mReadBuffer = ByteArray(2 * 100)

    private var mATParser: ATParser = ATParser.A

    /**
     * Index of the last byte written to mReadBuffer, not a count, so the returned frame is
     * mReadLen + 1 bytes long.
     */
    private var mReadLen = 0

    /**
     * Scans datas from its start and returns the first frame that completes, with the header and
     * the terminating R byte, or null if none completes. Bytes after that frame in the same array
     * are not examined, and the state is back at A for the next call.
     */
    @Deprecated("使用parser代替")
    fun readFrame(datas: ByteArray): ByteArray? {
        val size = datas.size
        var i = 0

        var data: Byte
        while (i < size) {
            data = datas[i]
            ++i
            when (mATParser) {
                ATParser.A -> if (data == ATParser.A.code){
                    mReadLen = 0
                    mReadBuffer[mReadLen] = data
                    mATParser = ATParser.T
                }
                ATParser.T -> if (data == ATParser.T.code){
                    mReadLen = 1
                    mReadBuffer[mReadLen] = data
                    mATParser = ATParser.ADD
                }else{
                    // A wrong byte in the T or ADD state sends the machine back to A without
                    // testing that byte as a new start, so the byte is dropped.
                    mATParser = ATParser.A
                }
                ATParser.ADD -> if (data == ATParser.ADD.code) {
                    mReadLen = 2
                    mReadBuffer[mReadLen] = data
                    mATParser = ATParser.R
                } else {
                    mATParser = ATParser.A
                }
                ATParser.R -> {
                    // mReadLen is raised before the check, so body bytes can reach index 180. A
                    // terminator landing at index 180 yields a 181-byte frame, while a byte that
                    // would land at index 181 resets the machine and discards everything gathered.
                    mReadLen++
                    //超过命令长度
                    if (mReadLen > 180) {
                        mATParser = ATParser.A
                        mReadLen = 0
                    } else{
                        mReadBuffer[mReadLen] = data
                        if(data == ATParser.R.code){
                            mATParser = ATParser.A
                            val protocol = ByteArray(mReadLen + 1)
                            System.arraycopy(mReadBuffer, 0, protocol, 0, mReadLen + 1)
                            return protocol
                        }
                    }
                }
                else -> {}
            }
        }
        return null
    }

    private val charBuff = ByteArray(100)
    private var nextParserStatus: ATParser = ATParser.A  // 当前状态，默认为开始位

    /**
     * Holds the instance lock for the whole chunk, so concurrent calls process their chunks one
     * after another; the callback runs while that lock is held.
     */
    @Synchronized
    fun parser(datas: ByteArray, callback: (String) -> Unit) {
        datas.forEach {
            when (nextParserStatus) {
                ATParser.A -> {
                    if (ATParser.A.code == it) {
                        if (charIndex >= charBuff.size) {
                            resetNextParserStatus()
                        }
                        charBuff[charIndex++] = it
                        nextParserStatus = ATParser.T
                    } else {
                        resetNextParserStatus()
                    }
                }
                ATParser.T -> {
                    if (ATParser.T.code == it) {
                        if (charIndex >= charBuff.size) {
                            resetNextParserStatus()
                        }
                        charBuff[charIndex++] = it
                        nextParserStatus = ATParser.ADD
                    } else {
                        resetNextParserStatus()
                    }
                }
                ATParser.ADD -> {
                    if (ATParser.ADD.code == it) {
                        if (charIndex >= charBuff.size) {
                            resetNextParserStatus()
                        }
                        charBuff[charIndex++] = it
                        nextParserStatus = ATParser.R
                    } else {
                        resetNextParserStatus()
                    }
                }
                // The terminator itself is not stored, so bytes holds only the header and body,
                // limited to the 100 bytes of charBuff.
                ATParser.R -> {
                    if(ATParser.R.code == it){
                        nextParserStatus = ATParser.A
                        val bytes = ByteArray(charIndex)
                        System.arraycopy(charBuff, 0, bytes, 0, charIndex)
                        resetNextParserStatus()
                        // CR and LF are removed, then the text is split on "AT+", so one frame can
                        // yield several commands. For example "AT+FOOAT+BAR" splits into "", "FOO"
                        // and "BAR"; the empty piece is skipped, and the callback gets "AT+FOO\r"
                        // and then "AT+BAR\r". The bytes are decoded with the platform default
                        // charset.
                        String(bytes).replace("\r", "").replace("\n", "").split("AT+")
                            .forEach { protocol ->
                                if (protocol.isNotEmpty()) {
                                    callback("AT+" + protocol + "\r")
                                }
                            }
                    } else {
                        // Overflow discards the partial frame. This byte is dropped and the state
                        // goes back to A, so the body is not resumed.
                        if (charIndex >= charBuff.size) {
                            resetNextParserStatus()
                        } else {
                            charBuff[charIndex++] = it
                        }
                    }
                }
                else -> {}
            }
        }
    }


    /**
     * 重置
     */
    private fun resetNextParserStatus() {
        charIndex = 0
        nextParserStatus = ATParser.A
    }

}
