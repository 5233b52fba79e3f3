// Stand-in for the Digital Turbine Ignite service version, which cannot be had here: ad SDK not served.
package o1

class a_2(@JvmField val a: Boolean, @JvmField val b: String)
