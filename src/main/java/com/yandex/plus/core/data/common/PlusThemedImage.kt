package com.yandex.plus.core.data.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Image URLs for the light and the dark theme. */
@Parcelize
public data class PlusThemedImage(val light: String?, val dark: String?) : Parcelable
