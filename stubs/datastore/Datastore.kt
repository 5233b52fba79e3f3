// Stand-in for androidx.datastore's SingleProcessDataStore and Final state (renamed internals), which cannot be had here: DataStore is not on the class path.
package datastore

import java.io.File

class FileDataStore(private val produceFile: () -> File) {
    val downstreamFlow = StateFlow()

    fun file(): File = produceFile()

    class StateFlow {
        var value: Any? = null

        fun updateState(expectedState: Any?, newState: Any): Boolean = synchronized(this) {
            if (expectedState != null && value != expectedState) return false
            value = newState
            true
        }
    }

    companion object {
        val activeFiles = LinkedHashSet<String>()
        val activeFilesLock = Any()
    }
}

class FinalState(val finalException: Throwable)
