package com.yandex.passport.internal.ui.domik

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.R
import com.yandex.passport.common.network.BackendError
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.account.PassportAccountImpl
import com.yandex.passport.internal.di.component.DomikComponent
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.browser.BrowserUtil
import com.yandex.passport.internal.usecase.StartAuthorizationUseCase
import kotlinx.coroutines.launch

/**
 * The native sign-in: the identifier first (here), then the screens [DomikRouter] opens for the
 * ways the backend offers it (the password screen). A signed-in account of a type the filter
 * accepts is handed back as the result.
 */
class DomikActivity : AppCompatActivity() {

    private lateinit var properties: LoginProperties
    private lateinit var domikComponent: DomikComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        properties = LoginProperties.fromBundle(intent.extras ?: Bundle())
        setContentView(R.layout.passport_activity_domik)
        domikComponent = ViewModelProvider(this)[DomikComponent::class.java]
        val component = PassportInitialization.getComponent()
        properties.selectedUid?.let { component.accountsRepository.find(it) }?.let {
            findViewById<EditText>(R.id.passport_edit_login).setText(it.login)
        }
        findViewById<Button>(R.id.passport_button_next).setOnClickListener { startAuthorization() }
        supportFragmentManager.addOnBackStackChangedListener { showIdentifier(supportFragmentManager.backStackEntryCount == 0) }
        showIdentifier(supportFragmentManager.backStackEntryCount == 0)
        domikComponent.domikRouter.steps.observe(this) { step -> step?.let { take(it) } }
    }

    private fun showIdentifier(shown: Boolean) {
        findViewById<View>(R.id.passport_layout_identifier).visibility = if (shown) View.VISIBLE else View.GONE
    }

    /** The backend opens a track for the login and tells how it may sign in; the router goes on from there. */
    private fun startAuthorization() {
        val login = findViewById<EditText>(R.id.passport_edit_login).text.toString().trim()
        val button = findViewById<Button>(R.id.passport_button_next)
        findViewById<View>(R.id.passport_text_error).visibility = View.GONE
        button.isEnabled = false
        val router = domikComponent.domikRouter
        val unavailable = { _: BaseTrack -> showError(errorText(EventError.UNAVAILABLE)) }
        val params = StartAuthorizationUseCase.StartAuthorizationParams(
            authTrack = AuthTrack.create(properties, null).copyWithLogin(login, true),
            previewsTrackId = null,
            sendMagicLink = unavailable,
            sendSms = unavailable,
            autoLogin = unavailable,
            password = { router.showPassword(it, addToBackStack = true) },
            autoRegister = unavailable,
            registerPhone = unavailable,
            registerLite = unavailable,
            autoRegisterOrSocial = { track ->
                router.startSocialAuth(true, AuthMethodResolver(track, PassportInitialization.getComponent().flagRepository).resolve()!!.toSocialConfiguration()!!, true, null)
            },
            error = { _, error -> showError(errorText(error.errorCode)) },
        )
        lifecycleScope.launch {
            domikComponent.startAuthorizationUseCase.execute(params)
            button.isEnabled = true
        }
    }

    private fun take(step: DomikRouter.Step) {
        domikComponent.domikRouter.steps.value = null
        when (step) {
            is DomikRouter.Step.Show -> supportFragmentManager.beginTransaction()
                .replace(R.id.passport_domik_container, step.create(), step.tag)
                .apply { if (step.addToBackStack) addToBackStack(step.tag) }
                .commit()
            is DomikRouter.Step.Social -> {
                val backend = PassportInitialization.getComponent().clientChooser.getBackendClient(properties.filter.primaryEnvironment)
                val url = backend.socialAuthUrl(step.configuration.providerCode, BrowserUtil.getSocialBrowserScheme(this))
                startActivity(BrowserUtil.createBrowserIntent(this, android.net.Uri.parse(url)))
            }
            is DomikRouter.Step.Finish -> onSignedIn(step.result.masterAccount.implementation)
            DomikRouter.Step.Unavailable -> showError(errorText(EventError.UNAVAILABLE))
        }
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
}
