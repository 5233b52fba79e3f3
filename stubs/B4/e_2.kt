// Stand-in for DivKit's DivStateCache, which cannot be had here: renamed DivKit internal.
package B4

class e_2 {
    @JvmField val states: MutableMap<Pair<String, String>, String> = LinkedHashMap()

    fun f(cardId: String, path: String, stateId: String) {
        states[Pair(cardId, path)] = stateId
    }
}
