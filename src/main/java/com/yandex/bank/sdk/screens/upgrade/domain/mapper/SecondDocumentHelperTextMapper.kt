/*
 * Chooses the hint text for a second-document field from the document type, the display mode,
 * whether suggestions are enabled and the current search state. It then attaches a tax-service
 * link to that hint. The result is built fresh on each call and no state is kept between calls.
 */
package com.yandex.bank.sdk.screens.upgrade.domain.mapper

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.rconfig.BankCommonUrlsImpl
import com.yandex.bank.sdk.rconfig.InnSuggests
import com.yandex.bank.sdk.screens.upgrade.domain.entities.UpgradeFormEntity
import com.yandex.bank.sdk.screens.upgrade.domain.entities.InnSearchState
import ru.yandex.mobile.gasstations.R

class SecondDocumentHelperTextMapper(
    private val innSuggests: InnSuggests,
    private val commonUrls: BankCommonUrlsImpl
) {
    /**
     * In SUMMARY mode a non-empty input hides the hint. EDIT mode always runs the remaining
     * checks.
     */
    enum class SecondDocumentDisplayType {
        SUMMARY,
        EDIT
    }

    /**
     * Inside each when block the first matching branch wins, so the order of the checks sets the
     * priority. A null innSearchState reaches the else branch and gives empty base text.
     */
    fun getHelperText(
        input: String,
        innSearchState: InnSearchState?,
        secondDocument: UpgradeFormEntity.SecondDocumentType,
        secondDocumentDisplayType: SecondDocumentDisplayType
    ): Text {
        val baseText: Text = when (secondDocument) {
            UpgradeFormEntity.SecondDocumentType.SNILS_OR_INN -> {
                when {
                    // This check runs before the feature-flag check. SUMMARY mode with empty input
                    // falls through to the flag and search-state checks.
                    secondDocumentDisplayType == SecondDocumentDisplayType.SUMMARY && input.isNotEmpty() -> Text.Empty.EMPTY
                    // When suggestions are disabled, this hint applies whatever the search state
                    // is.
                    !innSuggests.isEnabled -> Text.Resource(R.string.bank_sdk_uprid_form_hint_tax_number_suggests_disabled)
                    innSearchState is InnSearchState.CantFind -> Text.Resource(R.string.bank_sdk_uprid_taxes_or_insurance_account_id_tip_cant_find_title)
                    innSearchState is InnSearchState.Searching -> Text.Resource(R.string.bank_sdk_uprid_taxes_or_insurance_account_id_tip_searching_title)
                    innSearchState is InnSearchState.NotFound -> Text.Resource(R.string.bank_sdk_uprid_taxes_or_insurance_account_id_tip_not_found_title)
                    // The input must exactly equal one of the found values. For example, with
                    // input "123" and inns ["123"] the found title is shown; with input "12" the
                    // other hint is shown.
                    innSearchState is InnSearchState.Found -> if (innSearchState.inns.contains(input)) {
                        Text.Resource(R.string.bank_sdk_uprid_taxes_or_insurance_account_id_tip_found_title)
                    } else {
                        Text.Resource(R.string.bank_sdk_uprid_taxes_or_insurance_account_id_tip_found_inn)
                    }

                    else -> Text.Empty.EMPTY
                }
            }

            // This branch ignores the input, the search state and the display mode.
            UpgradeFormEntity.SecondDocumentType.SNILS -> {
                Text.Resource(R.string.bank_sdk_uprid_snils_tip_title)
            }

            // The INN branch follows the same order as SNILS_OR_INN. It uses taxes-only strings
            // for the disabled, Searching and NotFound cases.
            UpgradeFormEntity.SecondDocumentType.INN -> {
                when {
                    secondDocumentDisplayType == SecondDocumentDisplayType.SUMMARY && input.isNotEmpty() -> Text.Empty.EMPTY
                    !innSuggests.isEnabled -> Text.Resource(R.string.bank_sdk_uprid_taxes_account_only_suggests_disabled_tip)
                    innSearchState is InnSearchState.CantFind -> Text.Resource(R.string.bank_sdk_uprid_taxes_or_insurance_account_id_tip_cant_find_title)
                    innSearchState is InnSearchState.Searching -> Text.Resource(R.string.bank_sdk_uprid_taxes_account_id_tip_searching_title)
                    innSearchState is InnSearchState.NotFound -> Text.Resource(R.string.bank_sdk_uprid_taxes_account_id_tip_not_found_title)
                    innSearchState is InnSearchState.Found -> if (innSearchState.inns.contains(input)) {
                        Text.Resource(R.string.bank_sdk_uprid_taxes_or_insurance_account_id_tip_found_title)
                    } else {
                        Text.Resource(R.string.bank_sdk_uprid_taxes_or_insurance_account_id_tip_found_inn)
                    }

                    else -> Text.Empty.EMPTY
                }
            }
        }
        // Every result is wrapped with the link title and taxServiceUrl, even when the base text
        // is empty.
        return Text.WithHtmlLink(
            baseText,
            Text.Resource(R.string.bank_sdk_uprid_taxes_or_insurance_account_id_tip_tax_office_link_title),
            commonUrls.taxServiceUrl
        )
    }
}
