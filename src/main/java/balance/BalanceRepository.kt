/*
 * A contract for requesting an agreement's balance, observing the last known value and resetting.
 */
package balance

import com.yandex.bank.core.common.domain.entities.BalanceEntity
import kotlinx.coroutines.flow.StateFlow

interface BalanceRepository {

    suspend fun request(forceRefresh: Boolean, agreementId: String): Result<BalanceEntity>

    fun observeBalance(): StateFlow<BalanceEntity?>

    fun reset()
}
