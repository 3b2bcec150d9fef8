package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result
import com.yandex.xplat.common.decodeJson

/** The card API's answer to a card binding: the bound card's id, which the server sends as "payment_method". */
class BindNewCardResponse(status: String, statusCode: String?, statusDesc: String?, val cardId: String) :
    DiehardResponse(status, statusCode, statusDesc)

/** A card API answer with the state of its 3-D Secure step. */
open class DiehardStatus3dsResponse(status: String, statusCode: String?, statusDesc: String?, val status3ds: String?) :
    DiehardResponse(status, statusCode, statusDesc) {
    companion object {
        fun fromJsonItem(item: JsonItem): Result<DiehardStatus3dsResponse> = decodeJson(item) { json ->
            DiehardResponseBaseFromJsonItem(json).let {
                DiehardStatus3dsResponse(it.status, it.statusCode, it.statusDesc, json.castAsMap().tryGetString("status_3ds"))
            }
        }
    }
}

/** The state of a card binding's purchase: the card's payment method and, while it waits, its 3-D Secure page. */
class CheckBindingPaymentResponse(
    status: String,
    statusCode: String?,
    statusDesc: String?,
    val paymentMethodFull: String,
    val rrn: String?,
    val redirect3dsUrl: String?,
    status3ds: String?,
) : DiehardStatus3dsResponse(status, statusCode, statusDesc, status3ds) {
    val cardId: String get() = paymentMethodFull
    val paymentInfo: String? get() = rrn
}

/** The card API's answer to a Google Pay token binding: the token's payment method and its trust payment. */
class BindPayTokenResponse(
    status: String,
    statusCode: String?,
    statusDesc: String?,
    val paymentMethod: String,
    val trustPaymentId: String,
) : DiehardResponse(status, statusCode, statusDesc)

/** The card API's answer to an unbinding. */
class UnbindCardResponse(status: String, statusCode: String?, statusDesc: String?) : DiehardResponse(status, statusCode, statusDesc)

internal object UnbindCardFromJsonItem : (JsonItem) -> UnbindCardResponse {
    override fun invoke(json: JsonItem): UnbindCardResponse =
        DiehardResponseBaseFromJsonItem(json).let { UnbindCardResponse(it.status, it.statusCode, it.statusDesc) }
}

/** The card API's answer to payment data supplied for a payment. */
class SupplyPaymentResponse(status: String, statusCode: String?, statusDesc: String?) : DiehardResponse(status, statusCode, statusDesc) {
    companion object {
        fun fromJsonItem(item: JsonItem): Result<SupplyPaymentResponse> = decodeJson(item) { json ->
            DiehardResponseBaseFromJsonItem(json).let { SupplyPaymentResponse(it.status, it.statusCode, it.statusDesc) }
        }
    }
}

/** The card API's answer to a binding made from encrypted card data: the binding's id. */
class NewCardBindingResponse(val bindingId: String)

internal object NewCardBindingFromJsonItem : (JsonItem) -> NewCardBindingResponse {
    override fun invoke(json: JsonItem) = NewCardBindingResponse(json.castAsMap().getString("binding_id"))
}

/** The state of a payment: its status, the pages it waits on and a check the bank asks for. */
class CheckPaymentResponse(
    status: String,
    statusCode: String?,
    statusDesc: String?,
    val redirect3dsUrl: String?,
    val processingPaymentFormUrl: String?,
    status3ds: String?,
    val challengeInfo: paymentsdk.ChallengeInfo?,
    val qrcId: String?,
) : DiehardStatus3dsResponse(status, statusCode, statusDesc, status3ds)

internal object PaymentChallengeInfoFromJsonItem : (JsonItem) -> paymentsdk.ChallengeInfo {
    override fun invoke(json: JsonItem) = json.castAsMap().let {
        paymentsdk.ChallengeInfo(
            ChallengeMethod.valueOf(it.getString("method")),
            it.getString("sbp_card_id"),
            it.getString("challenge_id"),
            it.tryGetString("expiration"),
            it.tryGetString("description"),
            it.tryGetString("bank_name"),
            it.tryGetString("bank_logo_uri"),
        )
    }
}
