/*
 * Renders part of a string in brackets with up to 20 characters of surrounding context on each
 * side. startIndex counts from the front, while endIndex counts from the back with a one-character
 * offset. The bracketed part comes from input, but the context comes from text.
 */
package media.extractor

class ContextSnippet(val text: String?, other: String?) {
    var startIndex: Int = 0
    var endIndex: Int = 0

    constructor(startIndex: Int, endIndex: Int, text: String?) : this(text, null) {
        this.startIndex = startIndex
        this.endIndex = endIndex
    }

    fun formatWithContext(input: String): String {
        val matchedText = input.substring(startIndex, input.length - endIndex + 1)
        var result = "[$matchedText]"

        if (startIndex > 0) {
            // For example, startIndex 25 gives "..." plus text[5, 25), while startIndex 10 gives
            // text[0, 10) with no ellipsis.
            val prefix = if (startIndex > 20) "..." else ""
            val startOffset = Math.max(0, startIndex - 20)
            result = prefix + text!!.substring(startOffset, startIndex) + result
        }

        if (endIndex > 0) {
            // "..." is appended only when more than 20 characters follow the match's end in text.
            val suffix = if (text!!.length - endIndex + 1 < text.length - 20) "..." else ""
            val endOffset = Math.min(text.length - endIndex + 21, text.length)
            result = StringBuilder().append(result).append(
                text.substring(text.length - endIndex + 1, endOffset) + suffix
            ).toString()
        }

        return result
    }
}
