// Stand-in for a renamed third-party internal (an element type only used for a sized array), which cannot be had here: its library is not on the class path.
package sources

class SourceItem
