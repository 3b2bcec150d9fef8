/*
 * Hosts a web-driven authorization flow configured by the launching intent's extras and turns what
 * it reports into AuthSdkResult values for the caller. onCreate builds the component from the
 * extras and fixes the night mode before calling super.onCreate. It then either schedules a
 * recreate or binds the view model and collects its command and result streams until one of them
 * finishes the activity. The nested contract packs SlothParams into the launching intent and maps
 * the returned result code and extras back to an AuthSdkResult. The isGoingToRecreate flag is
 * shared between recreate() and onCreate.
 */
package com.yandex.passport.internal.ui.sloth.authsdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.R
import com.yandex.passport.api.exception.PassportHostProcessedException
import com.yandex.passport.internal.di.ComponentProvider
import com.yandex.passport.internal.sloth.SlothConverters
import com.yandex.passport.internal.ui.sloth.webcard.WebCardSlothResult
import com.yandex.passport.sloth.SlothCommandRequest
import com.yandex.passport.sloth.SlothResult
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothVariant
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Log2
import dialogs.AlertDialogWrapper
import com.yandex.passport.sloth.ui.SlothUiData
import intents.IntentFactory

internal class AuthSdkSlothActivity : AppCompatActivity() {

    /**
     * Obtained through the viewModels delegate, so the same instance survives configuration
     * changes while the component is rebuilt on every onCreate.
     */
    private val viewModel by viewModels<AuthSdkSlothViewModel>()
    /**
     * Assigned at the start of onCreate, before super.onCreate; reading it earlier throws because
     * it is lateinit.
     */
    internal lateinit var component: AuthSdkSlothComponent

    /**
     * Set by recreate() and checked in onCreate together with isFinishing and
     * isChangingConfigurations to decide whether to skip building the UI.
     */
    private var isGoingToRecreate = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        val uiProcessComponent = ComponentProvider.getPassportProcessGlobalComponent()
        // The component arguments are built from these extras, so an intent without extras fails
        // here with IllegalStateException.
        val args = intent?.extras ?: throw IllegalStateException("no extras data")
        component = uiProcessComponent.createAuthSdkSlothComponent(AuthSdkSlothComponentArgs(this, args))
        val nightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        // The delegate is written only when its mode differs, so an already matching mode is left
        // untouched.
        if (nightMode != delegate.localNightMode) {
            if (Log2.isEnabled()) {
                Log2.log(LogLevel.DEBUG, null, "Setting theme to $theme with nightMode=$nightMode, was ${delegate.localNightMode}")
            }
            delegate.localNightMode = nightMode
        }
        super.onCreate(savedInstanceState)

