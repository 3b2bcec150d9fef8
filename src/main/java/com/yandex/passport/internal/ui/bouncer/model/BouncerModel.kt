package com.yandex.passport.internal.ui.bouncer.model

import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.properties.LoginProperties

/** What the account picker shows. */
internal sealed interface BouncerModel {

    /** The accounts offered for a sign-in with [loginProperties]. */
    interface Data {
        val items: List<BouncerAccountItem>
        val loginProperties: LoginProperties
    }

    /** The account list ("roundabout"). */
    data class Roundabout(override val loginProperties: LoginProperties, val accounts: List<BouncerAccountItem>) : BouncerModel, Data {
        override val items get() = accounts
    }
}

/** A mark shown on an account in the list. */
internal enum class AccountBadge { PLUS }

/** A row of the account list: an account of the device, or another one it knows of. */
internal sealed class BouncerAccountItem {
    class Account(val masterAccount: MasterAccount, val badges: List<AccountBadge>) : BouncerAccountItem() {
        val account get() = masterAccount
    }

    sealed class Other : BouncerAccountItem() {
        abstract val uid: Uid
    }

    /** A child's account known from its parent's. */
    class ChildInfo(
        override val uid: Uid,
        val title: String,
        val subtitle: String?,
        val avatarUrl: String?,
        val hasPlus: Boolean,
    ) : Other()
}

/** What the user asks of the account picker. */
internal sealed interface BouncerWish {
    data class SelectAccount(val account: MasterAccount, val badge: AccountBadge? = null) : BouncerWish

    /** Sign in with another account. */
    object PopupConfigurationConfiguration : BouncerWish

    object Cancel : BouncerWish
}
