package experimentsaware

import experiments.ExperimentsFlags

/** Flags that read experiments through a provider handed to them later. */
public interface ExperimentsAware {
    public fun setExperimentsProvider(provider: () -> ExperimentsFlags?)
}
