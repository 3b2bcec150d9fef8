/*
 * Builds a chat timeline controller when the view is created and keeps it in a field, so that the
 * file picker's result and the lifecycle callbacks reach it. The picker is registered in onCreate,
 * before any view exists. onStart and onStop attach and detach the controller, and onDestroyView
 * drops it.
 */
package com.yandex.messaging.isolated

import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.yandex.messaging.activity.MessengerActivity
import com.yandex.messaging.navigation.MessengerFragment
import com.yandex.messaging.navigation.ReturnIntentProvider
import com.yandex.messaging.ui.imageviewer.ImageViewerFragment
import com.yandex.messaging.navigation.ViewCreator
import com.yandex.messaging.internal.view.timeline.ChatTimelineViewController
import com.yandex.messaging.sdk.SdkComponentHolder
import com.yandex.messaging.ui.timeline.TimelineParams

/**
 * The chat screen that the host embeds: the timeline of the chat that its arguments name, in the
 * host's messenger theme, for the SDK's default profile. A file that the user picks is attached to
 * the message being written; a tapped image opens in the full messenger's image viewer.
 */
class MessengerChatFragment : Fragment() {

    /**
     * Null before onCreateView and after onDestroyView; every use goes through a safe call, so a
     * callback in those windows does nothing.
     */
    private var timeline: ChatTimelineViewController? = null

    private lateinit var filePicker: ActivityResultLauncher<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // AndroidX requires launchers to be registered before the fragment starts, hence here
        // rather than in onCreateView; a cancelled pick yields a null uri and attaches nothing.
        filePicker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? -> uri?.let { timeline?.attach(it) } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws if the fragment was created without arguments.
        val params = TimelineParams.fromBundle(requireArguments())
        val sdkComponent = SdkComponentHolder.get(requireContext())
        val theme = sdkComponent.configuration().messagingConfiguration.theme()
        // The controller gets a context wrapped in the SDK's configured theme rather than the host
        // activity's theme.
        val controller = ChatTimelineViewController(
            ContextThemeWrapper(requireContext(), theme),
            params.chatRequest,
            sdkComponent.profiles().defaultProfile(),
            { args ->
                val viewer = ViewCreator.createScreen(ImageViewerFragment::class, bundleOf(MessengerFragment.KEY_ARGS to args))
                // The image viewer opens as a screen of MessengerActivity, not inside this
                // fragment.
                startActivity(ReturnIntentProvider.intent(requireContext(), MessengerActivity::class.java, listOf(viewer)))
            },
        ) { filePicker.launch("*/*") }
        timeline = controller
        return controller.getView()
    }

    override fun onStart() {
        super.onStart()
        timeline?.onBrickAttach()
    }

    override fun onStop() {
        // Detaches before super.onStop, the reverse of onStart, which attaches after
        // super.onStart.
        timeline?.onBrickDetach()
        super.onStop()
    }

    override fun onDestroyView() {
        // The fragment can outlive its view, so the field is cleared to drop the controller with
        // the view.
        timeline = null
        super.onDestroyView()
    }
}
