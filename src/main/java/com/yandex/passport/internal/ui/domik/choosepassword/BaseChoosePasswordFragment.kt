/*
 * Base screen for entering a password: it inflates the design's password layout, sends both the
 * submit button and the keyboard action down the same submit path, and keeps the submit button
 * state in step with typing. Screenshot blocking is tied to the view's lifecycle, and subclasses
 * receive the trimmed password after the submission is reported.
 */
package com.yandex.passport.internal.ui.domik.choosepassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.yandex.passport.R
import com.yandex.passport.internal.ui.domik.BaseTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel
import com.yandex.passport.internal.ui.util.EditorActionListener
import com.yandex.passport.internal.ui.util.ScreenshotDisabler
import com.yandex.passport.legacy.UiUtil
import textwatcher.SimpleTextWatcher

public abstract class BaseChoosePasswordFragment<V : BaseDomikViewModel, T : BaseTrack> :
    BaseDomikFragment<V, T>() {
    private lateinit var editPassword: EditText

    /**
     * Set in onViewCreated because editPassword is set only there; each view gets its own
     * instance.
     */
    private lateinit var screenshotDisabler: ScreenshotDisabler

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(domikComponent.domikDesignProvider.passwordLayoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        editPassword = view.findViewById(R.id.edit_password)
        if (savedInstanceState == null) {
            // Toggles the password visibility once on first creation, without animation.
            val passwordLayout = view.findViewById<TextInputLayout>(R.id.layout_password)
            passwordLayout.passwordVisibilityToggleRequested(true)
        }
        submitButton.setOnClickListener { submitPassword() }
        editPassword.addTextChangedListener(SimpleTextWatcher { refreshSubmitButton() })
        // The keyboard action submits at once, exactly like the button, with no local check.
        editPassword.setOnEditorActionListener(EditorActionListener { submitPassword() })
        UiUtil.setHintColorFragment(editPassword, editHelper)
        screenshotDisabler = ScreenshotDisabler(editPassword)
        // Observing the view lifecycle rather than the fragment's ties each disabler to the view
        // it was made for.
        viewLifecycleOwner.lifecycle.addObserver(screenshotDisabler)
    }

    /**
     * Only error codes starting with "password" count as errors this screen's field supports.
     */
    final override fun isFieldErrorSupported(errorCode: String): Boolean = errorCode.startsWith("password")

    fun submitPassword() {
        // Characters up to the space code are dropped at both ends, so " abc " is submitted as
        // "abc".
        val password = editPassword.text.toString().trim { it <= ' ' }
        // The submission is reported before the subclass handles it, whatever the subclass then
        // does.
        statefulReporter.reportPasswordSubmit()
        onPasswordSubmitted(password)
    }

    abstract fun onPasswordSubmitted(password: String)
}
