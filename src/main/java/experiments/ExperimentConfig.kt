package experiments

/**
 * The messenger's experiments. The first commit has no request that asks the server for them, so here each one
 * reads off.
 */
interface ExperimentConfig {
    /** Whether the experiment [name] is on: off, as no experiment is fetched. */
    fun isEnabled(name: String): Boolean = false

    /** The number the experiment [name] sets: 0, as no experiment is fetched. */
    fun getInt(name: String): Int = 0
}
