// Stand-in for kotlinx.coroutines' ScopeCoroutine (renamed internal), which cannot be had here: a job that knows its parent job.
package d6

import Y5.g0_2

abstract class s_2 : g0_2 {
    abstract val parent: g0_2?
}
