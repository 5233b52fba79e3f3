// Stand-in for a renamed observer list and its iterator, which cannot be had here: the library is not served.
package observers

class ObserverList : ArrayList<Any?>()

class ObserverListIterator(private val list: ObserverList) : Iterator<Any?> {
    private var index = 0

    override fun hasNext(): Boolean = index < list.size

    override fun next(): Any? {
        if (!hasNext()) throw NoSuchElementException()
        return list[index++]
    }
}
