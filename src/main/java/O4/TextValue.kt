/*
 * Wraps a string and compares, hashes and prints exactly as that string.
 */
package O4

class TextValue(val text: String) {
    override fun equals(other: Any?) = other is TextValue && text == other.text

    override fun hashCode(): Int = text.hashCode()

    override fun toString() = text
}
