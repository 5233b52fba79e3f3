/*
 * Wraps an ARGB int and compares and hashes by it; toString gives "#" plus eight uppercase hex
 * digits, so 255 prints as "#000000FF".
 */
package O4

class Color(val argb: Int) {
    override fun equals(other: Any?): Boolean {
        return other is Color && argb == other.argb
    }

    override fun hashCode(): Int {
        return Integer.hashCode(argb)
    }

    override fun toString(): String {
        return formatHex(argb)
    }

    companion object {
        fun formatHex(argb: Int) = "#" + Integer.toHexString(argb).padStart(8, '0').uppercase()
    }
}
