/*
 * Stores an instant as local millis plus a time zone and reduces it to UTC millis. Ordering,
 * equality and hashing use only those UTC millis, so the zone itself never matters to them.
 * toString prints that UTC instant as year-month-day hour:minute:second.
 */
package O4

import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

class OffsetTimestamp(val millis: Long, val timeZone: TimeZone) : Comparable<OffsetTimestamp> {
    val calendar by lazy(LazyThreadSafetyMode.NONE) {
        Calendar.getInstance(UTC_ZONE).apply { timeInMillis = utcMillis }
    }

    /**
     * Subtracts the zone's raw offset, cut to whole minutes. A +3h zone (10800000) turns local
     * 10800000 into UTC 0. Daylight saving is not counted, since rawOffset excludes it.
     */
    val utcMillis = millis - timeZone.rawOffset.div(60000).times(60000)

    override fun compareTo(other: OffsetTimestamp) = utcMillis.compareTo(other.utcMillis)

    override fun equals(other: Any?) = this === other ||
            other != null &&
            other is OffsetTimestamp &&
            utcMillis == other.utcMillis

    override fun hashCode() = utcMillis.hashCode()

    override fun toString() = with(calendar) {
        "${get(Calendar.YEAR)}" +
                "-" + "${get(Calendar.MONTH) + 1}".padStart(2, '0') +
                "-" + "${get(Calendar.DAY_OF_MONTH)}".padStart(2, '0') +
                " " + "${get(Calendar.HOUR_OF_DAY)}".padStart(2, '0') +
                ":" + "${get(Calendar.MINUTE)}".padStart(2, '0') +
                ":" + "${get(Calendar.SECOND)}".padStart(2, '0')
    }

    companion object {
        val UTC_ZONE = SimpleTimeZone(0, "UTC")
    }
}
