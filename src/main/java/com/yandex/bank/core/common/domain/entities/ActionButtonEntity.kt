/*
 * Holds a button's text, an optional action string and a support flag, and writes them to an
 * Android Parcel by hand; the CREATOR reads them back in the same order.
 */
package com.yandex.bank.core.common.domain.entities

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.utils.text.Text

data class ActionButtonEntity(
    val text: Text,
    val action: String?,
    val isSupportButton: Boolean
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(text, flags)
        out.writeString(action)
        // The Boolean is stored as an int, 1 for true and 0 for false; on reading, any nonzero
        // value counts as true.
        out.writeInt(if (isSupportButton) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ActionButtonEntity> {
            override fun createFromParcel(parcel: Parcel): ActionButtonEntity {
                // Fields are read in the order writeToParcel wrote them, and the text must be
                // present or the !! throws.
                val text: Text = parcel.readParcelable(ActionButtonEntity::class.java.classLoader)!!
                return ActionButtonEntity(
                    text,
                    parcel.readString(),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<ActionButtonEntity?> {
                return arrayOfNulls(size)
            }

        }
    }
}
