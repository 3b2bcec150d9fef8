/*
 * Hosts a web page through which the user accepts the refueller offer, and reports completion to
 * the router. onCreateView sets the activity title and has ActionService resolve
 * "/refueller/register" into a view. That view is configured and returned only if it is an
 * ActionWebView; otherwise the fragment gets no view. Activities started by the page's attachment
 * client run through this fragment, and their results are forwarded back in onActivityResult.
 */
package ru.yandex.mobile.gasstations.view.refueller.offer

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import actions.ActionService
import ru.elranor.android.sdk.navigator.view.views.ActionWebView
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.refueller.RefuellerActivity

class RefuellerAcceptOfferFragment : Fragment() {

    private val actionService by lazy { ActionService(requireContext()) }

    /**
     * The host activity must be RefuellerActivity, otherwise the cast throws.
     */
    private val router by lazy { (activity as RefuellerActivity).router }

    /**
     * Results go to the web view's attachment client. Nothing is forwarded when the view is absent
     * or not an ActionWebView.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (view as? ActionWebView)?.attachmentClient?.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val title = getString(R.string.tanker_refueller_title)
        activity?.title = title

        val view = actionService.createResolver(
            "/refueller/register",
            title,
            null,
            null
        )?.createView(actionService.context) as? BaseView

        // A null resolver or a view of another type makes this return null.
        return (view as? ActionWebView)?.apply {
            id = R.id.tanker_web_view
            isClickable = true
            showHeader = false
            // Each navigation is checked. Any URL containing "/refueller/complete" sends the
            // result, which carries no data beyond its key.
            onNavigate = { url ->
                if (url?.contains("/refueller/complete") == true) {
                    this@RefuellerAcceptOfferFragment.router.sendResult("ACCEPT_OFFER_RESULT_KEY", Any())
                }
            }

            // Starting through the fragment sends the result to this fragment's onActivityResult,
            // which passes it back to the client.
            attachmentClient.activityStarter = { intent, requestCode ->
                startActivityForResult(intent, requestCode)
                true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
