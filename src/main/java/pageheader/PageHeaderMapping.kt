/*
 * Maps a QR payment's header DTO to the page header entity, converting its themed image together
 * with the plain image.
 */
package pageheader

import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.transfer.utils.domain.entities.PageHeaderEntity
import com.yandex.bank.feature.qr.payments.internal.network.dto.info.HeaderDto

internal fun HeaderDto.toPageHeaderEntity() = PageHeaderEntity(title, description, themedImage.toThemedImageUrlEntity(image))
