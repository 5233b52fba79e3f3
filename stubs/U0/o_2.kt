// Stand-in for WorkManager's WorkSpec, which cannot be had here: WorkManager is not on the class path.
package U0

class o_2(
    @JvmField val a_5: String,
    @JvmField val generation: Int = 0,
    @JvmField val constraints: Set<String> = emptySet(),
) {
    fun e(): Boolean = constraints.isNotEmpty()
}
