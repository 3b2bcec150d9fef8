package agreementimage

import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.transfer.utils.domain.dto.AgreementImageDto
import com.yandex.bank.core.transfer.utils.domain.entities.AgreementImageEntity

/** An account's pictures: in a header and in the account picker. */
internal fun AgreementImageDto.toAgreementImageEntity() =
    AgreementImageEntity(header?.toThemedImageUrlEntity(null), selector?.toThemedImageUrlEntity(null))
