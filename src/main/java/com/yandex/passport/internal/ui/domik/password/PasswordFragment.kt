/*
 * Builds and runs the password-entry step of the sign-in flow, choosing which ways to sign in to
 * offer from the methods available on the current track. onCreate works out a PasswordScreenModel
 * once: a primary button, optional second, social and restore buttons, and the analytics
 * parameters. onViewCreated binds that model to the views, and each button's handler comes from
 * createClickAction, which maps the model's action to a private handler that reports an event and
 * calls the view model. onActivityResult finishes a change-password round trip by signing in with
 * the returned cookie. onCreate must run before the view is built or the screen is reported,
 * because passwordScreenModel is lateinit.
 */
package com.yandex.passport.internal.ui.domik.password

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.AnalyticsEvents
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.ComponentProvider
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.entities.Cookie
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.flags.Flags
import com.yandex.passport.internal.flags.NativeToBrowserExperimentType
import com.yandex.passport.internal.network.requester.ImageLoadingClient
import com.yandex.passport.internal.network.response.AuthMethod
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.browser.BrowserUtil
import com.yandex.passport.internal.ui.domik.AuthMethodsHelper
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.LiteTrack
import com.yandex.passport.internal.ui.domik.SecondButtonDelegate.PasswordScreenModel
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.legacy.UiUtil
import com.yandex.passport.legacy.lx.CancellableTask
import com.yandex.passport.legacy.lx.TaskBuilder
import textwatcher.SimpleTextWatcher

class PasswordFragment : BaseDomikFragment<PasswordViewModel, AuthTrack>() {

    /**
     * Set in onViewCreated; the click handlers and setButtonsEnabled dereference it with !!, so
     * they may only run while the view exists.
     */
    private var binding: PasswordViewHolder? = null
    /**
     * Holds the pending avatar load so that onDestroyView can cancel it when the view is torn
     * down.
     */
    private var avatarTask: CancellableTask? = null

