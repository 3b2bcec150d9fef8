package trustcomponent

import com.yandex.bank.sdk.di.SdkComponent
import com.yandex.bank.sdk.screens.trust.data.BindTrustRepositoryImpl
import com.yandex.bank.sdk.screens.trust.domain.interactors.BindTrustInteractor
import com.yandex.bank.sdk.screens.trust.presentation.BindTrustViewModel
import navigation.Router
import sdkcomponent.ViewModelComponent
import sdkcomponent.ViewModelFactories

/**
 * The card-binding screen's graph: its view model binds through the SDK's Api and closes the
 * screen with the SDK's [router].
 */
internal class BindTrustComponent(sdkComponent: SdkComponent, router: Router) : ViewModelComponent {

    private val interactor = BindTrustInteractor(BindTrustRepositoryImpl(sdkComponent.api))

    override val factories = ViewModelFactories(object : BindTrustViewModel.Factory {
        override fun create(cardId: String) = BindTrustViewModel(cardId, interactor, router)
    })
}
