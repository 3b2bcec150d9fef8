/*
 * Wraps another DomikResult together with an optional session id. Every DomikResult getter
 * forwards to the wrapped result, so callers see the same account, token and actions plus
 * sessionId. In the parcel the wrapped result is written first, followed by the session id string.
 */
package com.yandex.passport.internal.ui.domik

import android.os.Parcel
import android.os.Parcelable
import com.yandex.passport.api.PassportLoginAction
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.entities.ClientToken
import com.yandex.passport.internal.network.response.PaymentAuthArguments
import java.util.EnumSet

class SmartlockDomikResult(
    val domikResult: DomikResult,
    val sessionId: String?
) : DomikResult, Parcelable {

    override fun getFinishRegistrationActivities(): EnumSet<FinishRegistrationActivities> {
        return domikResult.getFinishRegistrationActivities()
    }

    override fun getMasterAccount(): MasterAccount {
        return domikResult.getMasterAccount()
    }

    override fun getLoginAction(): PassportLoginAction {
        return domikResult.getLoginAction()
    }

    override fun getClientToken(): ClientToken {
        return domikResult.getClientToken()
    }

    override fun getLoginHint(): String? {
        return domikResult.getLoginHint()
    }

    override fun getPaymentAuthArguments(): PaymentAuthArguments {
        return domikResult.getPaymentAuthArguments()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeParcelable also records the concrete class, so the reader can rebuild whichever
        // DomikResult implementation was wrapped.
        dest.writeParcelable(domikResult, flags)
        dest.writeString(sessionId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SmartlockDomikResult> = object : Parcelable.Creator<SmartlockDomikResult> {
            override fun createFromParcel(source: Parcel): SmartlockDomikResult =
                SmartlockDomikResult(
                    domikResult = source.readParcelable(SmartlockDomikResult::class.java.classLoader)!!,
                    sessionId = source.readString()
                )

            override fun newArray(size: Int) = arrayOfNulls<SmartlockDomikResult>(size)
        }
    }
}
