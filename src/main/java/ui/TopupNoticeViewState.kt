/*
 * A top-up notice's image, title, subtitle and button label.
 */
package ui

import com.yandex.bank.core.utils.text.Text
import images.ImageModel

data class TopupNoticeViewState(
    val image: ImageModel,
    val title: Text,
    val subtitle: Text,
    val buttonText: Text
)
