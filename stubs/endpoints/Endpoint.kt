// Stand-in for a renamed third-party internal (an id made of a prefix, a label and a suffix), which cannot be had here: its library is not on the class path.
package endpoints

class Endpoint(val prefix: String, val label: String, val suffix: String)
