/*
 * Maps bouncer model items into the roundabout list's display items. Phonish accounts become
 * PhonishItem, other accounts become AccountItem with a kind chosen from their type, and
 * child-info entries become ChildInfoItem. The result is ordered with AddNewItem as the
 * comparator. The Plus flag on an item is true only when the entry has Plus and the login
 * properties enable showPlus.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout

import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.api.PassportSocialConfiguration
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.bouncer.model.BouncerAccountItem
import com.yandex.passport.internal.ui.bouncer.model.BouncerModel
import com.yandex.passport.internal.ui.bouncer.roundabout.items.AccountItem
import com.yandex.passport.internal.ui.bouncer.roundabout.items.AccountKind
import com.yandex.passport.internal.ui.bouncer.roundabout.items.AddNewItem
import com.yandex.passport.internal.ui.bouncer.roundabout.items.ChildInfoItem
import com.yandex.passport.internal.ui.bouncer.roundabout.items.PhonishItem
import com.yandex.passport.internal.ui.bouncer.roundabout.items.SocialProvider
import logging.PassportLogger

internal fun RoundaboutAccountProcessing.transform(data: BouncerModel.Data): List<Any> {
    // The output has one item per input entry. sortedWith is stable, so entries that AddNewItem
    // compares as equal keep their input order.
    val items = data.items.map { i ->
        when (i) {
            is BouncerAccountItem.Account ->
                if (i.account.accountType == PassportAccountType.PHONISH) {
                    // Phonish accounts become PhonishItem, carrying only the avatar URL and
                    // account hint rather than the full AccountItem fields.
                    PhonishItem(i.account, i.account.avatarUrl, data.loginProperties.visualProperties.accountHint)
                } else {
                    // Every account that is not phonish goes through toAccountItem, including
                    // social and childish ones.
                    i.toAccountItem(data.loginProperties)
                }
            is BouncerAccountItem.ChildInfo ->
                ChildInfoItem(
                    i,
                    data.loginProperties,
                    i.title,
                    i.subtitle,
                    i.avatarUrl,
                    i.hasPlus && data.loginProperties.visualProperties.accountListProperties.showPlus
                )
        }
    }.sortedWith(AddNewItem)
    return items
}

/**
 * Copies the account's name, login, phone and environment into an AccountItem and picks its kind
 * from the account type: SOCIAL becomes Social with a provider, CHILDISH becomes Childish, and any
 * other type becomes Other. Badges come from the bouncer item, and the last argument is always
 * null.
 */
private fun BouncerAccountItem.Account.toAccountItem(properties: LoginProperties): AccountItem {
    return AccountItem(
        account,
        account.accountName,
        account.login,
        account.phoneNumber,
        account.environmentName,
        account.hasPlus && properties.visualProperties.accountListProperties.showPlus,
        when (account.accountType) {
            PassportAccountType.SOCIAL -> {
                // Each listed social configuration maps to the SocialProvider of the same name.
                val social = when (account.socialConfiguration) {
                    PassportSocialConfiguration.FACEBOOK ->
                        SocialProvider.FACEBOOK
                    PassportSocialConfiguration.VKONTAKTE ->
                        SocialProvider.VKONTAKTE
                    PassportSocialConfiguration.TWITTER ->
                        SocialProvider.TWITTER
                    PassportSocialConfiguration.ODNOKLASSNIKI ->
                        SocialProvider.ODNOKLASSNIKI
                    PassportSocialConfiguration.MAILRU ->
                        SocialProvider.MAILRU
                    PassportSocialConfiguration.GOOGLE ->
                        SocialProvider.GOOGLE
                    PassportSocialConfiguration.ESIA ->
                        SocialProvider.ESIA
                    else -> {
                        // Any configuration not listed above is logged only when logging is
                        // enabled and does not stop the mapping.
                        if (PassportLogger.isEnabled()) {
                            PassportLogger.log("Unsupported social ${account.socialConfiguration}", null)
                        }
                        // The unlisted case still yields a social item. For example, an unknown
                        // configuration produces AccountKind.Social(SocialProvider.FACEBOOK).
                        SocialProvider.FACEBOOK
                    }
                }
                AccountKind.Social(social)
            }
            // Childish accounts carry no provider; their kind is the single Childish value.
            PassportAccountType.CHILDISH ->
                AccountKind.Childish
            else ->
                AccountKind.Other
        },
        properties.visualProperties.accountHint,
        badges,
        null
    )
}