        // If the activity is finishing or being torn down, no content view or collectors are set
        // up, and only a delayed recreate is scheduled.
        if (isFinishing || isChangingConfigurations || isGoingToRecreate) {
            if (Log2.isEnabled()) {
                Log2.log(LogLevel.DEBUG, null, "Should recreate activity: isFinishing=$isFinishing isChangingConfigurations=$isChangingConfigurations isGoingToRecreate=$isGoingToRecreate")
            }
            // lifecycleScope is cancelled when the activity is destroyed, so a destroy within the
            // 50 ms delay stops this coroutine and recreate() is not called.
            lifecycleScope.launch {
                // Recreate after a short pause unless the scope has been cancelled meanwhile
                delay(50)
                if (isActive) {
                    if (Log2.isEnabled()) {
                        Log2.log(LogLevel.DEBUG, null, "Manually recreating activity")
                    }
                    recreate()
                }
            }
        } else {
            setContentView(component.ui.root)

            lifecycleScope.launch {
                // coroutineScope groups the three child launches below, which run concurrently; a
                // failure in one cancels the others.
                coroutineScope {
                    launch {
                        // The value returned by bind for these params is wrapped in SlothUiData
                        // and shown in the slab.
                        viewModel.bind(component.params)
                            .also { component.ui.slab.show(SlothUiData(it)) }
                    }

                    // Success and Relogin both cast the params variant to SlothVariant.Account, so
                    // any other variant throws ClassCastException; its uid is converted before
                    // finishing.
                    viewModel.commandRequests.let { channel ->
                        launch {
                            channel.collect { command ->
                                when (command) {
                                    SlothCommandRequest.Success -> {
                                        val variant = component.params.variant as SlothVariant.Account
                                        val uid = SlothConverters.toUid(variant.uid)
                                        finishWithResult { AuthSdkResult.Success(uid) }
                                    }
                                    is SlothCommandRequest.Refresh, is SlothCommandRequest.Close, is SlothCommandRequest.Error ->
                                        fail("$command is not supported at auth sdk sloth")
                                    is SlothCommandRequest.Relogin -> {
                                        val variant = component.params.variant as SlothVariant.Account
                                        val uid = SlothConverters.toUid(variant.uid)
                                        finishWithResult { AuthSdkResult.Relogin(uid) }
                                    }
                                    // The other requests are not the consent's.
                                    else -> {}
                                }
                            }
                        }
                    }

                    // Cancelled and Token finish at once, Token copying its value, type and
                    // expiry; FatalError finishes nothing here and only shows a dialog whose
                    // positive button gets a FatalErrorListener holding this activity.
                    viewModel.results.let { channel ->
                        launch {
                            channel.collect { result ->
                                when (result) {
                                    SlothResult.Cancelled -> finishWithResult { AuthSdkResult.Cancelled }
                                    is SlothResult.Token -> finishWithResult { AuthSdkResult.Token(result.tokenValue, result.tokenType, result.expiresIn) }
                                    SlothResult.FatalError -> {
                                        val dialogBuilder = AlertDialogWrapper(this@AuthSdkSlothActivity)
                                        dialogBuilder.setMessage(R.string.passport_fatal_error_dialog_text)
                                        dialogBuilder.setTitle(R.string.passport_error_unknown)
                                        dialogBuilder.prepare()
                                        dialogBuilder.builder.setPositiveButton(R.string.passport_fatal_error_dialog_button, FatalErrorListener(this@AuthSdkSlothActivity))
                                        dialogBuilder.show()
                                    }
                                    is SlothResult.WebCardError -> finishWithResult { WebCardSlothResult.Error(PassportHostProcessedException.asHostException(result.exception)) }
                                    else -> fail("$result is not supported at auth sdk sloth")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The flag is raised before super.recreate() so that it is already true once the recreate
     * starts.
     */
    override fun recreate() {
        if (Log2.isEnabled()) {
            Log2.log(LogLevel.DEBUG, null, "isGoingToRecreate = true")
        }
        isGoingToRecreate = true
        super.recreate()
    }

    /**
     * Builds the launching intent from the params bundle and maps the result code and extras back
     * to an AuthSdkResult.
     */
    internal class AuthSdkResultContract : ActivityResultContract<SlothParams, AuthSdkResult>() {
        override fun createIntent(context: Context, input: SlothParams): Intent {
            return IntentFactory.createIntent(context, AuthSdkSlothActivity::class.java, input.toBundle())
        }

        override fun parseResult(resultCode: Int, intent: Intent?): AuthSdkResult {
            // RESULT_OK yields a token, RESULT_CANCELED yields Cancelled, and codes 13, 666 and
            // 392 get their own parsing; any other code becomes a Failure naming the code.
            return when (resultCode) {
                Activity.RESULT_OK -> {
                    val extras = intent?.extras
                        ?: return ResultErrors.missingField("Bundle is empty")

                    // Keys are checked in this order and only the first absent one is reported, so
                    // a bundle holding only the token key reports the token-type label.
                    val missedField = when {
                        !extras.containsKey("passport-result-token") -> "token"
                        !extras.containsKey("passport-result-token-type") -> "toke type"
                        !extras.containsKey("passport-result-expires-in") -> "expires in"
                        else -> null
                    }
                    if (missedField != null) {
                        return ResultErrors.missingField(missedField)
                    } else {
                        // containsKey passed above, but getString still returns null when the key
                        // maps to null or to a non-string value, which throws here.
                        val token = extras.getString("passport-result-token")
                            ?: throw IllegalStateException("can't get required string passport-result-token")
                        val tokenType = extras.getString("passport-result-token-type")
                            ?: throw IllegalStateException("can't get required string passport-result-token-type")
                        // getLong returns 0 when the stored value is not a Long.
                        val expiresIn = extras.getLong("passport-result-expires-in")
                        AuthSdkResult.Token(token, tokenType, expiresIn)
                    }
                }
                Activity.RESULT_CANCELED -> AuthSdkResult.Cancelled
                13 -> {
                    // If the extra is absent or is not a Throwable, the Failure carries an
                    // IllegalArgumentException instead.
                    val exception = (intent?.extras?.getSerializable("exception") as? Throwable)
                        ?: IllegalArgumentException("Throwable is missing in data")
                    AuthSdkResult.Failure(exception)
                }
                // Both codes share the same key checks and uid parsing, and differ only in the
                // result type: 666 becomes Success and 392 becomes Relogin.
                666,
                392 -> {
                    val extras = intent?.extras
                        ?: return ResultErrors.missingField("Bundle is empty")

                    val missedField = when {
                        !extras.containsKey("passport-result-environment") -> "Environment"
                        !extras.containsKey("passport-result-uid") -> "Uid"
                        else -> null
                    }

                    if (missedField != null) {
                        return ResultErrors.missingField(missedField)
                    } else {
                        // Reached only when both the environment and uid keys are present.
                        val uid = ResultErrors.uidFrom(extras)
                        if (resultCode == 666) AuthSdkResult.Success(uid) else AuthSdkResult.Relogin(uid)
                    }
                }
                else -> AuthSdkResult.Failure(IllegalStateException("Unknown resultCode=$resultCode"))
            }
        }
    }
}
