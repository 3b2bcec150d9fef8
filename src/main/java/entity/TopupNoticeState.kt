package entity

import com.yandex.bank.core.utils.text.Text
import images.ImageModel

/** The top-up notice the server offers: what it shows, and the link its button opens. */
data class TopupNoticeState(
    val image: ImageModel,
    val title: Text,
    val subtitle: Text,
    val buttonText: Text,
    val deeplink: String
)
