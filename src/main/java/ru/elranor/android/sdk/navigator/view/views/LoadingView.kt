/*
 * Inflates the loading container layout into itself and adds no behavior of its own.
 */
package ru.elranor.android.sdk.navigator.view.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import ru.yandex.mobile.gasstations.R

class LoadingView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.tanker_view_loading_container, this)
    }
}
