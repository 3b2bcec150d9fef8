package com.yandex.passport.internal.ui.domik

import com.yandex.passport.api.PassportLoginAction
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.entities.ClientToken
import com.yandex.passport.internal.network.response.PaymentAuthArguments
import kotlinx.parcelize.Parcelize
import java.util.EnumSet

/** A sign-in's result as [DomikResult.create] makes it. */
@Parcelize
internal class DomikResultImpl(
    private val masterAccount: MasterAccount,
    private val clientToken: ClientToken?,
    private val loginAction: PassportLoginAction,
    private val loginHint: String?,
) : DomikResult {
    override fun getMasterAccount() = masterAccount
    override fun getClientToken() = clientToken
    override fun getLoginAction() = loginAction
    override fun getFinishRegistrationActivities(): EnumSet<FinishRegistrationActivities> = EnumSet.noneOf(FinishRegistrationActivities::class.java)
    override fun getLoginHint() = loginHint
    override fun getPaymentAuthArguments(): PaymentAuthArguments? = null
}

/** A screen shown after a registration before the result goes back; this SDK build has none. */
enum class FinishRegistrationActivities
