package cardconfig

/** The card feature's settings: whether card secrets go through the two-factor API. */
class CardRemoteConfig(private val newApiEnabled: Boolean = true) {
    fun isNewApiEnabled() = newApiEnabled
}
