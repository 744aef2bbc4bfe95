/*
 * Hands out 4096-byte buffers from a shared unbounded queue, allocating a new one when the queue
 * is empty, and takes them back for reuse.
 */
package alleNor;

import java.util.concurrent.LinkedBlockingQueue;

class BufferPool {

    private static final LinkedBlockingQueue<byte[]> queue =
            new LinkedBlockingQueue<>();

    static byte[] get() {
        byte[] buf = queue.poll();
        if (buf == null)
            buf = new byte[4096];
        return buf;
    }

    static void put(byte[] buf) {
        queue.offer(buf);
    }
}
