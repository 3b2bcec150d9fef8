package experiments

/** The experiments that the user was last put in; null while none are loaded. */
interface ExperimentsManager {
    fun getExperiments(): ExperimentsFlags?

    /** The experiments that the flags holders read, as they are now. */
    val extraHeadersFlow: ExperimentsFlags? get() = getExperiments()

    /** The test ids of the current experiments; none of them is known to have triggered. */
    fun currentTestIds(): TestIds? = getExperiments()?.let { TestIds(it.testIds.joinToString(","), null) }

    /** Returns once the experiments are loaded; a manager that loads none is ready at once. */
    suspend fun awaitReady() = Unit

    class TestIds(val testIds: String?, val triggeredTestIds: String?)
}
