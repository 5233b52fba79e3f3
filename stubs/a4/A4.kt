// Stand-in for DivKit's expression resolver, expressions runtime and resolver callback, which cannot be had here: renamed DivKit internals.
package a4

class b_2(
    @JvmField val a: Any?,
    @JvmField val b: app.common.WebController,
    @JvmField val c: B4.d_2,
    @JvmField val d: d_2,
)

class c_2(
    @JvmField val a: b_2,
    @JvmField val b: Any?,
    @JvmField val c: Any?,
    @JvmField val d: Any?,
)

interface d_2
