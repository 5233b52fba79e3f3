// Stand-in for the Digital Turbine Ignite version parser, which cannot be had here: ad SDK not served.
package d1

import org.json.JSONObject

object D_2 {
    @JvmStatic
    fun H(json: JSONObject): o1.a_2 {
        val version = json.optString("version", "")
        return o1.a_2(version.isNotEmpty(), version)
    }
}
