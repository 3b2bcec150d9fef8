package com.yandex.passport.internal.ui.domik

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.R
import com.yandex.passport.api.exception.PassportIOException
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.account.PassportAccountImpl
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.common.network.BackendError
import com.yandex.passport.internal.network.exception.BackendErrorException
import com.yandex.passport.internal.properties.LoginProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The native sign-in screen: login and password, checked by the backend of the filter's primary
 * environment. A signed-in account of a type the filter accepts is handed back as the result.
 */
class DomikActivity : AppCompatActivity() {

    private lateinit var properties: LoginProperties

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        properties = LoginProperties.fromBundle(intent.extras ?: Bundle())
        setContentView(R.layout.passport_activity_domik)
        val component = PassportInitialization.getComponent()
        properties.selectedUid?.let { component.accountsRepository.find(it) }?.let {
            findViewById<EditText>(R.id.passport_edit_login).setText(it.login)
        }
        findViewById<Button>(R.id.passport_button_next).setOnClickListener { signIn() }
    }

    private fun signIn() {
        val login = findViewById<EditText>(R.id.passport_edit_login).text.toString().trim()
        val password = findViewById<EditText>(R.id.passport_edit_password).text.toString()
        val button = findViewById<Button>(R.id.passport_button_next)
        button.isEnabled = false
        lifecycleScope.launch {
            val environment = properties.filter.primaryEnvironment
            val result = withContext(Dispatchers.IO) {
                runCatching { PassportInitialization.getComponent().loginController.authorizeByPassword(environment, login, password) }
            }
            button.isEnabled = true
            result.fold(::onSignedIn) { showError(errorText(it)) }
        }
    }

    private fun onSignedIn(account: PassportAccountImpl) {
        if (!properties.filter.accepts(account.uid, account.accountType)) {
            showError(R.string.passport_error_account_type)
            return
        }
        val data = Intent()
            .putExtras(PassportUiContracts.uidBundle(account.uid))
            .putExtra(PassportUiContracts.EXTRA_NAME, account.primaryDisplayName)
            .putExtra(PassportUiContracts.EXTRA_EMAIL, account.email)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun errorText(error: Throwable): Int = when {
        error is BackendErrorException && error.backendError == BackendError.PASSWORD_NOT_MATCHED -> R.string.passport_error_password_incorrect
        error is BackendErrorException && error.backendError == BackendError.ACCOUNT_NOT_FOUND -> R.string.passport_error_account_not_found
        error is PassportIOException -> R.string.passport_error_network
        else -> R.string.passport_error_unknown
    }

    private fun showError(text: Int) {
        findViewById<TextView>(R.id.passport_text_error).apply {
            setText(text)
            visibility = View.VISIBLE
        }
    }
}
