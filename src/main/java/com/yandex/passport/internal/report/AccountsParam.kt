/*
 * Builds the "accounts" report parameter, turning a list of account items into one summary string
 * that is computed once at construction and always enabled.
 */
package com.yandex.passport.internal.report

import com.yandex.passport.internal.ui.bouncer.roundabout.items.AccountItem

class AccountsParam(accounts: List<AccountItem>) : ReportParam {

    override val name: String = "accounts"
    /**
     * An empty list gives "size=0:"; two items give "size=2:(...),(...)", where "name" carries
     * passportUid.
     */
    override val value: String = accounts.joinToString(
        separator = ",",
        prefix = "size=${accounts.size}:",
        transform = { account ->
            "(type=${account.masterAccount.type}" +
            ", name=${account.passportUid}" +
            ", hasPlus=${account.hasPlus}" +
            ", variant=${account.variant})"
        }
    )
    override fun isEnabled(): Boolean = true
}
