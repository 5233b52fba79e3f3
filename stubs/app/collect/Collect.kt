// Stand-in for Guava's ImmutableList and its Builder (as bundled by ExoPlayer), which cannot be had here: Guava is not on the class path.
package app.collect

class FrozenList private constructor(private val items: List<Any?>) : AbstractList<Any?>() {
    override val size: Int get() = items.size

    override fun get(index: Int): Any? = items[index]

    companion object {
        @JvmStatic
        fun copyOf(items: Collection<Any?>): FrozenList = items as? FrozenList ?: FrozenList(ArrayList(items))
    }
}

class ListBuilder {
    private val items = ArrayList<Any?>()

    fun add(item: Any?): ListBuilder = apply { items.add(item) }

    fun build(): FrozenList = FrozenList.copyOf(items)
}
