// Stand-in for a renamed third-party internal (a source that loads its content), which cannot be had here: its library is not on the class path.
package content

interface ContentSource {
    fun load(): Any?
}
