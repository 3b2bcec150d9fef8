/*
 * Base screen for entering a login, with checks whose results come back as a LiveData value on the
 * view model's interaction. Typing sends the stripped text for checking, while clearing the field
 * resets the result to INDETERMINATE and cancels the running task. Losing focus or pressing the
 * keyboard action marks a check as pending, and the observer then reacts to each later result. The
 * pending flag ties these paths together: a VALID result submits only while it is set, and
 * submitLogin clears it. Subclasses supply the track's suggestions and prefilled login and handle
 * the submitted value.
 */
package com.yandex.passport.internal.ui.domik.chooselogin

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yandex.passport.R
import com.yandex.passport.internal.interaction.LoginValidationInteraction
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.internal.ui.domik.common.SuggestionsAdapter
import com.yandex.passport.internal.ui.util.EditorActionListener
import com.yandex.passport.internal.ui.util.LoginTextWatcher
import com.yandex.passport.internal.ui.util.TextWatcherUtils
import com.yandex.passport.internal.widget.LoginValidationIndicator
import com.yandex.passport.legacy.StringPatterns
import com.yandex.passport.legacy.UiUtil
import textwatcher.SimpleTextWatcher

/**
 * V must expose the validation interaction and T the suggestions and prefilled login, so this
 * class can drive both without knowing the concrete screen.
 */
public abstract class BaseChooseLoginFragment<V, T> :
    BaseDomikFragment<V, T>() where V : BaseDomikViewModel, V : BaseChooseLoginFragment.HasLoginInteraction, T : BaseTrack, T : BaseChooseLoginFragment.LoginTrack {
    lateinit var editLogin: AppCompatEditText
    private lateinit var loginIndicator: LoginValidationIndicator

    lateinit var recyclerSuggestions: RecyclerView
    /**
     * The adapter's callback only refreshes the submit button; it does not start a check.
     */
    private val suggestionsAdapter: SuggestionsAdapter =
        SuggestionsAdapter(SuggestionsAdapter.Callback { refreshSubmitButton() })
    private val loginHelper = LoginTextWatcher(object : TextWatcherUtils.EmptyTextChangeListener {
        override fun onTextChanged(view: TextView, text: String) {
            validateLogin()
        }

        // Dropping the pending flag here means an answer for the old text cannot later cause a
        // submission.
        override fun onTextCleared(view: TextView, text: String) {
            val interaction = viewModel.interaction
            interaction.validationResult.value =
                LoginValidationInteraction.ValidateLoginContainer(LoginValidationInteraction.ValidateLoginResult.INDETERMINATE)
            interaction.validationTask?.cancel()
            isValidationPending = false
        }
    })

    /**
     * Set by focus loss, by the keyboard action, or by a PROGRESS or INDETERMINATE result; while
     * true the observer acts on every new result, and submitLogin and clearing reset it.
     */
    private var isValidationPending = false

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(domikComponent.domikDesignProvider.loginLayoutId, container, false)

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The button submits the typed text directly without waiting for validation; only the
        // keyboard action and focus loss go through the validation result.
        submitButton.setOnClickListener { submitLogin() }

        editLogin = view.findViewById(R.id.edit_login)
        editLogin.addTextChangedListener(SimpleTextWatcher { refreshSubmitButton() })
        editLogin.setOnEditorActionListener(EditorActionListener {
            hideKeyboard(editLogin)
            onValidationResultChanged()
        })
        // Empty drawable keeps the text clear of the validation indicator at the end of the field.
        val ecd: Drawable = ColorDrawable()
        // 48dp wide and 1px high, so the field reserves width at its end without gaining height.
        ecd.setBounds(0, 0, UiUtil.dpToPx(requireContext(), 48), 1)
        TextViewCompat.setCompoundDrawablesRelative(editLogin, null, null, ecd, null)
        loginHelper.setUp(editLogin)
        loginIndicator = view.findViewById(R.id.indicator_login_validation)
        recyclerSuggestions = view.findViewById(R.id.recycler_login_suggestions)
        recyclerSuggestions.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerSuggestions.adapter = suggestionsAdapter
        // The adapter is a fragment field that outlives the view, so clearing first avoids
        // duplicating suggestions when the view is recreated.
        suggestionsAdapter.items.clear()
        suggestionsAdapter.items.addAll(currentTrack.suggestions)
        suggestionsAdapter.notifyDataSetChanged()
        if (currentTrack.suggestions.isEmpty()) {
            recyclerSuggestions.visibility = View.GONE
        }
        // A null or empty saved login leaves the field as it is; the listeners above are already
        // attached when the text is set.
        currentTrack.login.takeIf { !it.isNullOrEmpty() }?.let {
            editLogin.setText(it)
        }
        UiUtil.setHintColorFragment(editLogin, editHelper)
        // LiveData hands a new observer the current value; a result is acted on only while a
        // check is pending, so a VALID result submits automatically only after a requested check.
        viewModel.interaction.validationResult.observe(viewLifecycleOwner, Observer { if (isValidationPending) onValidationResultChanged() })
        editLogin.setOnFocusChangeListener { _, hasFocus: Boolean ->
            if (!hasFocus) {
                // Leaving the field requests a check whose result the observer will act on.
                isValidationPending = true
                validateLogin()
            }
        }
    }

    final override fun isFieldErrorSupported(errorCode: String): Boolean = errorCode.startsWith("login")

    fun onValidationResultChanged() {
        // Example: pressing the keyboard action during a running check (PROGRESS) only sets the
        // flag; when VALID arrives, the observer calls this again and submits. Any other value, or
        // no value, does nothing.
        when (viewModel.interaction.validationResult.value?.result) {
            LoginValidationInteraction.ValidateLoginResult.PROGRESS -> isValidationPending = true
            LoginValidationInteraction.ValidateLoginResult.VALID -> submitLogin()
            LoginValidationInteraction.ValidateLoginResult.INDETERMINATE -> {
                isValidationPending = true
                validateLogin()
            }
            else -> Unit
        }
    }

    fun submitLogin() {
        // Drops characters up to the space code at both ends, so "  anna " becomes "anna";
        // validation strips with STRIP_PATTERN instead, so the two strings can differ.
        val login = editLogin.text.toString().trim { it <= ' ' }
        statefulReporter.reportScreenSuccess()
        onLoginSubmitted(login)
        // Cleared after the subclass has the login, so later results are ignored until a new check
        // is requested.
        isValidationPending = false
    }

    abstract fun onLoginSubmitted(login: String)


    fun validateLogin() {
        // Nothing is returned here; the outcome arrives through validationResult and reaches
        // onValidationResultChanged only while a check is pending.
        viewModel.interaction.validateLogin(
            currentTrack,
            StringPatterns.STRIP_PATTERN.matcher(editLogin.text.toString()).replaceAll("")
        )
    }


    /**
     * Read once per view creation to fill the suggestion list and prefill the field.
     */
    public interface LoginTrack {
        public val suggestions: List<String>
        public val login: String?
    }

    public interface HasLoginInteraction {
        public val interaction: LoginValidationInteraction
    }
}
