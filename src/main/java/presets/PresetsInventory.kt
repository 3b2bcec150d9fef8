package presets

/** The host's preset screens for the pay UI; the SDK's own are used without one. */
interface PresetsInventory
