// Stand-in for DivKit's overflow menu item (DivAction.MenuItem, renamed), which cannot be had here: DivKit is not served.
package model

class MenuItem(val text: Expression) {
    fun interface Expression {
        fun evaluate(resolver: Any?): Any
    }
}
