package experiments

/**
 * The experiments the backend put the user in: their version and set id, the test ids, and the
 * flags, each a JSON object of flag keys to values.
 */
public data class ExperimentsFlags(
    val version: String,
    val experimentSetId: String,
    val testIds: List<Long>,
    val flags: Set<String>,
) {
    public companion object {
        public val EMPTY: ExperimentsFlags = ExperimentsFlags("", "", emptyList(), emptySet())
    }
}
