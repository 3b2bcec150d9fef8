/*
 * Turns each final sloth result into an action on the standalone activity. A login success or
 * host-processed result is converted to a PassportFlowResult and handed to FlowResultHelper, a
 * cancel finishes the activity, and a failure shows an error dialog whose button finishes it
 * through FinishOnClickListener.
 */
package com.yandex.passport.internal.ui.sloth

import androidx.appcompat.app.AlertDialog
import com.yandex.passport.R
import com.yandex.passport.api.PassportFlowResult
import com.yandex.passport.api.exception.PassportHostProcessedException
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.sloth.SlothConverters
import com.yandex.passport.sloth.SlothCancelled
import com.yandex.passport.sloth.SlothFailure
import com.yandex.passport.sloth.SlothHostProcessed
import com.yandex.passport.sloth.SlothLoginSuccess
import com.yandex.passport.sloth.SlothResult
import dialogs.AlertDialogWrapper
import errors.Errors
import flowresult.FlowResultHelper
import kotlinx.coroutines.flow.FlowCollector

internal class ResultActionCollector<T> (
    private val activity: StandaloneSlothActivity
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Any value that is not a SlothResult throws ClassCastException here.
        value as SlothResult

        when(value) {
            SlothCancelled -> {
                // No result is set, so the caller receives RESULT_CANCELED, which the contract
                // maps to ResultCode.Canceled.
                activity.finish()
            }
            is SlothLoginSuccess -> {
                val uid = SlothConverters.toUid(value.uid)
                // The cast throws if the sloth account is not a MasterAccount.
                val masterAccount = value.account as MasterAccount

                val passportLoginProperties = PassportFlowResult.LoggedIn(
                    uid,
                    masterAccount.implementation,
                    SlothConverters.toLoginAction(value.loginAction),
                    value.additionalData,
                )

                FlowResultHelper.deliver(
                    activity,
                    FlowResultHelper.convert(passportLoginProperties)
                )
            }
            // The activity stays open until the user taps the dialog's positive button.
            SlothFailure -> {
                val building = AlertDialogWrapper(activity)
                building.setMessage(R.string.passport_fatal_error_dialog_text)
                building.setTitle(R.string.passport_error_unknown)
                building.prepare()
                (building.builder as AlertDialog.Builder)
                    .setPositiveButton(R.string.passport_fatal_error_dialog_button, FinishOnClickListener(activity))
                building.show()
            }
            is SlothHostProcessed -> {
                // The host data becomes a PassportHostProcessedException wrapped in a Failed
                // result.
                FlowResultHelper.deliver(
                    activity,
                    FlowResultHelper.convert(
                        PassportFlowResult.Failed(
                            PassportHostProcessedException.from(value.hostData)
                        )
                    )
                )
            }
            else -> {
                // Any other result type is reported as unsupported.
                Errors.fail("$value is not supported at standalone sloth")
            }
        }
    }
}
