/*
 * Base fragment for a screen where the user picks a login and a password. It inflates the layout
 * chosen by the host's design provider, binds the fields, fills a horizontal list of login
 * suggestions from the track and restores the track's current login. Every login edit is stripped
 * and sent to the view model's login validation interaction, whose result drives an indicator
 * shown only while the login field has focus. Submit trims both fields and passes them to the
 * subclass through onCredentialsChanged. Server errors that mention "login" or "password" are
 * shown under the matching field.
 */
package com.yandex.passport.internal.ui.domik.common

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.yandex.passport.R
import com.yandex.passport.internal.ui.ErrorMapper
import com.yandex.passport.internal.interaction.LoginValidationInteraction
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.internal.ui.util.LoginTextWatcher
import com.yandex.passport.internal.ui.util.ScreenshotDisabler
import com.yandex.passport.internal.ui.util.TextChangeWatcher
import com.yandex.passport.internal.widget.LoginValidationIndicator
import com.yandex.passport.legacy.StringPatterns
import com.yandex.passport.legacy.UiUtil
import textwatcher.SimpleTextWatcher

/**
 * The view model must expose a login validation interaction, and the track must supply suggestions
 * and the current login; both needs are enforced by the type bounds.
 */
abstract class BasePasswordCreationFragment<V, T> : BaseDomikFragment<V, T>() where
    V : BaseDomikViewModel,
    V : BasePasswordCreationFragment.LoginInteractionProvider,
    T : BaseTrack,
    T : BasePasswordCreationFragment.LoginSuggestionsProvider {

    lateinit var editLogin: AppCompatEditText
    lateinit var recyclerSuggestions: RecyclerView
    lateinit var editPassword: EditText
    lateinit var textErrorLogin: TextView
    lateinit var textErrorPassword: TextView
    lateinit var loginValidationIndicator: LoginValidationIndicator
    // Tapping a suggestion puts it into the login field, which fires loginTextWatcher and so
    // validates the chosen login.
    val suggestionsAdapter = SuggestionsAdapter { login: String ->
        editLogin.setText(login)
    }
    // Validation runs on the login text with every StringPatterns.strip match removed, not on the
    // raw field text; clearing the field does nothing.
    private val loginTextWatcher = LoginTextWatcher(object : TextChangeWatcher.TextChangeListener {
        override fun onTextChanged(view: TextView, s: String) {
            viewModel.loginValidationInteraction.validateLogin(currentTrack,
                StringPatterns.strip.matcher(editLogin.text.toString()).replaceAll(""))
        }

        override fun onTextCleared(view: TextView, userInput: String) {}
    })

    // This is a substring match, so any code containing either word is claimed here and shown by
    // showError rather than handled elsewhere.
    final override fun isErrorHandled(errorCode: String): Boolean =
        errorCode.contains("password") || errorCode.contains("login")

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                    savedInstanceState: Bundle?): View {
        return inflater.inflate(domikHost.domikDesignProvider.layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both error views are bound before the super call, so they are ready if base-class setup
        // reaches showError or hidePasswordError.
        textErrorLogin = view.findViewById(R.id.text_error_login)
        textErrorPassword = view.findViewById(R.id.text_error_password)
        super.onViewCreated(view, savedInstanceState)
        textMessage = view.findViewById(R.id.text_message)
        editPassword = view.findViewById(R.id.edit_password)
        // This runs only on first creation, so a recreated view does not click the icon a second
        // time.
        if (savedInstanceState == null) {
            // Click the password field's end icon once when it is in mode 1
            val endLayout = view.findViewById<TextInputLayout>(R.id.layout_password)
            if (endLayout.endIconMode == TextInputLayout.END_ICON_PASSWORD_TOGGLE) {
                val endIcon = endLayout.findViewById<View>(com.google.android.material.R.id.text_input_end_icon)
                // The click switches the toggle from its starting state, and
                // jumpDrawablesToCurrentState then skips the icon's state animation.
                endIcon.performClick()
                endIcon.jumpDrawablesToCurrentState()
            }
        }
        submitButton.setOnClickListener {
            // The trim removes leading and trailing characters up to and including the space
            // character, so control characters go too.
            onCredentialsChanged(editLogin.text.toString().trim { it <= ' ' },
                editPassword.text.toString().trim { it <= ' ' })
        }
        // Any edit to the password hides its error, and any edit to the login hides the login
        // error.
        editPassword.addTextChangedListener(SimpleTextWatcher {
            hidePasswordError()
        })
        editLogin = view.findViewById(R.id.edit_login)
        editLogin.addTextChangedListener(SimpleTextWatcher {
            textErrorLogin.visibility = View.GONE
        })
        // A ColorDrawable with no color is transparent, so this reserves 48dp at the end of the
        // login text without drawing anything.
        val emptyDrawable: Drawable = ColorDrawable()
        emptyDrawable.setBounds(0, 0, UiUtil.dpToPx(requireContext(), 48), 1)
        TextViewCompat.setCompoundDrawablesRelative(editLogin, null, null, emptyDrawable, null)
        loginTextWatcher.attach(editLogin)
        loginValidationIndicator = view.findViewById(R.id.indicator_login_validation)
        recyclerSuggestions = view.findViewById(R.id.recycler_login_suggestions)
        recyclerSuggestions.layoutManager = LinearLayoutManager(context,
            LinearLayoutManager.HORIZONTAL, false)
        recyclerSuggestions.setAdapter(suggestionsAdapter)

        // The adapter's list is replaced rather than appended to, so suggestions are not
        // duplicated when the view is created again.
        val loginSuggestions = currentTrack.getLoginSuggestions()
        suggestionsAdapter.suggestions.clear()
        suggestionsAdapter.suggestions.addAll(loginSuggestions)
        suggestionsAdapter.notifyDataSetChanged()
        if (currentTrack.getLoginSuggestions().isEmpty()) {
            recyclerSuggestions.setVisibility(View.GONE)
        }

        val currentLogin = currentTrack.getCurrentLogin()
        // Null or empty leaves the field as it is; a non-empty value goes through setText, which
        // also triggers validation.
        if (!TextUtils.isEmpty(currentLogin)) {
            editLogin.setText(currentLogin)
        }
        // The keyboard opens on the login field when it is still empty, otherwise on the password
        // field.
        if (TextUtils.isEmpty(editLogin.text)) {
            UiUtil.showSoftKeyboard(editLogin, textMessage)
        } else {
            UiUtil.showSoftKeyboard(editPassword, textMessage)
        }
        // The observer is tied to the view's lifecycle, so it is dropped when the view is
        // destroyed.
        viewModel.loginValidationInteraction.validationResult
            .observe(viewLifecycleOwner) { isValid ->
                loginValidationIndicator.setIsValid(isValid)
            }
        editLogin.setOnFocusChangeListener { _: View, hasFocus: Boolean ->
            loginValidationIndicator.visibility = if (hasFocus) View.VISIBLE else View.GONE
        }
        textMessage?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        // Each view gets its own ScreenshotDisabler, over the editPassword just bound.
        viewLifecycleOwner.lifecycle.addObserver(ScreenshotDisabler(editPassword))
    }

    abstract fun onCredentialsChanged(login: String, password: String)

    final override fun showError(errorMapper: ErrorMapper, code: String) {
        // A code containing both words goes to the login error, because "login" is checked first;
        // every other code goes to the password error.
        val errorView = if (code.contains("login")) textErrorLogin else textErrorPassword
        errorView.text = errorMapper.resolveErrorMessage(code)
        errorView.setVisibility(View.VISIBLE)
        errorView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        // The scroll is posted so that it runs after layout has placed the newly visible error,
        // and errorView.bottom is then its final position.
        rootView?.post { rootView?.scrollTo(0, errorView.bottom) }
    }

    final override fun hidePasswordError() {
        textErrorPassword.setVisibility(View.GONE)
    }

    interface LoginInteractionProvider {
        val loginValidationInteraction: LoginValidationInteraction
    }

    interface LoginSuggestionsProvider {
        fun getLoginSuggestions(): List<String>

        fun getCurrentLogin(): String?
    }

    companion object {
        val DEFAULT_FLAGS = 0
        private val TAG = BasePasswordCreationFragment::class.java.canonicalName
    }
}
