/*
 * Fixed-size byte FIFO over a circular array. write copies bytes in at writeIndex and read copies
 * them out from readIndex, and both indexes wrap to 0 at capacity. count tells a full buffer from
 * an empty one when the indexes are equal. Each method that changes the indexes is synchronized on
 * the instance.
 */
package com.galbedex.rcsdk.runtime;

/**
 * 环形缓冲区
 */
public class RingBuffer {

    /**
     * 缓冲区最大长度
     */
    public final int capacity;
    public int readIndex;
    public int writeIndex;

    /**
     * 缓冲区数据数量
     */
    public int count;

    /**
     * 缓冲区
     */
    public final byte[] buffer;

    public RingBuffer(int capacity) {
        this.capacity = capacity;
        buffer = new byte[capacity];
    }

    public RingBuffer() {
        this(8192);
    }

    public int getCapacity() {
        return capacity;
    }

    public int read(byte[] data) {
        return read(data, 0, data.length);
    }

    /**
     * Copies up to length bytes in at most two runs: first from readIndex to writeIndex or to the
     * end of the array, then, after a wrap, from index 0. With capacity 8, readIndex 6, writeIndex
     * 3 and count 5, reading 4 copies indexes 6, 7, 0 and 1, leaving readIndex 2 and count 1.
     */
    public synchronized int read(byte[] data, int offset, int length) {
        if (count == 0)
            return 0;
        int limit = capacity;
        // Equal indexes with count above 0 mean the buffer is full, so the read may run to the end
        // of the array.
        if (readIndex >= writeIndex)
            limit = capacity;
        else
            limit = writeIndex;
        int bytesCopied = Math.min(limit - readIndex, length);
        System.arraycopy(buffer, readIndex, data, offset, bytesCopied);
        readIndex += bytesCopied;
        if (readIndex == capacity) {
            limit = Math.min(length - bytesCopied, writeIndex);
            if (limit > 0) {
                System.arraycopy(buffer, 0, data, offset + bytesCopied, limit);
                readIndex = limit;
                bytesCopied += limit;
            } else {
                readIndex = 0;
            }
        }
        count -= bytesCopied;
        return bytesCopied;
    }

    /**
     * Clamps n to count and wraps readIndex with the modulo, returning how many bytes were
     * skipped.
     */
    public synchronized int skip(int n) {
        if (n > count) {
            n = count;
        }
        readIndex += n;
        readIndex %= capacity;
        count -= n;
        return n;
    }

    public int write(byte[] data) {
        return write(data, 0, data.length);
    }

    /**
     * Returns how many bytes were accepted, which can be fewer than length, or 0 when full; the
     * caller keeps the rest. With capacity 8, writeIndex 6, readIndex 3 and count 3, writing 4
     * fills 6, 7, 0 and 1, leaving writeIndex 2 and count 7.
     */
    public synchronized int write(byte[] data, int offset, int length) {
        if (count == capacity)
            return 0;
        int limit = capacity;
        if (writeIndex < readIndex)
            limit = readIndex;
        else
            limit = capacity;

        int bytesCopied = Math.min(limit - writeIndex, length);
        System.arraycopy(data, offset, buffer, writeIndex, bytesCopied);
        writeIndex += bytesCopied;
        if (writeIndex == capacity) {
            limit = Math.min(length - bytesCopied, readIndex);
            if (limit > 0) {
                System.arraycopy(data, offset + bytesCopied, buffer, 0, limit);
                writeIndex = limit;
                bytesCopied += limit;
            } else {
                writeIndex = 0;
            }
        }
        count += bytesCopied;
        return bytesCopied;
    }

    public synchronized int remaining() {
        return capacity - count;
    }

    public synchronized boolean writeByte(byte value) {
        if (count == capacity) {
            return false;
        }
        buffer[writeIndex] = value;
        writeIndex++;
        writeIndex %= capacity;
        count++;
        return true;
    }

    public synchronized int readByte() {
        if (count == 0) {
            return -1;
        }
        // The byte is returned as 0-255, so a stored 0xFF stays distinct from the empty
        // result.
        int result = buffer[readIndex] & 0xFF;
        readIndex++;
        readIndex %= capacity;
        count--;
        return result;
    }

    public synchronized int peekByte() {
        if (count > 0)
            return buffer[readIndex] & 0xFF;
        return -1;
    }

    /**
     * Only the indexes and count are reset; old bytes stay in the array until later writes
     * overwrite them.
     */
    public synchronized void clear() {
        count = 0;
        writeIndex = 0;
        readIndex = 0;
    }

    public synchronized int size() {
        return count;
    }
}
