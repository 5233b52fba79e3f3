// Stand-in for a renamed javax.inject-style Provider, which cannot be had here: its library is not on the class path.
package inject

interface InstanceProvider {
    fun get(): Any?
}
