// Stand-in for OkHttp's Http2Connection and Http2Writer (renamed internals), which cannot be had here: OkHttp is not on the class path.
package connections

import java.io.IOException
import java.io.OutputStream

class Connection(output: OutputStream) {
    val frames = FrameWriter(output)
    var connectionCode = -1
    var streamCode = -1
    var failure: IOException? = null

    /**
     * Records the codes and closes output only; OkHttp's close also sends GOAWAY and closes open
     * streams.
     */
    fun fail(connectionCode: Int, streamCode: Int, e: IOException?) {
        this.connectionCode = connectionCode
        this.streamCode = streamCode
        failure = e
        try {
            frames.output.close()
        } catch (_: IOException) {
        }
    }

    class FrameWriter(val output: OutputStream) {
        fun send(payload1: Int, payload2: Int, ack: Boolean) {
            val frame = ByteArray(17)
            frame[2] = 8
            frame[3] = 6
            frame[4] = if (ack) 1 else 0
            for (i in 0 until 4) {
                frame[9 + i] = (payload1 ushr (24 - 8 * i)).toByte()
                frame[13 + i] = (payload2 ushr (24 - 8 * i)).toByte()
            }
            output.write(frame)
            output.flush()
        }
    }
}
