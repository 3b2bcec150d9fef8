package menu

import com.yandex.bank.core.utils.text.Text
import images.ImageModel

/** What the bank SDK's user info header shows of the signed-in account. */
interface UserInfoState {
    val fullName: Text
    val email: Text
    val avatar: ImageModel
    val hasPlus: Boolean
}
