// Stand-in for DivKit's evaluation context, which cannot be had here: renamed DivKit internal.
package U0

class i(@JvmField val a: Any?, @JvmField val c: J1.c_2, @JvmField val f: T.m_2)
