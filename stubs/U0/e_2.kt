// Stand-in for DivKit's temporary DivState cache, which cannot be had here: renamed DivKit internal.
package U0

class e_2 {
    @JvmField val c: MutableMap<Pair<String, String>, String> = LinkedHashMap()
}
