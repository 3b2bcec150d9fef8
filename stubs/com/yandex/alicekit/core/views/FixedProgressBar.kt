// Stand-in for the AliceKit library's progress bar (com.yandex.alicekit, not served): a platform progress bar.
package com.yandex.alicekit.core.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class FixedProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ProgressBar(context, attrs, defStyleAttr)
