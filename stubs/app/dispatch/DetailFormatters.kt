// Stand-in for DivKit's error-panel detail line formatters, which cannot be had here: renamed DivKit internal.
package app.dispatch

object DetailFormatters {
    @JvmField
    val errorLine: (Throwable) -> String = { e ->
        val cause = e.cause
        if (cause != null) " - ${e.message} (cause: $cause)" else " - ${e.message}"
    }

    @JvmField
    val warningLine: (Throwable) -> String = { e -> " - ${e.message}" }
}
