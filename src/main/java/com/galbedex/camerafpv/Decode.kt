/*
 * Reassembles frames from a raw byte stream. Each frame is the header bytes '#','t','p', a message
 * id byte, a length byte, that many payload bytes and a checksum byte. Bytes passed to
 * write2DataFiFo go into a FiFo. A DealThread, started in the constructor, reads them back in
 * chunks of up to 1024 bytes and parses each chunk. Parse state lives in ArlinkRxFiFoHeader and is
 * kept between chunks, so one frame may span several reads, and each frame whose checksum matches
 * is handed to the delegate.
 */
package com.galbedex.camerafpv

import com.galbedex.camerafpv.utils.FiFo
import com.galbedex.camerafpv.utils.String2ByteArrayUtils

class Decode {
    val headerStream = byteArrayOf('#'.code.toByte(), 't'.code.toByte(), 'p'.code.toByte())

    //解析过程状态机
    val ArlinkRxProtocolHEADER = 0//协议帧头
    /**
     * States of findHeader run header, then message id, then length, then back to header with
     * findHeader set; the values only need to differ.
     */
    val ArlinkRxProtocolMSGID = 10//消息ID
    val ArlinkRxProtocolDataLen = 20//数据长度


    /*解析数据时的数据区*/
    class ArlinkRxFiFoHeader {
        var headerBuffer = ByteArray(3)
        var headerBufferIndex = 0 //帧头当前长度
        var msgid: Byte = 0x00//当前接收的命令id
        var dataLen = 0
        var rxState = 0//当前进入状态机接收状态
        var revingData: Int = 0//当前接收的数据长度
        /**
         * Count of payload bytes already copied into ArlinkRxFiFo.data for the current frame.
         */
        var dataBufferIndex: Int = 0

        var dataLenIndex = 0
        /**
         * 1 while payload and checksum bytes are being collected, 0 while scanning for a header.
         */
        var findHeader = 0//找到帧头标志
        var checkSum: Byte = 0


    }

    /*解析数据时的数据区*/
    class ArlinkRxFiFo {
        var headerIns = ArlinkRxFiFoHeader()
        var data = ByteArray(1024)
    }

    /**
     * recovery() sets this to null; after that, writes do nothing and the reader loop stops.
     */
    private var mDataFiFo: FiFo? = FiFo(1024)
    private var mDealThread: DealThread? = DealThread()

    init {
        // The thread runs from construction, so frames finished before setDelegate is called are
        // parsed and then dropped at mDelegate?.receive.
        mDealThread!!.start()
    }

    private var mDelegate: Delegate? = null

    interface Delegate {
        fun receive(byteArray: ByteArray)
    }

    fun setDelegate(delegate: Delegate?) {
        mDelegate = delegate
    }

    fun write2DataFiFo(array: ByteArray, size: Int) {
        mDataFiFo?.write(array, size)
    }

    /**
     * Nulling the FiFo makes the `?: break` in run end the loop even if the interrupt flag is not
     * seen.
     */
    fun recovery() {
        mDataFiFo = null
        mDealThread?.interrupt()
    }

