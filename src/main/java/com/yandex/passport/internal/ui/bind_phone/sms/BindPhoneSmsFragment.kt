/*
 * Shows the SMS code step of binding a phone. The next button passes the typed code to the
 * activity's shared sms view model, and the resend button asks that model to send the code again.
 * The model's loading and error streams drive the button state and the error text. The track comes
 * from the arguments that newInstance sets, so the fragment has to be created through it.
 */
package com.yandex.passport.internal.ui.bind_phone.sms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.R
import com.yandex.passport.internal.ui.bind_phone.BindPhoneActivity
import com.yandex.passport.internal.ui.bind_phone.BindPhoneTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The code sent to the number being bound: typed here, it binds the phone; the code may be sent again. */
class BindPhoneSmsFragment : AppCompatDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.passport_fragment_domik_sms, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the activity rather than this fragment, so it survives the
        // view being recreated.
        val model = ViewModelProvider(requireActivity())[BindPhoneActivity.Component::class.java].smsViewModel
        @Suppress("DEPRECATION")
        val track = requireArguments().getParcelable<BindPhoneTrack>(KEY_TRACK)!!
        view.findViewById<View>(R.id.button_skip).visibility = View.GONE
        val next = view.findViewById<Button>(R.id.button_next)
        next.setOnClickListener {
            // Disabled at once so a second tap can't start a second check before loading is
            // reported; the isLoading observer below turns it back on when loading ends.
            next.isEnabled = false
            view.findViewById<View>(R.id.text_error).visibility = View.GONE
            // Trimmed so that spaces or a line break around a pasted code don't become part of it.
            val code = view.findViewById<EditText>(R.id.edit_code).text.toString().trim()
            // The model checks the code with a blocking call.
            lifecycleScope.launch(Dispatchers.IO) { model.verifySms(track, code) }
        }
        // Unlike verification, resending runs on the scope's default main dispatcher.
        view.findViewById<View>(R.id.button_resend).setOnClickListener { lifecycleScope.launch { model.resendSms(track) } }
        model.isLoading.observe(viewLifecycleOwner) { next.isEnabled = !it }
        model.error.observe(viewLifecycleOwner) { BindPhoneActivity.showError(view.findViewById(R.id.text_error), it) }
    }

    companion object {
        const val FRAGMENT_TAG = "BindPhoneSmsFragment"
        private const val KEY_TRACK = "bind-phone-track"

        /**
         * Use this factory rather than the constructor, since onViewCreated requires the track in
         * the arguments.
         */
        fun newInstance(track: BindPhoneTrack) = BindPhoneSmsFragment().apply { arguments = bundleOf(KEY_TRACK to track) }
    }
}
