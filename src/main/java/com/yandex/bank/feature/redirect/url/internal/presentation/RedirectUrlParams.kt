/*
 * Carries the redirect screen's launch arguments and writes them to and reads them from a Parcel
 * by hand. writeToParcel and CREATOR have to stay in step: uri, then the auth constant's name,
 * then the optional fallback deeplink. Adding or reordering a field means changing both sides the
 * same way.
 */
package com.yandex.bank.feature.redirect.url.internal.presentation

import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.feature.redirect.url.api.RedirectUrlAuth

/**
 * Параметры запуска экрана
 *
 * Параметрами служат:
 * * [uri]         - ссылка которую надо открыть
 * * [auth]        - требуется ли к ней авторизация
 * * [fallback]    - фолбек на кейс если не смогли получить авторизованную ссылку
 */
data class RedirectUrlParams(
    val uri: String,
    val auth: RedirectUrlAuth,
    val fallback: Deeplink?
) : ScreenParams {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uri)
        // auth is stored by its enum name, and valueOf throws IllegalArgumentException when the
        // read name matches no constant.
        parcel.writeString(auth.name)
        // fallback may be null, and readParcelable then gives null back.
        parcel.writeParcelable(fallback, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RedirectUrlParams> {
            // Reads happen in write order, and the !! fails if the uri or auth string is missing.
            override fun createFromParcel(parcel: Parcel): RedirectUrlParams {
                return RedirectUrlParams(
                    parcel.readString()!!,
                    RedirectUrlAuth.valueOf(parcel.readString()!!),
                    parcel.readParcelable(RedirectUrlParams::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<RedirectUrlParams?> {
                return arrayOfNulls(size)
            }
        }
    }
}
