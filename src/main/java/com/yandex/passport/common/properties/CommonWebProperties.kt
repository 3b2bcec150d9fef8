package com.yandex.passport.common.properties

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** How a web page of the SDK behaves: [useSilently] when it opens with no progress shown before it loads. */
@Parcelize
data class CommonWebProperties(val useSilently: Boolean = false) : Parcelable
