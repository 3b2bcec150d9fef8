package com.yandex.passport.internal.properties

import android.os.Parcelable
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.internal.entities.Uid
import kotlinx.parcelize.Parcelize

/** What the user menu opens with: the account [uid], in [theme]. */
@Parcelize
data class UserMenuProperties(val uid: Uid, val theme: PassportTheme) : Parcelable {
    companion object {
        const val KEY = "passport-show-user-menu-properties"
    }
}
