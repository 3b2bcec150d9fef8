package com.yandex.passport.internal.properties

import android.os.Parcelable
import com.yandex.passport.internal.entities.Uid
import kotlinx.parcelize.Parcelize

/** A phone is bound to the account [uid]. */
@Parcelize
data class BindPhoneProperties(val uid: Uid) : Parcelable