    /**
     * Assigned once in onCreate and then read by onViewCreated, reportScreenOpen and
     * onSocialClick; reading it before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var passwordScreenModel: PasswordScreenModel
    lateinit var imageLoadingClient: ImageLoadingClient

    override fun createViewModel(component: PassportProcessGlobalComponent): PasswordViewModel =
        domikComponent.newPasswordViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires arguments, which newInstance always supplies through baseNewInstance; a
        // fragment created any other way fails here with a NullPointerException.
        val arguments = this.arguments!!

        (arguments.getParcelable<EventError>("error_code"))?.let {
            viewModel.errorCodeEvent.postValue(it)
        }
        arguments.remove("error_code")

        val uidForRelogin: Uid? = arguments.getParcelable("uid_for_relogin")

        // These fields must be filled before AuthMethodsHelper is built, because the helper takes
        // flagRepository.
        val component = ComponentProvider.getPassportProcessGlobalComponent()
        statefulReporter = component.statefulReporter
        flagRepository = component.flagRepository
        imageLoadingClient = component.imageLoadingClient

        val authMethodsHelper = AuthMethodsHelper(currentTrack, flagRepository)
        val canRestoreAccount = currentTrack.userEnteredPhone != null
        val allowSocialButton = currentTrack.properties.visualProperties.isSocialAuthorizationEnabled
        // The password field is offered when either PASSWORD or OTP is available; OTP reuses the
        // same input with a different hint.
        val isPasswordAvailable = authMethodsHelper.checkAuthIsAvailable(AuthMethod.PASSWORD) ||
                authMethodsHelper.checkAuthIsAvailable(AuthMethod.OTP)

        // Priority is PASSWORD or OTP, then MAGIC_LINK, then SMS_CODE. If none of these is
        // available the screen cannot be built and onCreate throws.
        val primaryButton: PasswordScreenModel.Button = when {
            authMethodsHelper.checkAuthIsAvailable(AuthMethod.PASSWORD) || authMethodsHelper.checkAuthIsAvailable(AuthMethod.OTP) ->
                run {
                    // For example, with only PASSWORD available the count is 1 and the label is
                    // passport_login. With PASSWORD and SMS_CODE the count is 2 and the label asks
                    // to enter with a password.
                    val isEmailOnlyLogin = isPasswordAvailable &&
                            authMethodsHelper.availableAuthMethodCount == 1
                    val label = when {
                        isEmailOnlyLogin -> R.string.passport_login
                        else -> R.string.passport_enter_with_password_button
                    }
                    PasswordScreenModel.Button(label, PasswordScreenModel.OnClickAction.PASSWORD)
                }
            authMethodsHelper.checkAuthIsAvailable(AuthMethod.MAGIC_LINK) ->
                PasswordScreenModel.Button(
                    R.string.passport_login_magiclink_button,
                    PasswordScreenModel.OnClickAction.MAGIC_LINK,
                )
            authMethodsHelper.checkAuthIsAvailable(AuthMethod.SMS_CODE) ->
                PasswordScreenModel.Button(
                    R.string.passport_auth_by_sms_button,
                    PasswordScreenModel.OnClickAction.SMS
                )
            else -> throw RuntimeException("nextButton should not be null")
        }

        val socialAuthMethod: AuthMethod? = authMethodsHelper.findSocialAuthMethod()
        // After a password primary button, magic link wins over SMS for the second slot. When the
        // primary is magic link or SMS, only an SMS button can go in the second slot.
        val secondButton = if (primaryButton.method == PasswordScreenModel.OnClickAction.PASSWORD) {
            when {
                authMethodsHelper.checkAuthIsAvailable(AuthMethod.MAGIC_LINK) ->
                    PasswordScreenModel.Button(
                        R.string.passport_login_magiclink_button,
                        PasswordScreenModel.OnClickAction.MAGIC_LINK
                    )
                authMethodsHelper.checkAuthIsAvailable(AuthMethod.SMS_CODE) ->
                    PasswordScreenModel.Button(
                        R.string.passport_auth_by_sms_button,
                        PasswordScreenModel.OnClickAction.SMS
                    )
                else -> null
            }
        } else {
            if (authMethodsHelper.checkAuthIsAvailable(AuthMethod.SMS_CODE))
                PasswordScreenModel.Button(
                    R.string.passport_auth_by_sms_button,
                    PasswordScreenModel.OnClickAction.SMS
                )
            else null
        }

        // The social button is used only as a fallback when no second button was chosen, a social
        // method exists and the visual properties allow social sign-in.
        val thirdButton = if (
            secondButton == null
            && socialAuthMethod != null
            && allowSocialButton
        ) {
            PasswordScreenModel.Button(
                socialAuthMethod.socialLabel,
                PasswordScreenModel.OnClickAction.SOCIAL,
                socialAuthMethod.socialIcon
            )
        } else null

        // Restoring is offered only to a user who typed a phone number and cannot receive an SMS
        // code.
        val neophonishRestoreButton = if (!authMethodsHelper.checkAuthIsAvailable(AuthMethod.SMS_CODE) && canRestoreAccount) {
            PasswordScreenModel.Button(R.string.passport_password_neophonish_restore, PasswordScreenModel.OnClickAction.NEO_PHONISH_RESTORE)
        } else null

        val isTotpAvailable = authMethodsHelper.checkAuthIsAvailable(AuthMethod.OTP)
        val social = socialAuthMethod?.toSocialConfiguration()
        // These parameters record which methods are available, not which buttons were placed. For
        // example, social_button_showed is set whenever a social method exists, even when
        // thirdButton is null because a second button took its place.
        val reportParams = mutableMapOf<String, String>()
        if (authMethodsHelper.checkAuthIsAvailable(AuthMethod.SMS_CODE)) {
            reportParams["auth_by_sms_code_button_showed"] = "1"
        }
        if (authMethodsHelper.checkAuthIsAvailable(AuthMethod.MAGIC_LINK)) {
            reportParams["magic_link_button_showed"] = "1"
        }
        if (!authMethodsHelper.checkAuthIsAvailable(AuthMethod.SMS_CODE) && canRestoreAccount) {
            reportParams["neophonish_button_showed"] = "1"
        }
        authMethodsHelper.findSocialAuthMethod()?.let {
            reportParams["social_button_showed"] = it.networkValue
        }
        passwordScreenModel = PasswordScreenModel(
            primaryButton = primaryButton,
            secondButton = secondButton,
            thirdButton = thirdButton,
            neophonishRestoreButton = neophonishRestoreButton,
            isPasswordAvailable = isPasswordAvailable,
            isTotpAvailable = isTotpAvailable,
            social = social,
            reportParams = reportParams
        )

        setHasOptionsMenu(true)
    }

    /**
     * The layout resource comes from the design provider, so the same fragment can inflate
     * different designs.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(domikComponent.domikDesignProvider.enterPasswordLayout, container, false)

    /**
     * The avatar load is cancelled before the base class tears down the view.
     */
    override fun onDestroyView() {
        avatarTask?.cancel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = PasswordViewHolder(view)
        this.binding = binding
        with(binding) {
            // A header payload replaces the login title and hides the subtitle. Otherwise the
            // title is the display login, and the subtitle shows the entered login or is hidden
            // when there is none.
            val headerPayload = currentTrack.headerPayload
            if (headerPayload != null) {
                titleText.text = headerPayload
                subtitleText.visibility = View.GONE
            } else {
                titleText.text = currentTrack.getDisplayLogin(getString(R.string.passport_ui_language))
                val userEnteredLogin = currentTrack.userEnteredLogin
                if (userEnteredLogin != null) {
                    subtitleText.text = userEnteredLogin
                } else {
                    subtitleText.visibility = View.GONE
                }
            }
            // The master account's avatar is used unless that account is PDD or has no URL. In
            // those cases, or when there is no master account, it falls back to the track's
            // avatarUrl.
            val avatarUrlFromCurrentTrack = currentTrack.masterAccount
                ?.let { masterAccount -> masterAccount.avatarUrl?.takeIf { !masterAccount.isPdd } }
                ?: currentTrack.avatarUrl
            if (avatarUrlFromCurrentTrack != null) {
                avatarTask = TaskBuilder(imageLoadingClient.loadImage(avatarUrlFromCurrentTrack))
                    .subscribe({ bitmap -> avatarView.setImageBitmap(bitmap) }, { })
            }
            // The placeholder is shown while the load runs. The error callback is empty, so the
            // placeholder stays if loading fails.
            avatarView.setImageResource(R.drawable.passport_next_avatar_placeholder)

            socialButtonRoot.setOnClickListener {
                trackSelectedWithHint(
                    showHint = false,
                    requestHint = false
                )
            }

            // Any edit to the password clears the error currently shown.
            passwordInput.addTextChangedListener(SimpleTextWatcher { hideError() })

            val model = passwordScreenModel
            primaryButton.setText(model.primaryButton.label)
            // createClickAction returns a function reference, so the trailing () invokes it when
            // the button is clicked.
            primaryButton.setOnClickListener { createClickAction(model.primaryButton.method)() }
            if (model.secondButton != null) {
                secondButton.isVisible = true
                secondButton.setText(model.secondButton.label)
                secondButton.setOnClickListener { createClickAction(model.secondButton.method)() }
            } else {
                secondButton.isVisible = false
            }
            // The restore button is shown in the view named thirdButton, while the model's
            // thirdButton (social) goes into socialButton below.
            if (model.neophonishRestoreButton != null) {
                thirdButton.isVisible = true
                thirdButton.setText(model.neophonishRestoreButton.label)
                thirdButton.setOnClickListener { createClickAction(model.neophonishRestoreButton.method)() }
            } else {
                thirdButton.isVisible = false
            }
            if (model.thirdButton != null) {
                socialButton.isVisible = true
                socialButton.setText(model.thirdButton.label)
                socialButton.setIcon(model.thirdButton.icon)
                socialButton.setOnClickListener { createClickAction(model.thirdButton.method)() }
            } else {
                socialButton.isVisible = false
            }

            val showPasswordInput = model.isPasswordAvailable
            if (showPasswordInput) {
                // In a team environment the social block is hidden even though a password can be
                // entered.
                if (currentTrack.properties.filter.primaryEnvironment.isTeam) {
                    socialButtonRoot.visibility = View.GONE
                }
                val isTotpAvailable = model.isTotpAvailable
                if (isTotpAvailable) {
                    // With OTP available the field asks for a one-time code and the hint marker is
                    // swapped for the TOTP hint text.
                    passwordLayout.hint = getString(R.string.passport_totp_placeholder)
                    hintMarker.visibility = View.GONE
                    totpHint.visibility = View.VISIBLE
                    val track = currentTrack
                    // When the user typed both a login and a phone, both appear in the hint;
                    // otherwise only the display login is used.
                    val hintToLogin = if (track.userEnteredLogin != null && track.userEnteredPhone != null)
                        getString(
                            R.string.passport_password_enter_text_for_phone_w_login_yakey,
                            track.userEnteredLogin,
                            track.userEnteredPhone
                        )
                    else
                        getString(
                            R.string.passport_password_enter_text_yakey,
                            track.getDisplayLogin(getString(R.string.passport_ui_language))
                        )
                    totpHint.text = hintToLogin
                    view.announceForAccessibility(hintToLogin)
                } else {
                    passwordLayout.hint = getString(R.string.passport_password_enter_placeholder)
                    val announce = getString(R.string.passport_enter_password)
                    view.announceForAccessibility(announce)
                }
            } else {
                // With neither password nor OTP available, both the input and the social block are
                // removed, leaving only the method buttons.
                passwordLayout.visibility = View.GONE
                socialButtonRoot.visibility = View.GONE
            }

            // The keyboard is shown only when there are no alternative buttons
            if (savedInstanceState == null && model.secondButton == null && model.thirdButton == null
                && model.neophonishRestoreButton == null
            ) {
                // The check on savedInstanceState keeps a restored screen from opening the
                // keyboard again.
                UiUtil.showSoftKeyboard(passwordInput, null)
            }

            val listener = PasswordFragmentListener(this@PasswordFragment, model)
            // Only the old UI observes progress; the new UI gets nothing from this listener.
            if (!domikComponent.frozenExperiments.isNewUi) {
                commonViewModel.progressState.observe(viewLifecycleOwner, listener)
            }

            // The checkbox appears only for the AS_CHECKBOX experiment and only if a browser
            // exists. The shown event is reported each time the view is created with these
            // conditions.
            if (flagRepository.get(Flags.NATIVE_TO_BROWSER_EXPERIMENT) == NativeToBrowserExperimentType.AS_CHECKBOX
                && !BrowserUtil.hasNoBrowser(requireActivity().packageManager)
            ) {
                checkBox.visibility = View.VISIBLE
                eventReporter.analyticsTracker.reportEvent(
                    AnalyticsEvents.NativeToBrowser.CHECKBOX_SHOWN,
                    emptyMap()
                )
            }

            // The observer is tied to the view lifecycle, so it does not outlive the binding.
            viewLifecycleOwner.lifecycle.addObserver(binding.lifecycleObserver)
        }
    }

