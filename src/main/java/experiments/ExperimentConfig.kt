package experiments

/** The experiments the server turned on for this user. */
interface ExperimentConfig
