// Stand-in for androidx.sqlite's FrameworkSQLiteOpenHelper and its OpenHelper / DBRefHolder (renamed internals), which cannot be had here: androidx.sqlite is not on the class path.
package sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Only keeps its arguments. androidx.sqlite instead places a named database under the no-backup
 * directory when useNoBackupDirectory is set.
 */
class SupportHelper(
    val context: Context,
    val name: String?,
    val callback: Callback,
    val useNoBackupDirectory: Boolean = false,
    val allowDataLoss: Boolean = false,
) {
    var writeAheadLoggingEnabled = false

    abstract class Callback(val version: Int) {
        abstract fun onCreate(db: SQLiteDatabase)
        abstract fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
    }
}

class DatabaseHolder {
    var database: SQLiteDatabase? = null
}

class NativeOpenHelper(
    context: Context,
    name: String?,
    val holder: DatabaseHolder,
    val callback: SupportHelper.Callback,
    val allowDataLoss: Boolean,
) : SQLiteOpenHelper(context, name, null, callback.version) {
    override fun onCreate(db: SQLiteDatabase) {
        holder.database = db
        callback.onCreate(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        holder.database = db
        callback.onUpgrade(db, oldVersion, newVersion)
    }
}
