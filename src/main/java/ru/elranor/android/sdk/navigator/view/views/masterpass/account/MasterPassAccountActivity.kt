/*
 * Hosts the MasterPass account flow in an activity whose whole content is one full-size
 * AccountContainerView.
 */
package ru.elranor.android.sdk.navigator.view.views.masterpass.account

import android.os.Bundle
import android.view.ViewGroup

import accountflow.AccountContainerView

import screens.StartScreen

import base.BaseActivity

class MasterPassAccountActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = AccountContainerView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        setContentView(view)

        // Only a fresh start pushes StartScreen, so a recreated activity does not push it again.
        if (savedInstanceState == null) {
            view.router.navigateTo(StartScreen())
        }
    }
}
