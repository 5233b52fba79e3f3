// Stand-in for a DivKit runtime-store callback (renamed internal), which cannot be had here: DivKit is not on the class path.
package actions

class TargetAction(val target: Any, val kind: Int) : a4.d_2
