package experiments

/** The experiments that the user was last put in; null while none are loaded. */
interface ExperimentsManager {
    fun getExperiments(): ExperimentsFlags?

    /** The test ids of the current experiments; none of them is known to have triggered. */
    fun currentTestIds(): TestIds? = getExperiments()?.let { TestIds(it.testIds.joinToString(","), null) }

    class TestIds(val testIds: String?, val triggeredTestIds: String?)
}
