/*
 * Reacts to command requests from the sloth view model in the standalone activity: a cancel
 * request closes the activity with a custom result code, four request kinds are reported as
 * unsupported, and the rest are ignored.
 */
package com.yandex.passport.internal.ui.sloth

import com.yandex.passport.sloth.SlothCommandRequest
import errors.Errors
import kotlinx.coroutines.flow.FlowCollector

internal class LoginStateCollector<T>(
    private val activity: StandaloneSlothActivity
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        value as SlothCommandRequest

        when (value) {
            SlothCommandRequest.Cancel -> {
                // The contract's parseResult maps this code to ResultCode.Other(666).
                activity.setResult(666)
                activity.finish()
            }
            is SlothCommandRequest.OpenUrl,
            is SlothCommandRequest.SocialAuth,
            is SlothCommandRequest.PhoneNumberRequest,
            is SlothCommandRequest.SmsRequest -> {
                // not supported in standalone sloth
                Errors.fail("$value is not supported at standalone sloth")
            }
            else -> {
                // other requests are ignored here
            }
        }

    }
}
