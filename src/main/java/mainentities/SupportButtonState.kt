package mainentities

import com.yandex.bank.core.utils.text.Text
import images.ImageModel

/** The products screen's support button: whether support is on, whether a chat is waiting, its text and icon. */
data class SupportButtonState(
    val isEnabled: Boolean,
    val descptionText: Text?,
    val isAvailable: Boolean = false,
    val icon: ImageModel? = null,
)
