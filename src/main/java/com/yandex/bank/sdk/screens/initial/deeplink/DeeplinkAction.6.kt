package com.yandex.bank.sdk.screens.initial.deeplink

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.common.domain.entities.Product
import com.yandex.bank.feature.banners.api.PrizeHintEntity
import com.yandex.bank.feature.deeplink.api.BaseDeeplinkAction
import com.yandex.bank.sdk.api.pro.entities.RegistrationType
import com.yandex.bank.sdk.api.pro.entities.YandexBankProSdkTrackId
import java.time.LocalDate
import kotlinx.parcelize.Parcelize

/**
 * Each subtype writes its own fields to a Parcel, and its CREATOR reads them back in exactly the
 * same order; reordering either side shifts every later read.
 */
internal sealed interface DeeplinkAction : BaseDeeplinkAction {

    data class ShowSnackbar(
        val text: String,
        val description: String?,
        val duration: Long?,
    ) : DeeplinkAction {

        override fun describeContents(): Int {
            return 0
        }


        /**
         * Layout: text, description (may be null), then a presence flag (1 or 0), followed by the
         * long only when the flag is 1.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(text)
            out.writeString(description)
            if (duration != null) {
                out.writeInt(1)
                out.writeLong(duration)
            } else{
                out.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<ShowSnackbar> {

            override fun createFromParcel(parcel: Parcel): ShowSnackbar {
                val text = parcel.readString()!!
                val description = parcel.readString()
                // A flag of 0 means no long follows, so duration is null. Any other flag value
                // makes it read the long.
                val duration = if (parcel.readInt() == 0) null else parcel.readLong()
                return ShowSnackbar(text = text, description = description, duration = duration)
            }

            override fun newArray(size: Int): Array<ShowSnackbar?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class PrizesSnackbar(val prizeHintEntities: List<PrizeHintEntity>, val duration: Long?): DeeplinkAction {
        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                // The count goes first so the reader knows how many parcelables follow. An empty
                // list writes just 0 and then the duration block.
                writeInt(prizeHintEntities.size)
                for (prizeHintEntity in prizeHintEntities) {
                    writeParcelable(prizeHintEntity, flags)
                }
                if (duration != null) {
                    writeInt(1)
                    writeLong(duration)
                } else{
                    writeInt(0)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR: Parcelable.Creator<PrizesSnackbar> {
            /**
             * The cast only changes the static type; the list is the same ArrayList that was
             * filled below.
             */
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): PrizesSnackbar {
                val prizeHintEntitiesSize = parcel.readInt()
                // Elements are taken as read from the parcel, without null checks
                val prizeHintEntities = ArrayList<PrizeHintEntity?>(prizeHintEntitiesSize).apply {
                    repeat(prizeHintEntitiesSize) {
                        add(parcel.readParcelable(PrizesSnackbar::class.java.classLoader))
                    }
                }
                val duration = if (parcel.readInt() == 0) null else parcel.readLong()
                // The duration flag sits after all list elements, so the loop above must consume
                // exactly the written count first.
                return PrizesSnackbar(prizeHintEntities = prizeHintEntities as List<PrizeHintEntity>, duration = duration)
            }

            override fun newArray(size: Int): Array<PrizesSnackbar?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class SavingsAccountGoal(
        val title: String?,
        val subtitle: String?,
        val date: LocalDate?,
        val amount: MoneyEntity?,
        val agreementId: String,
    ) : DeeplinkAction {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(title)
            out.writeString(subtitle)
            // LocalDate goes through Java serialization. A null date round-trips as null.
            out.writeSerializable(date)
            // The amount is read back with this class's class loader, so its concrete type has to
            // be visible to it.
            out.writeParcelable(amount, flags)
            out.writeString(agreementId)
        }

