// Stand-in for DivKit's evaluable value type enum, which cannot be had here: renamed DivKit internal.
package app.evaluation

enum class ValueType { INTEGER, NUMBER }
