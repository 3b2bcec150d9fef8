/*
 * Bundles a subscription offer's texts, themed logo and agreement list; the Parcelize plugin
 * generates its Parcel code, so no manual CREATOR exists.
 */
package com.yandex.bank.feature.qr.payments.api.data

import android.os.Parcelable
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.utils.text.Text
import kotlinx.parcelize.Parcelize

@Parcelize
data class SubscriptionInfoEntity(
    val title: String,
    val description: String,
    val logo: ThemedImageUrlEntity,
    val agreementsSheetTitle: Text?,
    val agreements: List<AgreementEntity>
) : Parcelable
