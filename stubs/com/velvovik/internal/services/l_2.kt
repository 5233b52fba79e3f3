// Stand-in for a CAS.AI internal service holding the app set id, which cannot be had here: the CAS.AI SDK is not served.
package com.velvovik.internal.services

open class l_2 {
    var d: String? = null
}
