package experiments

/** The experiments the server turned on for this user. */
interface ExperimentConfig {
    /** Whether the experiment [name] is on; none is unless the server turned it on. */
    fun isEnabled(name: String): Boolean = false

    /** The number the experiment [name] sets; 0 unless the server set one. */
    fun getInt(name: String): Int = 0
}
