/*
 * Holds an auth-SDK state made of an account, an application-permissions result and payment auth
 * arguments, and lets it be sent through an Android Parcel. writeToParcel and the nested creator
 * must handle the three values in the same order: the account as a Parcelable, then the
 * permissions result and the arguments through their own CREATORs. equals and hashCode both use
 * all three values. handleEvent gives no next state.
 */
package com.yandex.passport.internal.ui.authsdk

import android.os.Parcel
import android.os.Parcelable
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.network.response.ExternalApplicationPermissionsResult
import com.yandex.passport.internal.network.response.PaymentAuthArguments

class WaitingPaymentAuthState(
    override val masterAccount: MasterAccount,
    val permissionsResult: ExternalApplicationPermissionsResult,
    val arguments: PaymentAuthArguments
) : BaseState() {
    override fun writeToParcel(out: Parcel, i: Int) {
        out.writeParcelable(this.masterAccount, i)
        // Written without a type marker, so the reader must take it directly after the account,
        // using the permissions CREATOR.
        this.permissionsResult.writeToParcel(out, i)
        this.arguments.writeToParcel(out, i)
    }

    public override fun handleEvent(idempotencyTokenManager: IdempotencyTokenManager): BaseState? {
        // Returns null whatever the token manager holds, so this state never yields a following
        // state.
        return null
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("WaitingPaymentAuthState(masterAccount=")
        sb.append(this.masterAccount)
        sb.append(", permissionsResult=")
        sb.append(this.permissionsResult)
        sb.append(", arguments=")
        sb.append(this.arguments)
        sb.append(')')
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if ((this === other)) {
            return true
        }
        if (!(other is WaitingPaymentAuthState)) {
            return false
        }
        val state = other
        if (this.masterAccount != state.masterAccount) {
            return false
        }
        if (this.permissionsResult != state.permissionsResult) {
            return false
        }
        return (this.arguments == state.arguments)
    }

    override fun hashCode(): Int {
        val i = (masterAccount.hashCode() * 31)
        // Computes ((31*m + p) * 31) + a; with hashes m=1, p=2, a=3 that gives (31+2)*31+3 = 1026.
        return (arguments.hashCode() + ((permissionsResult.hashCode() + i) * 31))
    }

    class WaitingPaymentAuthStateCreator : Parcelable.Creator<WaitingPaymentAuthState> {
        public override fun createFromParcel(parcel: Parcel): WaitingPaymentAuthState? {
            // Reads in exactly the writeToParcel order. This class's loader resolves the account's
            // concrete Parcelable class.
            return WaitingPaymentAuthState(parcel.readParcelable<Parcelable>(WaitingPaymentAuthState::class.java.classLoader) as MasterAccount, ExternalApplicationPermissionsResult.CREATOR.createFromParcel(parcel), PaymentAuthArguments.CREATOR.createFromParcel(parcel))
        }

        public override fun newArray(size: Int): Array<WaitingPaymentAuthState?>? {
            return arrayOfNulls<WaitingPaymentAuthState>(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which Android's Parcelable lookup
         * needs.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WaitingPaymentAuthState> = WaitingPaymentAuthStateCreator()
    }
}
