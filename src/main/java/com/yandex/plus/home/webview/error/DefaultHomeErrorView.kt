/*
 * Lays out a centered vertical column with a title and a retry button; a click calls whatever
 * retryCallback holds at that moment.
 */
package com.yandex.plus.home.webview.error

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.jvm.internal.Lambda
import ru.yandex.mobile.gasstations.R

/** The home page's error screen: what went wrong, and a button that tries the page again. */
internal class DefaultHomeErrorView(context: Context) : LinearLayout(context) {

    /**
     * A no-op until replaced.
     */
    var retryCallback: () -> Unit = {}

    val titleView = TextView(context)

    val retryButton = Button(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        retryButton.setText(R.string.plus_sdk_home_error_retry)
        // A new action is built on each click, so the callback is read at click time.
        retryButton.setOnClickListener { RetryButtonAction(this).invoke() }
        addView(titleView)
        addView(retryButton)
    }
}

/**
 * A zero-argument function object that forwards to the error view's current retryCallback.
 */
internal class RetryButtonAction(val errorView: DefaultHomeErrorView) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        errorView.retryCallback.invoke()
    }
}
