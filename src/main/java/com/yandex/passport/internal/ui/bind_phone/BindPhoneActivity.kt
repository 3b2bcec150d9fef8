/*
 * onCreate finds the account, builds one BindPhoneTrack for it and wires the number screen to a
 * Component view model. The shared router then asks for the code dialog and later delivers the
 * track, which passes control to finishBound. The layout is the sign-in number screen with its
 * skip button hidden.
 */
package com.yandex.passport.internal.ui.bind_phone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.R
import com.yandex.passport.api.PassportLoginAction
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.ErrorMapper
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.bind_phone.phone_number.BindPhoneNumberViewModel
import com.yandex.passport.internal.ui.bind_phone.sms.BindPhoneSmsViewModel
import com.yandex.passport.internal.ui.domik.DomikResult
import com.yandex.passport.internal.ui.domik.DomikRouter
import com.yandex.passport.internal.usecase.FetchMasterAccountUseCase
import kotlinx.coroutines.launch

/**
 * Binds a phone to the account of the login properties' bindPhoneProperties (PassportIntentProvider.createBindPhoneIntent):
 * the number typed gets a code by SMS, the code screen sends it back, and once the phone is bound the account is fetched
 * again (now with its phone) and the screen answers OK. An account the device does not hold ends it at once, with no answer.
 */
class BindPhoneActivity : AppCompatActivity() {

    /** What the screens of one binding share, across the activity's recreation. */
    internal class Component : ViewModel() {
        private val global = PassportInitialization.getComponent()
        /**
         * Both models share one router, so the code screen's steps and outcome reach the same
         * observers as the number screen's.
         */
        val router = DomikRouter()
        val numberViewModel = BindPhoneNumberViewModel(global.bindPhoneHelper, global.statefulReporter, router, ErrorMapper())
        val smsViewModel = BindPhoneSmsViewModel(global.bindPhoneHelper, global.statefulReporter, router, ErrorMapper())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // fromBundle runs only when the key is present; otherwise properties stays null and the
        // activity finishes below.
        val properties = intent.extras?.takeIf { it.containsKey(LoginProperties.KEY) }?.let(LoginProperties::fromBundle)
        val uid = properties?.bindPhoneProperties?.uid
        val account = uid?.let { PassportInitialization.getComponent().accountsRetriever.retrieve().findAccount(it) }
        // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
        if (properties == null || account == null) return finish()
        setContentView(R.layout.passport_fragment_domik_phone_number)
        val component = ViewModelProvider(this)[Component::class.java]
        val track = BindPhoneTrack(properties, null, null, DomikResult.create(account, null, PassportLoginAction.SMS), false)
        findViewById<TextView>(R.id.text_message).setText(R.string.passport_social_reg_default_message)
        findViewById<View>(R.id.button_skip).visibility = View.GONE
        val next = findViewById<Button>(R.id.button_next)
        next.setOnClickListener {
            // Disabled at once, so a second tap cannot start another binding before isLoading
            // turns true; the isLoading observer enables it again.
            next.isEnabled = false
            findViewById<View>(R.id.text_error).visibility = View.GONE
            // The number is only trimmed here and is not otherwise checked before it is sent.
            val number = findViewById<EditText>(R.id.edit_phone_number).text.toString().trim()
            lifecycleScope.launch { component.numberViewModel.startBinding(track, number) }
        }
        component.numberViewModel.isLoading.observe(this) { next.isEnabled = !it }
        component.numberViewModel.error.observe(this) { showError(findViewById(R.id.text_error), it) }
        // The model opens the code screen, as a dialog over this one.
        component.router.steps.observe(this) { step ->
            if (step is DomikRouter.Step.Show) {
                // Cleared before the dialog is shown, since LiveData hands its last value to new
                // observers and the dialog would open again after recreation.
                component.router.steps.value = null
                (step.info.create() as DialogFragment).show(supportFragmentManager, step.info.tag)
            }
        }
        // boundPhones delivers a BindPhoneTrack; finishBound runs in lifecycleScope, so it is
        // cancelled if the activity is destroyed first.
        component.router.boundPhones.observe(this) { lifecycleScope.launch { finishBound(it) } }
    }

    private suspend fun finishBound(track: BindPhoneTrack) {
        val account = track.domikResult.masterAccount
        // Fetched again with the master token and saved, so the stored account has its new phone
        // before the caller is answered.
        PassportInitialization.getComponent().fetchAndSaveMasterAccountUseCase.execute(
            FetchMasterAccountUseCase.Params(account.uid.environment, account.masterToken, null, AnalyticsFromValue.IDENTIFIER, null),
        )
        setResult(Activity.RESULT_OK, Intent().putExtras(PassportUiContracts.uidBundle(account.uid)))
        finish()
    }

    internal companion object {
        /**
         * Only an invalid code and a network failure get their own texts; every other code shows
         * the generic error, and the view is always made visible.
         */
        fun showError(view: TextView, error: EventError) {
            view.setText(
                when (error.errorCode) {
                    "code.invalid" -> R.string.passport_error_code_invalid
                    EventError.NETWORK -> R.string.passport_error_network
                    else -> R.string.passport_error_unknown
                },
            )
            view.visibility = View.VISIBLE
        }
    }
}
