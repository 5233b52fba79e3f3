/*
 * Reads the body's string and passes it, along with a value built from kType, to the shared json.
 * A null body or string gives null, and use closes the body.
 */
package app.serialization

import U5.o_2
import d3.g_2
import java.io.IOException
import n6.b_2
import q6.N_2

class JsonBodyConverter(private val kType: o_2) : BodyConverter<N_2, Any> {
    @Throws(IOException::class)
    override fun convert(body: N_2?): Any? = body?.use {
        it.string()?.let { json.a(g_2.A(b_2.d.b, kType), it) }
    }

    companion object {
        private val json = g_2.c {
            c = true
            a = true
            b = false
            e = true
        }
    }
}
