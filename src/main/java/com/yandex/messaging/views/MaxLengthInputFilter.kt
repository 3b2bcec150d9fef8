package com.yandex.messaging.views

import android.content.Context
import android.text.InputFilter

/** Keeps a text field's input to at most [maxLength] characters. */
class MaxLengthInputFilter(maxLength: Int, @Suppress("UNUSED_PARAMETER") context: Context) : InputFilter.LengthFilter(maxLength)
