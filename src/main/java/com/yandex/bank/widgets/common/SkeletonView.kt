package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import ru.yandex.mobile.gasstations.R

/** A grey block standing in for content that is still loading. */
class SkeletonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    init {
        setBackgroundResource(R.drawable.bank_sdk_skeleton)
    }
}
