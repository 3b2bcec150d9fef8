package settings

/** The SDK's settings screens, as other screens open them. */
interface SettingsFeature
