/*
 * One class plays several roles chosen by its constructor, and each role reuses bits and delegate
 * differently. As type 4, built by ensureChild or the Int constructor, it is an unbounded bit set:
 * bits holds indices 0–63 and delegate is a child tracker for the rest, so each operation
 * subtracts 64 and recurses down the chain. As type 2, it forwards extractor reads and outputs to
 * delegate and subtracts the start offset held in bits from reported positions. It also serves as
 * a single-event subtitle and as a timed error collector.
 */
package media.extractor

import android.os.SystemClock
import app.render.Assertions
import collect.ImmutableList
import collect.RegularImmutableList
import media.parser.DefaultExtractorInput
import media.parser.ExtractorInput
import media.parser.ExtractorOutput
import media.parser.SeekMap
import media.parser.TrackOutput
import media.seek.OffsetSeekMap
import media.text.Subtitle
import streams.Source

class BitmaskTracker(val type: Int, var bits: Long, var delegate: Any?) : ExtractorInput, ExtractorOutput, Subtitle {

    constructor(source: Source) : this(6, 262144L, source)

    /**
     * The check keeps positions reported relative to startOffset from starting out negative.
     */
    constructor(input: DefaultExtractorInput, startOffset: Long) : this(2, startOffset, input) {
        Assertions.checkArgument(input.position >= startOffset)
    }

    constructor(type: Int) : this(type, 0L, null)

    override fun advancePeekPosition(length: Int) {
        (delegate as ExtractorInput).advancePeekPosition(length)
    }

    fun clearAll() {
        bits = 0
        (delegate as BitmaskTracker?)?.clearAll()
    }

    /**
     * Counts set bits at indices below targetBit. For example, bits 0b1011 with targetBit 2 masks
     * to 0b11 and returns 2. Past index 63, it adds all 64 of this word's bits to the child's
     * count.
     */
    fun countBitsBefore(targetBit: Int): Int {
        val child = delegate as BitmaskTracker?
        if (child == null) {
            if (targetBit >= 64) {
                return bits.countOneBits()
            }
            // With targetBit 0 the mask is 0, so the count is 0.
            return (bits and (1L shl targetBit) - 1L).countOneBits()
        }
        if (targetBit < 64) {
            return (bits and (1L shl targetBit) - 1L).countOneBits()
        }
        val childCount = child.countBitsBefore(targetBit - 64)
        return bits.countOneBits() + childCount
    }

    override fun endTracks() {
        (delegate as ExtractorOutput).endTracks()
    }

    fun getBit(targetBit: Int): Boolean {
        return if (targetBit >= 64) {
            // Reading past index 63 creates an empty child even when the result is just false.
            ensureChild()
            (delegate as BitmaskTracker).getBit(targetBit - 64)
        } else {
            (bits and (1L shl targetBit)) != 0L
        }
    }

    override fun getCues(timeUs: Long): List<*> {
        // In the subtitle role, bits is the cue start time. With bits 5000, time 4999 yields an
        // empty list and 5000 yields the cue list held in delegate.
        return if (timeUs >= bits) delegate as ImmutableList<*> else RegularImmutableList.EMPTY
    }

    override fun getEventTime(index: Int): Long {
        Assertions.checkArgument(index == 0)
        return bits
    }

    override fun getEventTimeCount(): Int = 1

    /**
     * Length, peek position and read position are all shifted by the start offset, so they read as
     * if the stream began there.
     */
    override fun getLength(): Long = (delegate as ExtractorInput).getLength() - bits

    /**
     * Index 0 is the next event only while the start time lies ahead. After that there is none,
     * which returns -1.
     */
    override fun getNextEventTimeIndex(timeUs: Long): Int = if (bits > timeUs) 0 else -1

    override fun getPeekPosition(): Long = (delegate as ExtractorInput).getPeekPosition() - bits

    override fun getPosition(): Long = (delegate as ExtractorInput).getPosition() - bits

    // Collects errors and throws them together once 100 ms have passed since the first one was recorded.
    fun recordError(error: Exception) {
        val now = SystemClock.elapsedRealtime()
        // The first error is stored and bits becomes its deadline, 100 ms after that error.
        if ((delegate as Exception?) == null) {
            delegate = error
            bits = now + 100
        }
        // With a first error at t=1000, a call at 1100 or later attaches its own error as
        // suppressed to the stored one. It then throws the stored error and clears delegate, so
        // the next error starts a new window.
        if (now >= bits) {
            val current = delegate as Exception
            // The identity check keeps an exception from being added as suppressed to itself,
            // which addSuppressed rejects.
            if (current !== error) {
                current.addSuppressed(error)
            }
            val toThrow = delegate as Exception
            delegate = null
            throw toThrow
        }
    }

