package facade

import kotlinx.coroutines.flow.Flow
import sdkdata.SdkData

/** The user's Plus data as the SDK last loaded it; null while nothing is loaded. */
interface PlusSdkInfo {
    val plusStateFlow: Flow<SdkData?>
}
