package userdomain

import com.yandex.plus.pay.internal.model.PlusPayUserAvatarInfo

/** The signed-in user's details for the pay screens. */
interface PlusPayUserService {
    suspend fun getUserAvatarInfo(): PlusPayUserAvatarInfo
}

fun interface UserInfoInteractor {
    suspend fun getUserAvatarInfo(): PlusPayUserAvatarInfo
}
