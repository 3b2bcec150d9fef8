/*
 * Maps a bank DTO to the domain Bank, building the themed logo from themedImage together with
 * image.
 */
package bankmapping

import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.common.domain.entities.Bank
import com.yandex.bank.feature.transfer.internal.network.dto.bank.BankDto

fun BankDto.toBank() = Bank(bankId, title, description, themedImage.toThemedImageUrlEntity(image))
