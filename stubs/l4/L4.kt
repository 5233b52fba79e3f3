// Stand-in for DivKit's DivStatePath, which cannot be had here: renamed DivKit internal.
package l4

class c_2(@JvmField val a: Long, @JvmField val b: List<Pair<String, String>>) {
    fun c(): String? {
        if (b.isEmpty()) return null
        val parts = mutableListOf(a.toString())
        b.dropLast(1).forEach { parts.add(it.first); parts.add(it.second) }
        parts.add(b.last().first)
        return parts.joinToString("/")
    }
}
