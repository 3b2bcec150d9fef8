package com.yandex.passport.internal.ui.bouncer.roundabout.items

import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.bouncer.model.AccountBadge
import com.yandex.passport.internal.ui.bouncer.model.BouncerAccountItem

internal enum class SocialProvider { FACEBOOK, VKONTAKTE, TWITTER, ODNOKLASSNIKI, MAILRU, GOOGLE, ESIA }

/** What kind of account a row shows. */
internal sealed class AccountKind {
    data class Social(val provider: SocialProvider) : AccountKind()
    object Childish : AccountKind()
    object Other : AccountKind()
}

/** A row for an account of the device. */
internal data class AccountItem(
    val masterAccount: MasterAccount,
    val accountName: String,
    val login: String,
    val phoneNumber: String?,
    val environmentName: String,
    val hasPlus: Boolean,
    val kind: AccountKind,
    val accountHint: String?,
    val badges: List<AccountBadge>,
    val animationHints: Any?,
) {
    val badge: AccountBadge? get() = badges.firstOrNull()
}

/** A row for a mail account signed in through a phone. */
internal data class PhonishItem(val account: MasterAccount, val avatarUrl: String?, val accountHint: String?)

/** A row for a child's account. */
internal data class ChildInfoItem(
    val item: BouncerAccountItem.ChildInfo,
    val loginProperties: LoginProperties,
    val title: String,
    val subtitle: String?,
    val avatarUrl: String?,
    val hasPlus: Boolean,
)

/** The row that adds another account; as an order, it puts itself after every other row. */
internal object AddNewItem : Comparator<Any> {
    override fun compare(a: Any, b: Any) = (a === AddNewItem).compareTo(b === AddNewItem)
}
