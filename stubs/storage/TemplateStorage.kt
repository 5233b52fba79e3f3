// Stand-in for a renamed DivKit template storage, which cannot be had here: DivKit is not on the class path.
package storage

class TemplateStorage(val errorSink: ErrorSink = ErrorSink()) {
    class ErrorSink {
        val errors = ArrayList<Throwable>()

        fun report(error: Throwable) {
            errors.add(error)
        }
    }
}
