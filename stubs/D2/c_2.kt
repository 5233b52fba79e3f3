// Stand-in for the CAS.AI placeholder mediation manager (second process or invalid ID), which cannot be had here: CAS SDK not served.
package D2

class c_2(@JvmField val a: String, @JvmField val b: Int) : j1.f_2
