/*
 * Shows the captcha picture that the model loads for the URL it holds, and sends the typed answer
 * through the model's password sign-in. Each new URL in the model clears the answer and loads its
 * picture. The model's loading flag drives the next button, and errors whose codes start with
 * captcha or password appear under the field.
 */
package com.yandex.passport.internal.ui.domik.captcha

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.yandex.passport.R
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.ui.domik.AuthTrack
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment

/**
 * The captcha the backend asks for before it checks the track's password again: the next button
 * sends the answer with the password, the reload one asks for another picture.
 */
internal class CaptchaFragment : BaseDomikFragment<CaptchaViewModel, AuthTrack>() {

    override fun createViewModel(component: PassportProcessGlobalComponent) = domikComponent.newCaptchaViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.passport_fragment_domik_captcha, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val answer = view.findViewById<EditText>(R.id.edit_captcha)
        // The arguments seed the URL only while the model has none, so a recreated view keeps a
        // picture already reloaded instead of going back to the first one.
        if (viewModel.captchaUrl.value == null) viewModel.captchaUrl.value = requireArguments().getString(KEY_CAPTCHA_URL)
        // A null URL leaves the answer and the picture as they are.
        viewModel.captchaUrl.observe(viewLifecycleOwner) { url -> url?.let { answer.text.clear(); viewModel.loadCaptchaImage(it) } }
        viewModel.captchaImage.observe(viewLifecycleOwner) { view.findViewById<ImageView>(R.id.image_captcha).setImageBitmap(it) }
        // The flag is passed as is because the base method disables the next button while the flag
        // is true.
        viewModel.isLoading.observe(viewLifecycleOwner) { setButtonsEnabled(it) }
        submitButton.setOnClickListener {
            hideError()
            viewModel.authorizeByPassword(currentTrack, answer.text.toString().trim(), isCaptchaReloading = false)
        }
        view.findViewById<View>(R.id.button_captcha_reload).setOnClickListener {
            // A reload sends no answer and is flagged, so the model asks for a new picture instead
            // of checking one.
            viewModel.authorizeByPassword(currentTrack, null, isCaptchaReloading = true)
        }
    }

    /**
     * Other codes come up as a toast, unless the layout has no error field, in which case these do
     * too.
     */
    override fun isFieldErrorSupported(errorCode: String) = errorCode.startsWith("captcha") || errorCode.startsWith("password")

    override fun getScreenId() = DomikStatefulReporter.Screen.CAPTCHA_ENTRY

    companion object {
        val TAG: String = CaptchaFragment::class.java.canonicalName!!
        private const val KEY_CAPTCHA_URL = "captcha_url"

        /**
         * The URL joins the bundle that baseNewInstance already holds with the track, so both
         * survive recreation.
         */
        fun newInstance(track: AuthTrack, captchaUrl: String?) =
            baseNewInstance(track) { CaptchaFragment() }.apply { requireArguments().putString(KEY_CAPTCHA_URL, captchaUrl) }
    }
}
