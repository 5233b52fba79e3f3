// Stand-in for OkHttp's Handshake (renamed), which cannot be had here: OkHttp is not on the class path.
package tls

import java.security.cert.Certificate

interface SessionInfo {
    fun certificates(): List<Certificate>
}
