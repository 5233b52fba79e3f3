// Stand-in for the CAS.AI ad type enum and MediationManager interface, which cannot be had here: CAS SDK not served.
package j1

enum class c_2(private val flag: Int) {
    Interstitial(2);

    fun a(): Int = flag
}

interface f_2
