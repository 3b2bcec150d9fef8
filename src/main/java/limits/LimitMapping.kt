/*
 * Builds a Limit from a LimitDto's amount and description.
 */
package limits

import com.yandex.bank.feature.transfer.api.entities.Limit
import com.yandex.bank.feature.transfer.internal.network.dto.info.LimitDto

fun LimitDto.toLimit() = Limit(amount, description)
