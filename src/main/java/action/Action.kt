package action

/**
 * One action that the ActionsExecutor runs: [perform] gives its result; one that [conflictsWith] an action still
 * running is not started, and each running one it does not conflict with is handed to [afterPrevious] first.
 */
interface Action<R> {
    suspend fun perform(): R

    fun conflictsWith(other: Action<*>): Boolean

    suspend fun afterPrevious(other: Action<*>)
}