    /**
     * The when has no else; every action value has a branch, so a new action value must get its
     * own handler here.
     */
    fun createClickAction(action: PasswordScreenModel.OnClickAction): () -> Unit {
        return when (action) {
            PasswordScreenModel.OnClickAction.PASSWORD -> ::onAuthorizeByPassword
            PasswordScreenModel.OnClickAction.SMS -> ::onAuthorizeBySms
            PasswordScreenModel.OnClickAction.MAGIC_LINK -> ::onAuthorizeByMagicLink
            PasswordScreenModel.OnClickAction.NEO_PHONISH_RESTORE -> ::onNeoPhonishRestore
            PasswordScreenModel.OnClickAction.SOCIAL -> ::onSocialClick
        }
    }

    /**
     * The checkbox state is saved into currentTrack, while the password is added only to the copy
     * passed to the view model and is never stored in currentTrack.
     */
    private fun onAuthorizeByPassword() {
        statefulReporter.reportPasswordSubmit()
        val password = binding!!.passwordInput.text.toString()
        val isChecked = binding!!.checkBox.isChecked
        val track = currentTrack.withNativeToBrowserChecked(isChecked)
        currentTrack = track
        viewModel.authorizeByPassword(track.withPassword(password))
    }

    private fun onAuthorizeBySms() {
        statefulReporter.reportScreenEvent(
            statefulReporter.currentScreen,
            DomikStatefulReporter.Event.AUTH_BY_SMS_CODE_BUTTON_PRESSED,
            emptyMap()
        )
        viewModel.authorizeBySms(currentTrack)
    }

