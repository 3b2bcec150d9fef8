/*
 * Shows a legal-consent screen with a fixed toolbar title and no navigation icon, clickable links
 * in the description, and checkbox changes handed to a listener that receives this view; each
 * state bind points the confirm button at the legal documents screen.
 */
package ru.elranor.android.sdk.navigator.view.views.masterpass.legal

import android.content.Context
import android.text.method.LinkMovementMethod

import clicks.setClickAction

import screens.ViewState as CardStateInteractorImpl

import kotlinx.android.synthetic.main.tanker_view_master_pass_legal.view.*

import listeners.LegalCheckedChangeListener

import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.utils.extensions.textOf
import ru.yandex.mobile.gasstations.R

import screens.LegalDocumentsScreen

class MasterPassLegalView(context: Context): BaseView(context) {

    init {
        inflate(context, R.layout.tanker_view_master_pass_legal, this)

        tankerToolbar.title = textOf(R.string.master_pass_legal_title)

        tankerToolbar.navigationIcon = null

        // Without this movement method, link spans in the description would not react to taps.
        legalDescriptionTv.movementMethod = LinkMovementMethod.getInstance()

        nestedScrollView.isNestedScrollingEnabled = false

        firstLegalCheck.setOnCheckedChangeListener(LegalCheckedChangeListener(this))
    }

    override fun bindState(state: CardStateInteractorImpl) {
        tankerConfirmBtn.setClickAction { router?.navigateTo(LegalDocumentsScreen()) }
    }

    companion object
}
