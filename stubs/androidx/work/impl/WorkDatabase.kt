// Stand-in for WorkManager's WorkDatabase (a Room database): work-runtime needs Room and coroutines AARs beyond the AndroidX line that aapt 1 links here.
package androidx.work.impl

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.CancellationSignal
import app.room.SqlQuery

open class WorkDatabase(val db: SQLiteDatabase) {

    class WorkSpecDao(val database: WorkDatabase)

    fun workSpecDao(): WorkSpecDao = WorkSpecDao(this)

    fun assertNotSuspendingTransaction() {}

    fun query(query: SqlQuery, signal: CancellationSignal?): Cursor = db.rawQuery(query.sql, query.bindings, signal)

    fun runInTransaction(body: Runnable) {
        db.beginTransaction()
        try {
            body.run()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
