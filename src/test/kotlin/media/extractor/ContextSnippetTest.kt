/*
 * Checks how ContextSnippet formats a match inside a 50-letter text, and the two messages of
 * IdNotFoundException.
 */
package media.extractor

import org.junit.Assert.assertEquals
import org.junit.Test

class ContextSnippetTest {
    /**
     * Letters a to z, then a to x, so every position is easy to tell apart.
     */
    private val text = (0 until 50).joinToString("") { ('a' + it % 26).toString() }

    @Test
    fun formatsTheMatchWithItsContext() {
        // The documented case: length 50, startIndex 30, endIndex 11 marks [30, 40).
        val snippet = ContextSnippet(30, 11, text)
        assertEquals(
            "..." + text.substring(10, 30) + "[" + text.substring(30, 40) + "]" + text.substring(40, 50),
            snippet.formatWithContext(text)
        )
    }

    @Test
    fun cutsLongContextAfterTheMatch() {
        // The expected strings fit a match ending at length + 1 - endIndex: 51 - 41 = 10 here and
        // 51 - 11 = 40 above. Up to 20 characters are kept on each side, with "..." only where
        // context is cut.
        val snippet = ContextSnippet(5, 41, text)
        assertEquals(
            text.substring(0, 5) + "[" + text.substring(5, 10) + "]" + text.substring(10, 30) + "...",
            snippet.formatWithContext(text)
        )
    }

    @Test
    fun aMatchThatSpansTheTextHasNoContext() {
        assertEquals("[$text]", ContextSnippet(0, 1, text).formatWithContext(text))
    }

    @Test
    fun idNotFoundMessages() {
        assertEquals("ID not found with key abc", IdNotFoundException("abc").message)
        // With the extra argument the given text is the whole message, without the key wording.
        assertEquals("plain message", IdNotFoundException("plain message", 0).message)
    }
}
