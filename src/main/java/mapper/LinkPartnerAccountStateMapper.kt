package mapper

import com.yandex.plus.core.data.common.PlusThemedImage
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import linkaccount.LinkAccountsButtonState
import linkaccount.LinkPartnerAccountUiState

/** The partner-account step as its screen shows it; the logos are the paid offer's, tariff first, as on the success screen. */
internal class LinkPartnerAccountStateMapper {
    fun map(state: TarifficatorSuccessState.LinkPartnerAccount) = LinkPartnerAccountUiState(
        title = state.screenParams.title,
        subtitle = state.screenParams.subtitle,
        logos = with(state.offerDetails) {
            listOfNotNull(tariffDetails?.let { PlusThemedImage(it.lightImageUrl, it.darkImageUrl) }) +
                optionOffersDetails.map { PlusThemedImage(it.lightImageUrl, it.darkImageUrl) }
        },
        linkAccountsButtonStyle = with(state.linkAccountsButtonParams) {
            LinkAccountsButtonState.LinkAccountsButtonStyle(text, textColor, backgroundColor)
        },
        skipButtonStyle = state.skipButtonParams,
    )
}
