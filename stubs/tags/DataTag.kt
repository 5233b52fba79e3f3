// Stand-in for DivKit's DivDataTag (renamed), which cannot be had here: DivKit is not served.
package tags

class DataTag(val id: String)
