package localsettings

/** The host's local settings that the page may show. */
interface LocalSettingCallback
