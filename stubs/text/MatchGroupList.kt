// Stand-in for kotlin's MatcherMatchResult group values (renamed internal), which cannot be had here: it is internal to the stdlib.
package text

import java.util.regex.MatchResult

class MatchGroupList(private val match: MatchResult) {
    fun groupAt(index: Int): String = match.group(index) ?: ""
}
