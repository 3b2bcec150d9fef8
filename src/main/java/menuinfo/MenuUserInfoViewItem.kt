package menuinfo

import com.yandex.bank.core.utils.text.Text
import images.ImageModel
import menu.UserInfoState

/** The menu's header for a signed-in account; its e-mail opens the account's profile when [isAvatarClickEnabled]. */
data class MenuUserInfoViewItem(
    override val fullName: Text,
    override val email: Text,
    override val avatar: ImageModel,
    override val hasPlus: Boolean,
    val isAvatarClickEnabled: Boolean
) : UserInfoState
