/*
 * The view model's state holds a function of this interface, so the screen shows the latest state
 * by calling one of these methods on itself.
 */
package com.yandex.passport.internal.ui.authsdk

import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.network.response.ExternalApplicationPermissionsResult
import com.yandex.passport.internal.ui.EventError

/** What the consent screen shows for each state of [AuthSdkViewModel]. */
internal interface TaskExecutor {
    fun showError(errorCode: EventError, masterAccount: MasterAccount)
    fun showProgress(masterAccount: MasterAccount)
    fun showPermissions(result: ExternalApplicationPermissionsResult, currentMasterAccount: MasterAccount)
    fun showAccountChooser()
    fun postResult(resultContainer: AuthSdkResultContainer)
}
