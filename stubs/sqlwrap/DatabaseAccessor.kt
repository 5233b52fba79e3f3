// Stand-in for a renamed DivKit database manager, which cannot be had here: DivKit is not on the class path.
package sqlwrap

import android.database.sqlite.SQLiteDatabase
import core.DatabaseOpener

class DatabaseAccessor(val opener: DatabaseOpener) {
    fun wrap(database: SQLiteDatabase): OpenDatabase = OpenDatabase(this, database)

    class OpenDatabase(val accessor: DatabaseAccessor, val database: SQLiteDatabase)
}
