package settingsmodel

/** A setting of the SDK as the page shows it. */
data class SdkSetting(val id: String?, val value: Any?)
