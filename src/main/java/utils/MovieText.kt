/*
 * Builds a film's display text, e.g. format(1, "Alien", "1979") gives "Alien (1979)"; any other
 * kind, or an empty year, gives the title alone.
 */
package utils

/**
 * Film texts; kind 1 is "Title (Year)", or the title alone without a year.
 */
object MovieText {
    fun format(kind: Int, title: String, year: String): String =
        if (kind == 1 && year.isNotEmpty()) "$title ($year)" else title
}
