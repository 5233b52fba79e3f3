// Stand-in for DivKit's VariableController and variable source (renamed), which cannot be had here: DivKit is not served.
package variablecontrol

class VariableController {
    val declarationObservers = ArrayList<(String) -> Unit>()
}

class VariableSource {
    val declarationObservers = ArrayList<(String) -> Unit>()
}
