// Stand-in for androidx.datastore's SingleProcessDataStore (renamed internal), which cannot be had here: DataStore is not on the class path.
package store

import java.io.File

class FileStore(val produceFile: () -> File) {
    companion object {
        val activeFiles = LinkedHashSet<String>()
        val activeFilesLock = Any()
    }
}
