/*
 * Pulls frames out of a byte stream with a four-state machine: three header bytes, each of which
 * must equal its state's marker, then payload bytes until one equals the R marker. State, count
 * and buffer persist between calls, so a frame can arrive split across several arrays.
 */
package com.galbedex.rcsdk.frame

class FrameParser() {
    @JvmField
    var state: FrameState? = FrameState.A
    @JvmField
    var count = 0
    @JvmField
    var buffer = ByteArray(200)

    /**
     *  没有完整数据包时返回null，有数据包时返回该数据包
     */
    fun extractFrame(datas: ByteArray): ByteArray? {
        for (data in datas) {
            // A null state matches no branch, so every byte is ignored until state is set again.
            when (state) {
                FrameState.A -> {
                    if (state?.marker == data) {
                        count = 0
                        buffer[count] = data
                        state = FrameState.T
                    }
                }
                FrameState.T -> {
                    if (state?.marker == data) {
                        count = 1
                        buffer[count] = data
                        state = FrameState.ADD
                    } else {
                        // A wrong header byte resets to A and is not re-checked as a new start.
                        state = FrameState.A
                    }
                }
                FrameState.ADD -> {
                    if (state?.marker == data) {
                        count = 2
                        buffer[count] = data
                        state = FrameState.R
                    } else {
                        state = FrameState.A
                    }
                }
                FrameState.R -> {
                    // When count reaches 181 the frame is dropped, so a returned frame is at most
                    // 181 bytes.
                    if (++count > 180) {
                        state = FrameState.A
                        count = 0
                        continue
                    }
                    buffer[count] = data

                    // There is no escaping, so a payload byte equal to the R marker ends the
                    // frame.
                    if (state?.marker == data) {
                        state = FrameState.A
                        // The copy includes the header and end marker, e.g. header, two payload
                        // bytes and end give count 5 and six bytes; any bytes after it in datas
                        // are not read in this call.
                        return buffer.copyOf(count + 1)
                    }
                }
                else -> {

                }
            }
        }
        return null
    }

}