        companion object CREATOR : Parcelable.Creator<SavingsAccountGoal> {

            /**
             * agreementId is non-null on write, so the !! on read holds as long as the write order
             * is kept.
             */
            override fun createFromParcel(parcel: Parcel): SavingsAccountGoal = SavingsAccountGoal(
                title = parcel.readString(),
                subtitle = parcel.readString(),
                date = parcel.readSerializable() as LocalDate?,
                amount = parcel.readParcelable(SavingsAccountGoal::class.java.classLoader),
                agreementId = parcel.readString()!!,
            )

            override fun newArray(size: Int): Array<SavingsAccountGoal?> = arrayOfNulls(size)
        }
    }

    data class Transactions(val agreementId: String) : DeeplinkAction {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(agreementId)
        }

        companion object CREATOR : Parcelable.Creator<Transactions>  {

            override fun createFromParcel(parcel: Parcel): Transactions = Transactions(
                agreementId = parcel.readString()!!
            )

            override fun newArray(size: Int): Array<Transactions?> = arrayOfNulls(size)
        }
    }

    @Parcelize
    object Profile : DeeplinkAction

    @Parcelize
    object CreditLimit : DeeplinkAction

    data class ChangeNumber(val applicationId: String, val forceInitialScreenOnResult: Boolean) :
        DeeplinkAction {
        override fun describeContents(): Int = 0

        /**
         * The Boolean is stored as an int. The reader treats any non-zero value as true.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            writeString(applicationId)
            writeInt(if (forceInitialScreenOnResult) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<ChangeNumber> {
            override fun createFromParcel(parcel: Parcel): ChangeNumber = ChangeNumber(
                applicationId = parcel.readString()!!,
                forceInitialScreenOnResult = parcel.readInt().let { it != 0 }
            )

            override fun newArray(size: Int): Array<out ChangeNumber?> = arrayOfNulls(size)
        }
    }

    data class SecondFactorAuthorization(val trackId: YandexBankProSdkTrackId) : DeeplinkAction {
        override fun describeContents(): Int = 0

        /**
         * Only the track id's own bytes are written, so the reader hands the parcel straight to
         * its CREATOR with nothing before or after.
         */
        override fun writeToParcel(out: Parcel, flags: Int) =
            trackId.writeToParcel(out, flags)

        companion object CREATOR : Parcelable.Creator<SecondFactorAuthorization> {
            override fun createFromParcel(parcel: Parcel) = SecondFactorAuthorization(
                trackId = YandexBankProSdkTrackId.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<out SecondFactorAuthorization?> = arrayOfNulls(
                size
            )
        }
    }

    data class OpenProduct(val product: Product, val landingUrl: String) : DeeplinkAction {
        override fun describeContents(): Int = 0

        /**
         * The enum travels by constant name. Renaming a Product constant makes valueOf throw
         * IllegalArgumentException when an already written parcel is read.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            writeString(product.name)
            writeString(landingUrl)
        }

        companion object CREATOR : Parcelable.Creator<OpenProduct> {
            override fun createFromParcel(parcel: Parcel): OpenProduct = OpenProduct(
                product = Product.valueOf(parcel.readString()!!),
                landingUrl = parcel.readString()!!
            )

            override fun newArray(size: Int): Array<out OpenProduct?> = arrayOfNulls(size)
        }
    }

    data class StatusCheck(
        val product: Product,
        val applicationId: String,
        val ongoingOperation: RegistrationType.OngoingOperation
    ) : DeeplinkAction {
        override fun describeContents(): Int = 0

        /**
         * Both enums are stored by name, so the same valueOf rule applies to Product and
         * OngoingOperation.
         */
        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            writeString(product.name)
            writeString(applicationId)
            writeString(ongoingOperation.name)
        }

        companion object CREATOR : Parcelable.Creator<StatusCheck> {
            override fun createFromParcel(parcel: Parcel) = StatusCheck(
                product = Product.valueOf(parcel.readString()!!),
                applicationId = parcel.readString()!!,
                ongoingOperation = RegistrationType.OngoingOperation.valueOf(parcel.readString()!!)
            )

            override fun newArray(size: Int): Array<out StatusCheck?> = arrayOfNulls(size)
        }
    }

    data class SavingsAccountRename(
        val title: String?,
        val subtitle: String?,
        val currentName: String?,
        val agreementId: String,
    ) : DeeplinkAction {

        override fun describeContents(): Int = 0

        /**
         * Three nullable strings come before the non-null agreementId. The reader relies on this
         * position for its !!.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(title)
            out.writeString(subtitle)
            out.writeString(currentName)
            out.writeString(agreementId)
        }

        companion object CREATOR : Parcelable.Creator<SavingsAccountRename> {

            override fun createFromParcel(parcel: Parcel): SavingsAccountRename =
                SavingsAccountRename(
                    title = parcel.readString(),
                    subtitle = parcel.readString(),
                    currentName = parcel.readString(),
                    agreementId = parcel.readString()!!,
                )

            override fun newArray(size: Int): Array<SavingsAccountRename?> = arrayOfNulls(size)
        }
    }
}
