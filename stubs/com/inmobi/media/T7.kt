// Stand-in for an InMobi native asset internal, which cannot be had here: the InMobi SDK is not served.
package com.inmobi.media

class T7
