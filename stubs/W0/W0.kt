// Stand-in for WorkManager's WorkManagerTaskExecutor, which cannot be had here: WorkManager is not on the class path.
package W0

class b_2(@JvmField val b: kotlinx.coroutines.CoroutineDispatcher)
