package balance

import kotlinx.coroutines.flow.StateFlow
import java.math.BigDecimal

/** The signed-in user's Plus points, as the pay SDK last loaded them (null before the first load). */
interface BalanceService {
    fun getBalanceState(): StateFlow<Balance?>

    suspend fun refreshBalance()

    data class Balance(val amount: BigDecimal)
}
