/*
 * Holds a limit widget's description, optional image and action, widget type and optional light
 * and dark themes, and copies it into and out of an Android Parcel by hand. writeToParcel writes
 * the six fields in a fixed order, and ParcelCreator reads them back in that same order, so the
 * two must change together.
 */
package com.yandex.bank.core.transfer.utils.domain.entities

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.common.domain.entities.WidgetEntity

data class UnconditionalLimitWidgetEntity(
    val description: String,
    val image: ThemedImageUrlEntity?,
    val action: String?,
    val widgetType: WidgetEntity.Type,
    val darkTheme: WidgetEntity.Theme?,
    val lightTheme: WidgetEntity.Theme?,
) : Parcelable {

    class ParcelCreator : Parcelable.Creator<UnconditionalLimitWidgetEntity> {

        override fun newArray(size: Int): Array<UnconditionalLimitWidgetEntity?> = arrayOfNulls(size)

        /**
         * A null description or widget type here makes the cast throw, and valueOf throws if the
         * stored name matches no constant of the type.
         */
        override fun createFromParcel(parcel: Parcel): UnconditionalLimitWidgetEntity =
            UnconditionalLimitWidgetEntity(
                description = parcel.readString() as String,
                image = parcel.readParcelable(UnconditionalLimitWidgetEntity::class.java.classLoader),
                action = parcel.readString(),
                widgetType = WidgetEntity.Type.valueOf(parcel.readString() as String),
                darkTheme = parcel.readParcelable(UnconditionalLimitWidgetEntity::class.java.classLoader),
                lightTheme = parcel.readParcelable(UnconditionalLimitWidgetEntity::class.java.classLoader),
            )
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeParcelable(image, flags)
        parcel.writeString(action)
        // The type is stored by its constant name, which createFromParcel turns back into the
        // constant with valueOf.
        parcel.writeString(widgetType.name)
        parcel.writeParcelable(darkTheme, flags)
        parcel.writeParcelable(lightTheme, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UnconditionalLimitWidgetEntity> = ParcelCreator()
    }
}
