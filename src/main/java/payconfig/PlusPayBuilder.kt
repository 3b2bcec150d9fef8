package payconfig

import android.content.Context
import com.yandex.plus.core.account.UserState
import kotlinx.coroutines.flow.StateFlow
import metricaapi.PlusMetricaProvider
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/** The host's settings of the pay SDK, which the host hands to PlusPay.create. */
class PlusPayBuilder {
    var context: Context? = null
    var serviceName: String? = null
    var source: String? = null
    var clientSubSource: String? = null
    var accountProvider: StateFlow<UserState>? = null
    var metricaProvider: PlusMetricaProvider? = null

    companion object {
        /** Fails naming the setting [name] when its [value] is not set. */
        @OptIn(ExperimentalContracts::class)
        fun checkRequired(value: Any?, name: String) {
            contract { returns() implies (value != null) }
            requireNotNull(value) { "$name is required" }
        }
    }
}
