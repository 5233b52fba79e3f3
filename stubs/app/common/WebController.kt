// Stand-in for a DivKit value holder (the evaluator of a runtime), which cannot be had here: renamed DivKit internal.
package app.common

class WebController(@JvmField val value: Any?, @JvmField val kind: Int)
