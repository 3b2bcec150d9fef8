package payexperiments

/** The experiments configuration the pay SDK registers with Zen. */
object PlusPayExperimentsConfig
