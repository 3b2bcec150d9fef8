package config

/** The main screen's configuration; the default one is the only one. */
class AppConfig {
    companion object {
        val DEFAULT = AppConfig()
    }
}
