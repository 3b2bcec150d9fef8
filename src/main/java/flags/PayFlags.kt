package flags

/** The pay SDK's set of flags. */
public interface FeatureFlags : PlusFlags
