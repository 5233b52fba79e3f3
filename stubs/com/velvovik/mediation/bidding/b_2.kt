// Stand-in for CAS.AI's bid info, which cannot be had here: the CAS.AI mediation SDK is not served.
package com.velvovik.mediation.bidding

class b_2(val id: String?, val currency: String, val price: Double, val adMarkup: String?, val network: Int) {
    constructor(price: Double) : this(null, "USD", price, null, 0)
}
