/*
 * Turns the server's card-claiming info into the activation screen's title and description, each
 * as constant text.
 */
package cardmappers

import cardentities.CardActivationInfoEntity
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.card.internal.network.dto.CardClaimingStaticInfoResponse

internal fun CardClaimingStaticInfoResponse.toEntity() =
    CardActivationInfoEntity(Text.constant(title), Text.constant(description))
