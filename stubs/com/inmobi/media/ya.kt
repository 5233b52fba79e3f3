// Stand-in for an InMobi request internal, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.media

class ya