    private fun onAuthorizeByMagicLink() {
        statefulReporter.reportScreenEvent(
            statefulReporter.currentScreen,
            DomikStatefulReporter.Event.AUTH_MAGIC_LINK_PRESSED,
            emptyMap()
        )
        // The magic-link flow receives a LiteTrack converted from the current track rather than
        // the track itself.
        viewModel.showMagicLinkEvent.emit(LiteTrack.fromAuthTrack(currentTrack))
    }

    private fun onNeoPhonishRestore() {
        viewModel.restoreNeoPhonish(currentTrack)
    }

    private fun onSocialClick() {
        // Reached only from the SOCIAL button, which exists only when a social method was found in
        // onCreate.
        domikComponent.domikRouter.startSocialAuth(true, passwordScreenModel.social!!, true, null)
    }

    override fun setButtonsEnabled(enabled: Boolean) {
        super.setButtonsEnabled(enabled)
        // Under the new UI only the base class handling applies and the secondary buttons are left
        // as they are.
        if (domikComponent.frozenExperiments.isNewUi) {
            return
        }
        binding!!.apply {
            secondButton.isEnabled = !enabled
            thirdButton.isEnabled = !enabled
            socialButton.isEnabled = !enabled
        }
    }

    /**
     * Only these three codes are shown at the password field; any other code returns false.
     */
    override fun isFieldErrorSupported(errorCode: String): Boolean {
        return "password.not_matched" == errorCode
                || "password.empty" == errorCode
                || "action.required_external_or_native" == errorCode
    }

