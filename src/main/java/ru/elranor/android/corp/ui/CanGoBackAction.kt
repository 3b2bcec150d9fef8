/*
 * Function object reporting whether the given web view can navigate back.
 */
package ru.elranor.android.corp.ui

import superapp.SuperAppWebView

internal class CanGoBackAction(val superAppWebView: SuperAppWebView) : () -> Boolean {
    override fun invoke(): Boolean = superAppWebView.canGoBack()
}
