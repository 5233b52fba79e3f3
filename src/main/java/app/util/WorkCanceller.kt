/*
 * Cancels one piece of work by its spec id through the given controller.
 */
package app.util

import app.work.WorkController

/**
 * The work-cancelling helper of the work dispatchers.
 */
object WorkCanceller {
    fun cancelWork(controller: WorkController, workSpecId: String) {
        controller.cancelWorkById(workSpecId)
    }
}
