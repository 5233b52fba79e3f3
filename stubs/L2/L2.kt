// Stand-in for the CAS.AI consent flow, which cannot be had here: CAS SDK not served.
package L2

class e_2 {
    @JvmField var d: String? = null
}
