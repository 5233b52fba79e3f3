/*
 * Unit tests that pin the text form, equality and ordering of Color, OffsetTimestamp and
 * TextValue. The timestamp cases rely on the constructor taking local wall-clock millis plus a
 * zone. The instant it keeps is UTC, and toString prints the fields of that UTC instant, not the
 * local ones.
 */
package O4

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.SimpleTimeZone

class ValueTypesTest {
    /**
     * A fixed UTC+3 zone with no daylight time, so the three-hour shift is the same on every date.
     */
    private val moscow = SimpleTimeZone(3 * 3600_000, "MSK")
    private val utc = OffsetTimestamp.UTC_ZONE

    @Test
    fun colorTextIsEightHexDigits() {
        // The text is the Int's eight hex digits, zero-padded and upper case, and the top byte
        // survives even when the Int is negative.
        assertEquals("#FF00A0FF", Color(0xFF00A0FF.toInt()).toString())
        assertEquals("#000000FF", Color(0xFF).toString())
        // Colors built from the same Int are equal, and a difference of one bit makes them
        // unequal.
        assertEquals(Color(0x10203040), Color(0x10203040))
        assertNotEquals(Color(0x10203040), Color(0x10203041))
    }

    @Test
    fun timestampTextIsItsUtcFields() {
        // 2024-03-05 10:08:09 local time in UTC+3 is 07:08:09 UTC.
        val local = 1709622489000L + 3 * 3600_000
        val timestamp = OffsetTimestamp(local, moscow)
        assertEquals(1709622489000L, timestamp.utcMillis)
        // In the UTC zone, local millis and UTC millis are the same, so this prints the local wall
        // time unchanged.
        assertEquals("2024-03-05 10:08:09", OffsetTimestamp(local, utc).toString())
        assertEquals("2024-03-05 07:08:09", timestamp.toString())
    }

    @Test
    fun timestampsCompareByInstantAcrossZones() {
        // Three hours of local millis in UTC+3 is exactly the epoch instant, so this value must
        // match epoch in equals, hashCode and compareTo.
        val sameInstant = OffsetTimestamp(3 * 3600_000L, moscow)
        val epoch = OffsetTimestamp(0L, utc)
        assertEquals(epoch, sameInstant)
        assertEquals(epoch.hashCode(), sameInstant.hashCode())
        assertEquals(0, epoch.compareTo(sameInstant))
        // The same local millis in UTC+3 is an earlier instant than in UTC.
        val later = OffsetTimestamp(3 * 3600_000L, utc)
        assertTrue(sameInstant < later)
        assertNotEquals(later, sameInstant)
    }

    @Test
    fun textValueIsItsText() {
        assertEquals("abc", TextValue("abc").toString())
        // TextValue equality follows its text alone.
        assertEquals(TextValue("abc"), TextValue("abc"))
        assertNotEquals(TextValue("abc"), TextValue("abd"))
    }
}
