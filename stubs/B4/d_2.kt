// Stand-in for DivKit's ErrorCollector, which cannot be had here: renamed DivKit internal.
package B4

class d_2 {
    @JvmField val b: MutableList<Throwable> = ArrayList()
    @JvmField val d: MutableList<Throwable> = ArrayList()
    @JvmField val e: MutableList<(List<Throwable>, List<Throwable>) -> Unit> = ArrayList()

    fun a(error: Throwable) {
        b.add(error)
        c()
    }

    fun c() {
        e.forEach { it(b, d) }
    }
}
