// Stand-in for Room's RoomSQLiteQuery (renamed internal), which cannot be had here: Room is not on the class path.
package app.room

class SqlQuery private constructor(val sql: String, argCount: Int) {
    val bindings = arrayOfNulls<String>(argCount)

    fun bindString(index: Int, value: String) {
        bindings[index - 1] = value
    }

    fun release() {
        bindings.fill(null)
    }

    companion object {
        @JvmStatic
        fun acquire(argCount: Int, sql: String): SqlQuery = SqlQuery(sql, argCount)
    }
}
