// Stand-in for WorkManager's WorkManagerImpl and Schedulers (renamed internals), which cannot be had here: WorkManager is not on the class path.
package app.dispatch2

import androidx.work.impl.WorkDatabase
import app.work.WorkController

class WorkManagerCore(
    val configuration: Any?,
    val workDatabase: WorkDatabase,
    val schedulers: List<WorkScheduling.Scheduler>,
) : WorkController {
    /** Marks the work spec cancelled (state 5). */
    override fun cancelWorkById(id: String) {
        workDatabase.db.execSQL("UPDATE workspec SET state = 5 WHERE id = ?", arrayOf(id))
    }
}

object WorkScheduling {
    interface Scheduler {
        fun schedule(configuration: Any?, database: WorkDatabase)
    }

    fun schedule(configuration: Any?, database: WorkDatabase, schedulers: List<Scheduler>) {
        for (scheduler in schedulers) scheduler.schedule(configuration, database)
    }
}
