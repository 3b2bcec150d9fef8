package verification

import kotlinx.coroutines.flow.MutableStateFlow

/** The card check of the top-up's payment under way, as the bank's server answers its payment; null while none runs. */
class VerificationStatusProviderImpl : VerificationStatusProvider {
    override val statusFlow = MutableStateFlow<CheckFeatureAPI.Status?>(null)
}
