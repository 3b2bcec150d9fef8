package cardopen

import deeplinks.DeeplinkResolver

/** Opens the links of the card screens (e.g. an agreement's terms): SDK links inside the SDK, others in the browser. */
class CommunicationFullScreenInfoBinding(private val deeplinkResolver: DeeplinkResolver) {
    fun open(url: String) = deeplinkResolver.open(url)
}
