// Stand-in for kotlinx.serialization's JsonTreeEncoder (renamed internal), which cannot be had here: kotlinx.serialization keeps it internal.
package jsonencoding

class TreeEncoder {
    val tagStack = ArrayList<String>()
    val content = LinkedHashMap<String, Any?>()

    fun putElement(key: String, element: Any?) {
        content[key] = element
    }
}
