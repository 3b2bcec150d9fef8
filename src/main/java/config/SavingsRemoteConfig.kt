package config

/** The savings screens' settings: whether the dashboard's loading shimmer follows the load. */
class SavingsRemoteConfig(val isShimmerEnabled: Boolean)
