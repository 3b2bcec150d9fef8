/*
 * Describes one runtime permission to ask for as two string resource ids and the permission name,
 * and carries it through a Parcel. The creator reads back an int, a string and an int in the order
 * writeToParcel wrote them.
 */
package com.yandex.eye.camera.kit

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.StringRes

data class EyePermissionRequest(
    @StringRes val reason: Int,
    val permission: String,
    @StringRes val permissionName: Int
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(reason)
        dest.writeString(permission)
        dest.writeInt(permissionName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EyePermissionRequest> =
            object : Parcelable.Creator<EyePermissionRequest> {
                override fun createFromParcel(parcel: Parcel): EyePermissionRequest {
                    // Field order must match writeToParcel: reason, permission, then
                    // permissionName.
                    return EyePermissionRequest(parcel.readInt(), parcel.readString()!!, parcel

                        .readInt())
                }

                override fun newArray(size: Int): Array<EyePermissionRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
