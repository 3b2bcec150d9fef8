package com.yandex.passport.internal.ui.domik

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.R
import com.yandex.passport.common.network.BackendError
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.account.PassportAccountImpl
import com.yandex.passport.internal.di.component.DomikComponent
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.base.BottomSheetActivity
import com.yandex.passport.internal.ui.browser.BrowserUtil
import com.yandex.passport.internal.ui.domik.identifier.IdentifierViewModel
import com.yandex.passport.internal.ui.domik.identifier.SocialButtonsHolder
import com.yandex.passport.internal.ui.domik.identifier.socialButtonClickListener
import com.yandex.passport.internal.ui.social.authenticators.BrowserAuthSocialViewModel

/**
 * The native sign-in: the identifier first (here, with [IdentifierViewModel]), then the screens [DomikRouter] opens for the
 * ways the backend offers it (the password, captcha and SMS code screens; for a phone, registration by its code, the
 * names and the terms), or a social network's page, opened by its button there. A signed-in account of a type the filter accepts is handed back as the result.
 */
class DomikActivity : AppCompatActivity() {

    private lateinit var properties: LoginProperties
    private lateinit var domikComponent: DomikComponent
    private lateinit var identifierViewModel: IdentifierViewModel
    private lateinit var socialViewModel: BrowserAuthSocialViewModel

    internal val statefulReporter get() = domikComponent.statefulReporter
    internal val domikRouter get() = domikComponent.domikRouter
    internal val domikHost get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        properties = LoginProperties.fromBundle(intent.extras ?: Bundle())
        setContentView(R.layout.passport_activity_domik)
        domikComponent = ViewModelProvider(this)[DomikComponent::class.java]
        identifierViewModel = model { domikComponent.newIdentifierViewModel() }
        socialViewModel = model { domikComponent.newBrowserAuthSocialViewModel(properties) }
        socialViewModel.errors.observe(this) { showError(errorText(it.errorCode)) }
        identifierViewModel.errors.observe(this) { showError(errorText(it.errorCode)) }
        identifierViewModel.isLoading.observe(this) { findViewById<Button>(R.id.passport_button_next).isEnabled = !it }
        // A phone with no account registers at once; a screen asking first whether to register is not this program's.
        identifierViewModel.canRegisterEvent.observe(this) { showError(errorText(EventError.UNAVAILABLE)) }
        val component = PassportInitialization.getComponent()
        properties.selectedUid?.let { component.accountsRepository.find(it) }?.let {
            findViewById<EditText>(R.id.passport_edit_login).setText(it.login)
        }
        findViewById<Button>(R.id.passport_button_next).setOnClickListener { startAuthorization() }
        SocialButtonsHolder(findViewById(R.id.passport_layout_identifier), lifecycleScope, socialButtonClickListener())
        supportFragmentManager.addOnBackStackChangedListener { showIdentifier(supportFragmentManager.backStackEntryCount == 0) }
        showIdentifier(supportFragmentManager.backStackEntryCount == 0)
        domikComponent.domikRouter.steps.observe(this) { step -> step?.let { take(it) } }
    }

    private inline fun <reified M : ViewModel> model(crossinline create: () -> M): M {
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = create() as T
        }
        return ViewModelProvider(this, factory)[M::class.java]
    }

    private fun showIdentifier(shown: Boolean) {
        findViewById<View>(R.id.passport_layout_identifier).visibility = if (shown) View.VISIBLE else View.GONE
    }

    /** The identifier's model has the backend open a track for the login; the router goes on the way it offers. */
    private fun startAuthorization() {
        val login = findViewById<EditText>(R.id.passport_edit_login).text.toString().trim()
        findViewById<View>(R.id.passport_text_error).visibility = View.GONE
        identifierViewModel.authorize(AuthTrack.create(properties, null).copyWithLogin(login, true))
    }

    private fun take(step: DomikRouter.Step) {
        domikComponent.domikRouter.steps.value = null
        when (step) {
            is DomikRouter.Step.Show -> supportFragmentManager.beginTransaction()
                .replace(R.id.passport_domik_container, step.info.create(), step.info.tag)
                .apply { if (step.info.addToBackStack) addToBackStack(step.info.tag) }
                .commit()
            is DomikRouter.Step.Social -> {
                val backend = PassportInitialization.getComponent().clientChooser.getBackendClient(properties.filter.primaryEnvironment)
                val url = backend.socialAuthUrl(step.configuration.providerCode, BrowserUtil.getSocialBrowserScheme(this))
                @Suppress("DEPRECATION")
                startActivityForResult(BrowserUtil.createBrowserIntent(this, android.net.Uri.parse(url)), REQUEST_SOCIAL)
            }
            is DomikRouter.Step.Finish -> onSignedIn(step.result.masterAccount.implementation)
            is DomikRouter.Step.MagicLinkSent -> waitForMagicLink(step.track)
            DomikRouter.Step.Unavailable -> showError(errorText(EventError.UNAVAILABLE))
        }
    }

    /** The sign-in link was mailed: once it is opened, the pulling model signs the account in or goes on to its registration. */
    private fun waitForMagicLink(track: LiteTrack) {
        // The message shows on the identifier, under the screen that asked for the link.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val pulling = model { domikComponent.newLiteAccountPullingViewModel() }
        pulling.errors.removeObservers(this)
        pulling.errors.observe(this) { showError(errorText(it.errorCode)) }
        findViewById<TextView>(R.id.passport_text_message).apply {
            text = getString(R.string.passport_magic_link_sent, track.login)
            visibility = View.VISIBLE
        }
        // The link is opened in a mail app, which the bottom sheet offers.
        findViewById<Button>(R.id.passport_button_open_mail).apply {
            visibility = View.VISIBLE
            setOnClickListener { startActivity(BottomSheetActivity.createIntent(this@DomikActivity, properties.theme, BottomSheetActivity.DialogType.OPEN_WITH)) }
        }
        pulling.routeState.show(track)
    }

    /** The social network's page came back through the browser: its code signs the account in. */
    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val page = data?.data
        if (requestCode == REQUEST_SOCIAL && resultCode == Activity.RESULT_OK && page != null) socialViewModel.onBrowserResult(page)
    }

    private fun onSignedIn(account: PassportAccountImpl) {
        if (!properties.filter.accepts(account.uid, account.accountType)) {
            supportFragmentManager.popBackStack()
            showError(R.string.passport_error_account_type)
            return
        }
        PassportInitialization.getComponent().accountsRepository.setCurrent(account.uid)
        val data = Intent()
            .putExtras(PassportUiContracts.uidBundle(account.uid))
            .putExtra(PassportUiContracts.EXTRA_NAME, account.primaryDisplayName)
            .putExtra(PassportUiContracts.EXTRA_EMAIL, account.email)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun errorText(errorCode: String): Int = when (errorCode) {
        BackendError.ACCOUNT_NOT_FOUND.value -> R.string.passport_error_account_not_found
        EventError.NETWORK -> R.string.passport_error_network
        EventError.UNAVAILABLE -> R.string.passport_error_method_unavailable
        else -> R.string.passport_error_unknown
    }

    private fun showError(text: Int) {
        findViewById<TextView>(R.id.passport_text_error).apply {
            setText(text)
            visibility = View.VISIBLE
        }
    }

    private companion object {
        const val REQUEST_SOCIAL = 1
    }
}
