package linkaccount

import androidx.lifecycle.ViewModel
import com.yandex.plus.core.data.common.PlusThemedImage
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import coordinator.FlowCoordinator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import mapper.LinkPartnerAccountStateMapper
import uiconfig.UrlLauncher

/** What the partner-account screen shows: the backend's texts, the paid offer's logos and the two buttons. */
internal data class LinkPartnerAccountUiState(
    val title: String,
    val subtitle: String,
    val logos: List<PlusThemedImage>,
    val linkAccountsButtonStyle: LinkAccountsButtonState.LinkAccountsButtonStyle,
    val skipButtonStyle: TarifficatorSuccessState.LinkPartnerAccount.SkipButtonParams,
)

/** The partner-account step: its link button opens the partner's page, skip or close go on to the next step, as does coming back from the partner. */
internal class LinkPartnerAccountViewModel(
    val arguments: TarifficatorSuccessState.LinkPartnerAccount,
    mapper: LinkPartnerAccountStateMapper,
    private val coordinator: FlowCoordinator,
    private val urlLauncher: UrlLauncher,
) : ViewModel() {

    val uiState: StateFlow<LinkPartnerAccountUiState> = MutableStateFlow(mapper.map(arguments))

    private var partnerOpened = false

    fun onLinkAccountClicked() {
        partnerOpened = true
        urlLauncher.launchUrl(arguments.linkPartnerAccountUrl)
    }

    fun onSkipClicked() = coordinator.cancel()

    fun onCloseButtonClicked() = coordinator.cancel()

    fun onFragmentStarted() {
        if (partnerOpened) {
            partnerOpened = false
            coordinator.cancel()
        }
    }
}