    inner class DealThread : Thread() {
        private val buffer = ByteArray(1024)
        private var arlinkRxFiFo: ArlinkRxFiFo = ArlinkRxFiFo()
        private val ARLINK_USR_DATA_MAX_LEN = 16384
        override fun run() {
            super.run()

            while (!this.isInterrupted) {
                val len: Int = mDataFiFo?.read(buffer, 1024) ?: break
                if (len > 0) {
                    arlinkRxPacketDataAnalyze(buffer, len)
                }
            }
        }

        /**
         * Takes one byte per loop step, and while a payload is being collected that byte is its
         * first byte, hence copies start at rxDataIndex - 1 and count len + 1. Example: dataLen 5,
         * nothing collected yet, a byte is taken with 3 left (len 3); since 5 > 4, those 4 bytes
         * are copied and the chunk ends, and the next chunk supplies the fifth byte and the
         * checksum.
         */
        private fun arlinkRxPacketDataAnalyze(rxData: ByteArray, length: Int) {
            var len = length
            val headerIns = arlinkRxFiFo.headerIns
            var rxDataIndex = 0

            while (len > 0) {
                val data = rxData[rxDataIndex]
                rxDataIndex++
                len--

                if (headerIns.findHeader == 1) {
                    // A length of 0 or above ARLINK_USR_DATA_MAX_LEN abandons the frame; the byte
                    // just taken is discarded rather than scanned for a header.
                    if (headerIns.dataLen > ARLINK_USR_DATA_MAX_LEN || headerIns.dataLen == 0) {
                        headerIns.dataBufferIndex = 0
                        headerIns.revingData = 0
                        headerIns.findHeader = 0
                    } else {
                        // True when the rest of this chunk, including the byte just taken, cannot
                        // finish the payload, so all of it is copied and the chunk ends.
                        if (headerIns.dataLen - headerIns.dataBufferIndex > (len + 1)) {
                            System.arraycopy(
                                rxData,
                                rxDataIndex - 1,
                                arlinkRxFiFo.data,
                                headerIns.dataBufferIndex,
                                len + 1,
                            )
                            headerIns.dataBufferIndex = headerIns.dataBufferIndex + len + 1
                            rxDataIndex = rxDataIndex - 1 + len + 1
                            len = 0
                        } else {
                            val copyLen = headerIns.dataLen - headerIns.dataBufferIndex
                            System.arraycopy(
                                rxData,
                                rxDataIndex - 1,
                                arlinkRxFiFo.data,
                                headerIns.dataBufferIndex,
                                copyLen
                            )
                            headerIns.dataBufferIndex =
                                headerIns.dataBufferIndex + copyLen
                            rxDataIndex =
                                rxDataIndex - 1 + copyLen
                            // The minus 1 is there because the first copied byte was already
                            // counted off len when it was taken.
                            len -= (copyLen - 1)
                        }
                        if (headerIns.dataBufferIndex == headerIns.dataLen) {

                            // State is kept with dataBufferIndex equal to dataLen. On the next
                            // chunk copyLen is 0, so rxDataIndex steps back to the byte just
                            // taken, and that byte is read as the checksum.
                            if (len <= 0) {// 校验字节在下一包数据中
                                return
                            }
                            var index = 0
                            // The + 3 holds the message id, the length byte and the trailing
                            // checksum.
                            var tmpData = ByteArray(
                                arlinkRxFiFo.headerIns.headerBuffer.size + 3 + arlinkRxFiFo.headerIns.dataLen
                            )
                            System.arraycopy(
                                arlinkRxFiFo.headerIns.headerBuffer,
                                0,
                                tmpData,
                                index,
                                arlinkRxFiFo.headerIns.headerBuffer.size
                            )
                            index += arlinkRxFiFo.headerIns.headerBuffer.size
                            tmpData[index++] = arlinkRxFiFo.headerIns.msgid

                            tmpData[index++] = arlinkRxFiFo.headerIns.dataLen.toByte()
                            System.arraycopy(
                                arlinkRxFiFo.data,
                                0,
                                tmpData,
                                index,
                                headerIns.dataLen
                            )
                            index += headerIns.dataLen
                            // The checksum is the byte sum of everything before it, low 8 bits, as
                            // in the #TP frames (the checksum slot is still 0 here). A frame whose
                            // checksum differs is dropped without notice; the reset below runs
                            // either way.
                            headerIns.checkSum = tmpData.sum().toByte()
                            val checkSum = rxData[rxDataIndex]
                            rxDataIndex++
                            len--
                            if (checkSum == headerIns.checkSum) {
                                tmpData[index] = checkSum
                                // Runs on DealThread, not on the caller of write2DataFiFo; each
                                // frame gets a new array.
                                mDelegate?.receive(tmpData)
                            }

                            // headerBufferIndex stays at 3 here, and findHeader wraps it to 0 on
                            // the next byte so header matching restarts.
                            headerIns.dataBufferIndex = 0
                            headerIns.revingData = 0
                            headerIns.findHeader = 0
                        }
                    }
                } else {
                    findHeader(data)
                }
            }
        }

        private fun findHeader(data: Byte): Int {

            if (arlinkRxFiFo.headerIns.rxState == ArlinkRxProtocolHEADER) {
                if (arlinkRxFiFo.headerIns.headerBufferIndex >= headerStream.size) {
                    arlinkRxFiFo.headerIns.headerBufferIndex = 0
                }
                arlinkRxFiFo.headerIns.headerBuffer[arlinkRxFiFo.headerIns.headerBufferIndex++] = data

                // On a mismatch the oldest byte is shifted out and the rest is kept as a possible
                // prefix. Example: '#','#','t','p' gives '#', then '##' (a mismatch, shifted to
                // '#'), then '#t' and '#tp', which moves to the message id state.
                if (!ArraysEqual(
                        arlinkRxFiFo.headerIns.headerBuffer,
                        headerStream,
                        arlinkRxFiFo.headerIns.headerBufferIndex
                    )
                ) {

                    for (i in 1 until arlinkRxFiFo.headerIns.headerBufferIndex) {
                        arlinkRxFiFo.headerIns.headerBuffer[i - 1] =
                            arlinkRxFiFo.headerIns.headerBuffer[i]
                    }
                    arlinkRxFiFo.headerIns.headerBufferIndex--
                    return 0
                } else {
                    if (arlinkRxFiFo.headerIns.headerBufferIndex == headerStream.size) {
                        arlinkRxFiFo.headerIns.rxState = ArlinkRxProtocolMSGID
                    }
                }
            } else if (arlinkRxFiFo.headerIns.rxState == ArlinkRxProtocolMSGID) {
                arlinkRxFiFo.headerIns.msgid = data
                arlinkRxFiFo.headerIns.rxState = ArlinkRxProtocolDataLen
            } else if (arlinkRxFiFo.headerIns.rxState == ArlinkRxProtocolDataLen) {
                // Setting findHeader sends the byte after the length byte into the payload path of
                // arlinkRxPacketDataAnalyze.
                arlinkRxFiFo.headerIns.dataLen = String2ByteArrayUtils.byteToInt(data)
                arlinkRxFiFo.headerIns.rxState = ArlinkRxProtocolHEADER
                arlinkRxFiFo.headerIns.findHeader = 1
            }
            return 0
        }

        /**
         * True when the first compareLen bytes match; a compareLen of 0 gives true.
         */
        private fun ArraysEqual(array1: ByteArray, array2: ByteArray, compareLen: Int): Boolean {
            var index = 0
            while (index < compareLen) {
                if (array1[index] != array2[index]) {
                    break
                }
                index++
            }
            return index == compareLen
        }
    }


}
