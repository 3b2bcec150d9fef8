package com.yandex.messaging.internal.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The spinner over an image that loads. */
class ProgressIndicator(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs)