    override fun peekFully(buffer: ByteArray, offset: Int, length: Int, retry: Boolean): Boolean {
        return (delegate as ExtractorInput).peekFully(buffer, offset, length, retry)
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        return (delegate as ExtractorInput).read(buffer, offset, length)
    }

    override fun readFully(buffer: ByteArray, offset: Int, length: Int, retry: Boolean): Boolean {
        return (delegate as ExtractorInput).readFully(buffer, offset, length, retry)
    }

    override fun resetPeekPosition() {
        (delegate as ExtractorInput).resetPeekPosition()
    }

    override fun seekMap(v: SeekMap) {
        (delegate as ExtractorOutput).seekMap(OffsetSeekMap(this, v))
    }

    fun ensureChild() {
        if ((delegate as BitmaskTracker?) == null) {
            // Children are type 4 with no bits set, so they print as bit sets in toString.
            delegate = BitmaskTracker(4)
        }
    }

    fun setBit(targetBit: Int) {
        if (targetBit >= 64) {
            ensureChild()
            (delegate as BitmaskTracker).setBit(targetBit - 64)
        } else {
            bits = bits or (1L shl targetBit)
        }
    }

    fun clearBit(targetBit: Int) {
        // Clearing never creates a child, because bits past the existing chain are already unset.
        if (targetBit >= 64) {
            (delegate as BitmaskTracker?)?.clearBit(targetBit - 64)
        } else {
            bits = (1L shl targetBit).inv() and bits
        }
    }

    /**
     * Inserts value at targetBit and shifts the bits above it up one place. Bit 63 carries into
     * the child's bit 0. For example, bits 0b101 with target 1 and value true becomes 0b1001 after
     * the shift, then 0b1011.
     */
    fun setAndMaybeShift(targetBit: Int, value: Boolean) {
        if (targetBit >= 64) {
            ensureChild()
            (delegate as BitmaskTracker).setAndMaybeShift(targetBit - 64, value)
        } else {
            // The top bit must be read before the shift pushes it out of this word.
            val shouldShift = (bits and Long.MIN_VALUE) != 0L
            val mask = (1L shl targetBit) - 1
            bits = (mask.inv() and bits shl 1) or (mask and bits)
            if (value) setBit(targetBit) else clearBit(targetBit)
            // An existing child is shifted even when the carry is false, so its bits keep their
            // indices relative to this word.
            if (shouldShift || (delegate as BitmaskTracker?) != null) {
                ensureChild()
                (delegate as BitmaskTracker).setAndMaybeShift(0, shouldShift)
            }
        }
    }

    /**
     * Removes targetBit and shifts the bits above it down one place. Returns whether the bit was
     * set. For example, bits 0b1101 with target 2 returns true and leaves 0b101.
     */
    fun shiftAndRemove(targetBit: Int): Boolean {
        if (targetBit >= 64) {
            ensureChild()
            return (delegate as BitmaskTracker).shiftAndRemove(targetBit - 64)
        }
        val mask = 1L shl targetBit
        val existed = (bits and mask) != 0L
        bits = bits and mask.inv()
        // Bit targetBit is cleared before the rotation, so the bit that wraps into position 63 is
        // always 0.
        bits = (mask - 1 and bits) or java.lang.Long.rotateRight((mask - 1).inv() and bits, 1)
        (delegate as BitmaskTracker?)?.let {
            // The child's lowest bit moves into position 63 before the child itself shifts down.
            if (it.getBit(0)) setBit(63)
            (delegate as BitmaskTracker).shiftAndRemove(0)
        }
        return existed
    }

    override fun skipFully(length: Int) {
        (delegate as ExtractorInput).skipFully(length)
    }

    override fun toString(): String {
        // Higher words print first, then "xx", then this word in binary without leading zeros.
        return if (type == 4) {
            if ((delegate as BitmaskTracker?) == null) java.lang.Long.toBinaryString(bits)
            else "${delegate}xx${java.lang.Long.toBinaryString(bits)}"
        } else super.toString()
    }

    override fun track(targetBit: Int, value: Int): TrackOutput {
        return (delegate as ExtractorOutput).track(targetBit, value)
    }

    override fun peekFully(buffer: ByteArray, offset: Int, length: Int) {
        (delegate as ExtractorInput).peekFully(buffer, offset, length)
    }

    override fun readFully(buffer: ByteArray, offset: Int, length: Int) {
        (delegate as ExtractorInput).readFully(buffer, offset, length)
    }
}
