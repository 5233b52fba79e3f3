// Stand-in for DivKit's raw-json storage read state (renamed), which cannot be had here: DivKit is not served.
package storage

import android.database.sqlite.SQLiteDatabase

class ReadState(val database: SQLiteDatabase)
