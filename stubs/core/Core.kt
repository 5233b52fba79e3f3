// Stand-in for renamed DivKit internals (a content holder and a database opener), which cannot be had here: DivKit is not on the class path.
package core

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class Container(val content: Any?)

class DatabaseOpener(val openHelper: SQLiteOpenHelper) {
    var database: SQLiteDatabase? = null
    var openCount = 0
    val threads = LinkedHashSet<Thread>()
}
