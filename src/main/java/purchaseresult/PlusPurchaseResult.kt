package purchaseresult

import kotlinx.coroutines.flow.Flow

/** A subscription bought on one of the home container's pages. */
data class PlusPurchaseResult(val productId: String)

/** Where the host reads the container's [PlusPurchaseResult]s from. */
interface PlusPurchaseResultFlowHolder {
    fun create(): Flow<PlusPurchaseResult>
}
