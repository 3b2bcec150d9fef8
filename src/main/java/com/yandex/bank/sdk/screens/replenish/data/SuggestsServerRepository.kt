/*
 * Fetches replenish suggestions from the API and maps them into domain models: suggested amounts
 * with an optional plus bonus, and keyed hints, each with an action and an optional fee notice. A
 * failed call is logged and, like a null result, yields Suggests.EMPTY. A fee notice button whose
 * action string is unknown or has an incomplete payload keeps its text but loses its action, and
 * the problem is logged. Each hint's action is then picked in order: a usable fee notice action,
 * the SBP instruction link, any other deeplink, or None.
 */
package com.yandex.bank.sdk.screens.replenish.data

import android.net.Uri
import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.apiCall
import feenotice.FeeNoticeAction
import feenotice.FeeNoticeButton
import feenotice.FeeNoticeEntity
import java.util.Locale
import logging.Logger
import repositories.SuggestsRepository
import suggesthint.SuggestsHint as SuggestHint
import suggestmodel.SuggestItem
import suggestmodel.Suggests

internal class SuggestsServerRepository(
    private val api: Api
) : SuggestsRepository {
    /**
     * The result is unwrapped with getOrNull, so the trailing elvis covers both a logged failure
     * and a successful call that returned null.
     */
    override suspend fun getSuggests(): Suggests = apiCall { api.replenishSuggests() }
        .onFailure { Logger.log("Exception while getSuggests() in SuggestsServerRepository", it) }
        .getOrNull()
        ?.run {
            Suggests(
                suggests = suggests.map { item ->
                    SuggestItem(
                        money = MoneyEntity(
                            item.money.amount,
                            item.money.currency,
                            item.money.formattedBalance
                        ),
                        plus = item.plus?.let {
                            // The plus amount gets its display text formatted locally from amount
                            // and currency, while the main amount reuses the server's
                            // formattedBalance.
                            MoneyEntity(
                                amount = it.amount,
                                currency = it.currency,
                                formattedAmount = NumberFormatUtils.formatCurrency(it.amount, it.currency)
                            )
                        }
                    )
                },
                hint = hint.orEmpty(),
                hints = hints?.mapValues { infoEntry ->
                    val feeNotice = infoEntry.value.feeNotice?.let { notice ->
                        FeeNoticeEntity(
                            image = notice.themedImage.toThemedImageUrlEntity(notice.image),
                            title = Text.constant(notice.title),
                            description = Text.constant(notice.description),
                            listItems = notice.items?.map { item -> Text.constant(item) }.orEmpty(),
                            button = FeeNoticeButton(
                                text = Text.constant(notice.button.text),
                                action = notice.button.action?.let { action ->
                                    when (action) {
                                        "banksdk://topup.action/use_me2me_pull" -> {
                                            // The me2me pull action needs a payload with both
                                            // accountName and bankId. Each missing piece is logged
                                            // separately and leaves the button with a null action
                                            // rather than failing the whole mapping.
                                            val payload = notice.button.payload
                                            if (payload == null) {
                                                null.also {
                                                    Logger.log(
                                                        "fee_notice payload is null with action",
                                                        details = notice.button.action
                                                    )
                                                }
                                            } else {
                                                if (payload.accountName == null) {
                                                    null.also {
                                                        Logger.log(
                                                            "fee_notice payload.account_name is null with action",
                                                            details = notice.button.action
                                                        )
                                                    }
                                                } else if (payload.bankId == null) {
                                                    null.also {
                                                        Logger.log(
                                                            "fee_notice payload.bank_id is null with action",
                                                            details = notice.button.action
                                                        )
                                                    }
                                                } else {
                                                    // Both the themed bank image and the plain bankImage
                                                    // are handed to the conversion that builds bankInfo.
                                                    FeeNoticeAction.Me2MePull(
                                                        accountName = payload.accountName,
                                                        bankId = payload.bankId,
                                                        bankInfo = payload.bankImageThemed.toThemedImageUrlEntity(
                                                            payload.bankImage
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                        else -> {
                                            // Any other action string is logged and dropped, but
                                            // the notice is still built with its title,
                                            // description, items and button text.
                                            null.also {
                                                Logger.log(
                                                    "Unknown fee_notice action",
                                                    details = notice.button.action
                                                )
                                            }
                                        }
                                    }
                                }
                            )
                        )
                    }
                    // mapValues keeps each hint under its original key, and a null hints map ends
                    // up as an empty map.
                    SuggestHint(
                        text = infoEntry.value.hint.orEmpty(),
                        action = when {
                            // A fee notice takes priority only when its button action mapped
                            // successfully. A notice whose action was dropped is still attached as
                            // feeNotice, but the hint falls through to the next branch.
                            feeNotice?.button?.action != null -> {
                                SuggestHint.Action.Fee(
                                    feeNotice
                                )
                            }
                            infoEntry.value.action != null -> {
                                // Deeplinks match on scheme, host and path, case-insensitively
                                val actionUri = Uri.parse(infoEntry.value.action!!.lowercase(Locale.ROOT))
                                // The constant is parsed and lowercased the same way as the
                                // incoming action, so both sides compare on equal terms.
                                val sbpInstructionUri = Uri.parse(ACTION_OPEN_SBP_INSTRUCTION.lowercase(Locale.ROOT))
                                if (actionUri.scheme == sbpInstructionUri.scheme &&
                                    actionUri.host == sbpInstructionUri.host &&
                                    actionUri.path == sbpInstructionUri.path
                                ) {
                                    SuggestHint.Action.OpenSbpInstruction
                                } else {
                                    // The deeplink keeps the server's original casing, because
                                    // lowercasing was done only for the comparison.
                                    SuggestHint.Action.Deeplink(infoEntry.value.action!!)
                                }
                            }
                            else -> SuggestHint.Action.None
                        },
                        feeNotice = feeNotice
                    )
                }.orEmpty()
            )
        }
        ?: Suggests.EMPTY

    companion object {
        private const val ACTION_OPEN_SBP_INSTRUCTION = "banksdk://events.action/open_sbp_instruction"
    }
}
