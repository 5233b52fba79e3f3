// Stand-in for a renamed DivKit view controller, which cannot be had here: DivKit is not on the class path.
package screens

interface ScreenController {
    fun update()
}
