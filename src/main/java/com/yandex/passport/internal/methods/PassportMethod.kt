package com.yandex.passport.internal.methods

import com.yandex.passport.api.PassportAccount
import com.yandex.passport.api.PassportAccountUpgradeStatus
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.response.LinkageState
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
    /** Asks the backend whether the account [uid2] is linked to the account [uid1]. */
    data class GetLinkageState(val uid1: UidArgument, val uid2: UidArgument) : PassportMethod<LinkageState>()
    /** Syncs the account [uid] with the backend now. */
    data class PerformSync(val uid: UidArgument) : PassportMethod<Unit>()
    /** The sign-in service's pushes go to the accounts [uids] of the device (to every account when empty). */
    data class SetUidsForPushSubscription(val uids: UidsArgument) : PassportMethod<Boolean>()
}

/** An account a method is called with. */
data class UidArgument(val value: Uid)

/** The accounts a method is called with. */
data class UidsArgument(val value: List<Uid>)

/** The track a method is called with. */
data class TrackIdArgument(val value: TrackId)
