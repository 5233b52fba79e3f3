/*
 * Turns page-reported strings into an ordered search query list without duplicates.
 */
package app.queries

/**
 * Builds the film searches from what the image-search page reports.
 */
object QueryLists {
    /**
     * Matches a separator with spaces on both sides and everything after it: "Film Name - Site"
     * becomes "Film Name", while "Spider-Man" keeps its hyphen.
     */
    private val siteSuffix = Regex("\\s+[-|\u2014\u2013:]\\s+.*$")

    /**
     * Adds each value not yet in list: tags as they are, site titles without the " - site"
     * part that follows the name.
     */
    fun append(list: ArrayList<String>, values: Array<String>?, tags: Boolean) {
        // A null values array adds nothing.
        for (value in values ?: return) {
            val query = (if (tags) value else value.replace(siteSuffix, "")).trim()
            if (query.isNotEmpty() && query !in list) list.add(query)
        }
    }
}
