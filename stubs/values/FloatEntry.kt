// Stand-in for a renamed float value holder, which cannot be had here: the library is not served.
package values

class FloatEntry(val value: Float)
