/*
 * Holds a context and a passport wrapper, with default shared preferences opened lazily on first
 * use. AccountsFetcher starts an account query when it is constructed and forwards each account
 * delivered to its callback until it is closed. If no passport API is available, it reports that
 * and holds Cancelable.EMPTY, so the callback is never called.
 */
package com.yandex.messaging.ui.auth

import account.AccountFilter
import account.PassportAccount
import android.content.Context
import androidx.preference.PreferenceManager
import com.yandex.messaging.Cancelable
import disposable.Disposable
import passportapi.GetAccountsTask
import passportapi.PassportCall
import passportapi.PassportWrapper

class AutologinAccountChooser(
    private val context: Context,
    private val passportWrapper: PassportWrapper,
) {
    private val preferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(context)
    }

    private class AccountsFetcher(
        options: AccountFilter,
        passportWrapper: PassportWrapper,
        private val callback: (PassportAccount) -> Unit,
    ) : Disposable {
        val cancelable: Cancelable

        init {
            val passportApi = passportWrapper.passportApi
            cancelable = if (passportApi == null) {
                passportWrapper.reportUnavailable("getAccounts")
                Cancelable.EMPTY
            } else {
                // The closed check drops accounts that arrive after close.
                PassportCall(passportApi, null, GetAccountsTask(options) { account ->
                    if (!closed) callback(account)
                })
            }
        }

        private var closed = false

        /**
         * The query is cancelled first, and closed is then set so any delivery still in flight is
         * ignored.
         */
        override fun close() {
            cancelable.cancel()
            closed = true
        }
    }
}
