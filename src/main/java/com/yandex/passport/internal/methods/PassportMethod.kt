package com.yandex.passport.internal.methods

import com.yandex.passport.api.PassportAccount
import com.yandex.passport.api.PassportAccountUpgradeStatus
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.upgrader.UpgradeStatusRequestSource
import com.yandex.passport.internal.entities.TrackId
import com.yandex.passport.internal.entities.UserCredentials
import com.yandex.passport.internal.properties.AutoLoginProperties

/** A call that the SDK performs for an application; [T] is what it answers. */
sealed class PassportMethod<T> {
    data class SetAutoLoginFromSmartlockDisabled(val disabled: Boolean) : PassportMethod<Unit>()
    object IsAutoLoginFromSmartlockDisabled : PassportMethod<Boolean>()
    data class TryAutoLogin(val properties: AutoLoginProperties) : PassportMethod<PassportAccount>()
    data class AuthorizeByUserCredentials(val credentials: UserCredentials) : PassportMethod<PassportAccount>()
    /** Signs in the account that a sign-in elsewhere left on the track of [argument]. */
    data class AuthorizeByTrackId(val argument: TrackIdArgument) : PassportMethod<PassportAccount>()
    /** Asks the backend whether the account [uid] is to be upgraded now; [source] says who asks. */
    data class GetAccountUpgradeStatus(val uid: Uid, val source: UpgradeStatusRequestSource) : PassportMethod<PassportAccountUpgradeStatus>()
}

/** The track a method is called with. */
data class TrackIdArgument(val value: TrackId)
