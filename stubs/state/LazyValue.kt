// Stand-in for a renamed third-party internal (a value computed on demand), which cannot be had here: its library is not on the class path.
package state

interface LazyValue {
    fun compute(): Any?
}