    /**
     * Sends the parameters built in onCreate, so it depends on onCreate having run.
     */
    override fun reportScreenOpen() {
        statefulReporter.reportScreenShown(
            DomikStatefulReporter.Screen.PASSWORD_ENTRY,
            passwordScreenModel.reportParams
        )
    }

    override fun getScreenId(): DomikStatefulReporter.Screen {
        return DomikStatefulReporter.Screen.PASSWORD_ENTRY
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returning from the change password screen
        if (102 == requestCode) {
            // A successful result without data or extras falls into the cancel branch below.
            if (resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
                val cookie = Cookie.fromIntent(data)

                // Replace old cookie in arguments with the new one
                requireArguments().putAll(cookie.toBundle())

                statefulReporter.reportScreenEvent(
                    DomikStatefulReporter.Screen.PASSWORD_ENTRY,
                    DomikStatefulReporter.Event.SUCCESS_CHANGE_PASSWORD,
                    emptyMap()
                )

                // Signs in with the fresh cookie on the same track, without asking for the
                // password again.
                viewModel.authorizeByCookie(currentTrack, cookie)
            } else {
                statefulReporter.reportScreenEvent(
                    DomikStatefulReporter.Screen.PASSWORD_ENTRY,
                    DomikStatefulReporter.Event.CANCEL_CHANGE_PASSWORD,
                    emptyMap()
                )
            }
        }
        // The base class receives every result, including this request code and any other.
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        @JvmField
        val TAG: String = PasswordFragment::class.java.canonicalName!!

        /**
         * Writes the arguments that onCreate reads. The error code is consumed and removed there,
         * and uid_for_relogin is always written as null.
         */
        fun newInstance(
            from: AuthTrack,
            isAccountChangingAllowed: Boolean,
            errorCode: EventError?
        ) = (BaseDomikFragment.baseNewInstance(from) { PasswordFragment() } as PasswordFragment).apply {
            arguments!!.putParcelable("error_code", errorCode)
            arguments!!.putParcelable("uid_for_relogin", null)
            arguments!!.putBoolean("is_account_changing_allowed", isAccountChangingAllowed)
        }
    }
}
