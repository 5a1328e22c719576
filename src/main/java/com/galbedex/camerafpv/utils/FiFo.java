/*
 * Fixed-size circular byte buffer shared by writers and readers under one lock: write copies as
 * many bytes as fit starting at tail, read copies out as many as are stored starting at front, and
 * both wrap at the array end. Because front equals tail both when empty and when full, the isEmpty
 * and isFull flags tell the two cases apart, and getActualSize depends on them being kept in step.
 */
package com.galbedex.camerafpv.utils;

/**
 * Thread-safe byte ring buffer.
 */
public class FiFo {
    private int FIFO_SIZE;
    private int front = 0;
    private int tail = 0;
    private byte[] buffer;
    private boolean isEmpty = true;
    private boolean isFull = false;
    private Object lock = new Object();

    public FiFo() {
        // Default capacity is 4 MiB, that is 4,194,304 bytes.
        FIFO_SIZE = 1024 * 1024 * 4;
        buffer = new byte[FIFO_SIZE];
    }

    public FiFo(int size) {
        FIFO_SIZE = size;
        buffer = new byte[FIFO_SIZE];
    }


    /**
     * Returns the number of bytes copied into data, at most size; 0 when size < 1 or nothing is
     * stored. data must have room for size bytes.
     */
    public int read(byte[] data, int size) {
        synchronized (lock) {
            int nPacketSize = 0;
            if (size < 1 || isEmpty || (nPacketSize = getActualSize()) == 0) {
                return 0;
            } else {
                if (nPacketSize > size) {
                    nPacketSize = size;
                    isEmpty = false;
                } else {
                    isEmpty = true;
                }

                if (isFull == true) {
                    isFull = false;
                }
            }


            // With tail ahead of front the stored bytes are contiguous; otherwise they may wrap.
            // E.g. capacity 8, front 6, reading 4 bytes copies 2 from 6..7 and 2 from 0..1, and
            // front becomes 6 + 4 - 8 = 2.
            if (tail > front) {
                System.arraycopy(buffer, front, data, 0, nPacketSize);
                front += nPacketSize;
            } else {
                if (nPacketSize > (FIFO_SIZE - front)) {
                    System.arraycopy(buffer, front, data, 0, (FIFO_SIZE - front));
                    System.arraycopy(buffer, 0, data, FIFO_SIZE - front, nPacketSize - (FIFO_SIZE - front));
                } else {
                    System.arraycopy(buffer, front, data, 0, nPacketSize);
                }
                front = (front + nPacketSize) >= FIFO_SIZE ? (front + nPacketSize - FIFO_SIZE) : (front + nPacketSize);
            }

            return nPacketSize;
        }
    }


    /**
     * Returns the number of bytes accepted, which is fewer than size when space runs short; 0 when
     * already full or size < 1.
     */
    public int write(byte[] data, int size) {

        synchronized (lock) {
            int produce = 0;
            int nSrcSize = getActualSize();
            if (size < 1 || isFull) {
                return 0;
            }

            // Strict comparison, so filling exactly the free space sets isFull: capacity 8 holding
            // 5, writing 3 stores all 3 and marks the buffer full.
            if ((FIFO_SIZE - nSrcSize) > size) {
                produce = size;
                isFull = false;
            } else {
                produce = FIFO_SIZE - nSrcSize;
                isFull = true;
            }

            if (isEmpty == true) {
                isEmpty = false;
            }

            if (tail >= front) {
                if ((FIFO_SIZE - tail) >= produce) {
                    System.arraycopy(data, 0, buffer, tail, produce);
                    // Landing exactly on the array end wraps tail to 0 so the next write starts at
                    // the beginning.
                    tail = ((tail + produce) < FIFO_SIZE ? (tail + produce) : 0);
                } else {
                    System.arraycopy(data, 0, buffer, tail, FIFO_SIZE - tail);
                    System.arraycopy(data, FIFO_SIZE - tail, buffer, 0, produce - (FIFO_SIZE - tail));
                    tail = tail + produce - FIFO_SIZE;
                }
            } else {
                System.arraycopy(data, 0, buffer, tail, produce);
                tail = (tail + produce) >= FIFO_SIZE ? (tail + produce - FIFO_SIZE) : (tail + produce);
            }
            return produce;
        }
    }


    /**
     * Not empty with tail at or behind front means the data wraps or the buffer is full: front 6,
     * tail 2, capacity 8 gives 8 - 4 = 4, and front equal to tail gives the whole capacity.
     */
    public int getActualSize() {
        synchronized (lock) {
            if (isEmpty) {
                return 0;
            }

            if (tail > front) {
                return tail - front;
            } else {
                return FIFO_SIZE - (front - tail);
            }
        }
    }

}
