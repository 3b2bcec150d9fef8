/*
 * Function object that moves the given web view one page back.
 */
package ru.elranor.android.corp.ui

import superapp.SuperAppWebView

internal class GoBackAction(val superAppWebView: SuperAppWebView) : () -> Unit {
    override fun invoke() {
        superAppWebView.goBack()
    }
}
