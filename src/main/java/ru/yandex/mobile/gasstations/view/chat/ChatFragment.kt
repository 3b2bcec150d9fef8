/*
 * Shows a messenger chat inside this fragment. The first time the view is created, it reads the
 * ChatRequest from the arguments, asks the messaging SDK to build a chat fragment for it, and adds
 * that fragment as a child into the inflated container. On each resume it sets the activity title
 * from the arguments. Callers must put KEY_CHAT_REQUEST, and normally KEY_TITLE, into the
 * arguments before the fragment is shown.
 */
package ru.yandex.mobile.gasstations.view.chat

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.sdk.MessengerHost
import com.yandex.messaging.sdk.MessengerSdk
import ru.yandex.mobile.gasstations.R

internal class ChatFragment : Fragment() {

    /**
     * Created on first use in onViewCreated, when the fragment is already attached, so
     * requireContext does not throw there.
     */
    private val messengerSdk: MessengerSdk by lazy { MessengerSdk(requireContext()) }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the title is applied again whenever this fragment returns to
        // the foreground.
        activity?.setTitle(requireArguments().getString(KEY_TITLE))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After recreation the child fragment manager restores the chat fragment it already holds,
        // so adding it again would place a second copy in the container.
        if (savedInstanceState == null) {
            // The !! throws if the argument is missing or is not a ChatRequest.
            val fragment = messengerSdk.createChatFragment(
                MetricaEvent.HostEvent(MessengerHost(requireContext()).hostName, APP_ID),
                requireArguments().let { args ->
                    // The typed getter only exists from API 33 on
                    if (Build.VERSION.SDK_INT >= 33) {
                        args.getParcelable(KEY_CHAT_REQUEST, ChatRequest::class.java)
                    } else {
                        args.getParcelable<Parcelable>(KEY_CHAT_REQUEST) as? ChatRequest
                    }
                }!!
            )
            messengerSdk.lazySynchronize()

            childFragmentManager
                .beginTransaction()
                .add(R.id.containerView, fragment)
                .commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_container, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val KEY_TITLE = "KEY_TITLE"
        const val KEY_CHAT_REQUEST = "KEY_CHAT_REQUEST"
        private const val APP_ID = "gasstations"
    }
}
