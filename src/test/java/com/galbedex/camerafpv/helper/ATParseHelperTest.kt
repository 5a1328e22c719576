/*
 * Checks ATParseHelper's framing of AT+ commands from byte chunks.
 */
package com.galbedex.camerafpv.helper

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ATParseHelperTest {
    @Test
    fun readFrameJoinsAFrameSplitOverChunksAndSkipsNoise() {
        val helper = ATParseHelper()
        @Suppress("DEPRECATION")
        run {
            // Noise before AT+ is skipped and an unfinished frame gives null; the next chunk
            // completes it, and its trailing AT+q is held.
            assertNull(helper.readFrame("xxAT+t=3".toByteArray()))
            assertArrayEquals("AT+t=36\r".toByteArray(), helper.readFrame("6\rAT+q".toByteArray()))
        }
    }

    @Test
    fun readFrameDropsAnOverlongFrame() {
        val helper = ATParseHelper()
        // A 204-character frame gives null.
        @Suppress("DEPRECATION")
        assertNull(helper.readFrame(("AT+" + "9".repeat(200) + "\r").toByteArray()))
    }

    @Test
    fun parserSplitsOneFrameAtEachCommandAndStripsLineEnds() {
        val frames = ArrayList<String>()
        val helper = ATParseHelper()
        // Both frames come out ending in \r, the first even though it arrived ended by \n; the
        // second waits for its \r.
        helper.parser("AT+OK -v12\nAT+DEBUG -dx".toByteArray()) { frames.add(it) }
        helper.parser("\r".toByteArray()) { frames.add(it) }
        assertEquals(listOf("AT+OK -v12\r", "AT+DEBUG -dx\r"), frames)
    }
}
