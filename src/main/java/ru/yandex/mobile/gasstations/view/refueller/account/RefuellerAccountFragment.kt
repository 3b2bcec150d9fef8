/*
 * Shows a refueller's account screen with a phone number, stories, a list of landing rows, and
 * loading, error and retry states. onCreate builds the view model from the SDK settings, a
 * deeplink opener, the auth manager and the host activity's router. Each time a view lifecycle
 * owner appears, it binds the view to the model's account, loading, stories, landings and error
 * streams. onCreateView builds the list adapter, whose landing rows send each click by landing
 * type to a dialog, analytics, a screen, a deeplink or a URL. onViewCreated attaches that adapter
 * and wires pull-to-refresh and the app bar listener.
 */
package ru.yandex.mobile.gasstations.view.refueller.account

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.yandex.messaging.ChatRequests
import screens.SupportScreen
import livedata.observeWith
import screens.BalanceScreen
import screens.ChatScreen
import screens.LandingsScreen
import screens.OfferScreen
import clicks.onClick
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.Refueller.Landing.Type
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.RefuellerLandingViewHolder
import ru.elranor.android.sdk.navigator.view.views.stories.StoriesPreView
import ru.elranor.recycler.DividerItemDecoration
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.setVisible
import ru.elranor.utils.extensions.show
import ru.tinkoff.decoro.MaskImpl
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.refueller.RefuellerActivity
import deeplink.DeeplinkOpener
import navigation.Router
import routing.getUserEvent
import recycler.AddressListAdapter
import viewmodels.obtainViewModel
import holders.SeparatorViewHolder
import dependencies.AppDependencies
import di.AppComponentImpl
import contextutils.getDrawable
import ru.tinkoff.decoro.slots.PredefinedSlots
import refuelleraccount.AppBarOffsetListener

internal class RefuellerAccountFragment : Fragment() {

    /**
     * Set in onCreate and read by every observer and click handler below, so it must not be
     * touched before onCreate.
     */
    lateinit var viewModel: RefuellerAccountViewModel

    /**
     * Created in onCreateView and attached to the list in onViewCreated; the landings observer
     * pushes new items into it.
     */
    lateinit var landingRecyclerAdapter: AddressListAdapter

    lateinit var retryBtn: View

    /**
     * Casts the host activity on first use, so the fragment only works inside RefuellerActivity;
     * the first access happens in onCreate while building the view model.
     */
    private val router: Router by lazy {
        (activity as RefuellerActivity).router
    }

    /**
     * Маска российского номера телефона
     */
    private val rusPhoneMask by lazy {
        MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tankerSdk = TankerSdk
        val settingsService = tankerSdk.settings
        val applicationContext = requireContext().applicationContext
        // The factory receives the router, settings service, deeplink opener and auth manager; the
        // result is cast back because obtainViewModel is used generically.
        val vm = obtainViewModel(
            this,
            RefuellerAccountViewModel::class.java,
            RefuellerAccountViewModel.ViewModelFactory(
                router,
                settingsService,
                DeeplinkOpener(applicationContext),
                (AppDependencies.appComponent() as AppComponentImpl).authManager()
            )
        ) as RefuellerAccountViewModel
        viewModel = vm

        // Observing the view lifecycle owner rather than the fragment ties every subscription
        // below to the current view, so a recreated view gets fresh observers and old ones detach
        // with the old view.
        viewLifecycleOwnerLiveData.observe(this) { viewLifecycleOwner ->
            if (viewLifecycleOwner != null) {

                viewModel.account.observeWith(viewLifecycleOwner) {
                    // A null phone leaves the text view unchanged. Otherwise the raw digits are
                    // inserted into the shared mask and its formatted string is shown.
                    val phone = it.phone
                    if (phone != null) {
                        rusPhoneMask.insertFront(phone)
                        requireView().findViewById<TextView>(R.id.phoneTv).text =
                            rusPhoneMask.toString()
                    }
                }

                // Loading is cleared right after it is read. LiveData replays its latest value to
                // new observers, so clearing it stops a recreated view from replaying a stale
                // loading state.
                viewModel.loading.observeWith(viewLifecycleOwner) { show ->
                    viewModel.loading.value = null
                    requireView().findViewById<FrameLayout>(R.id.tankerLoadingView).setVisible(show)
                    // Hiding the loader also stops the pull-to-refresh spinner, which is how a
                    // refresh started by swipeRefresh ends.
                    if (!show) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
                            false
                    }
                }

                viewModel.stories.observeWith(viewLifecycleOwner) {
                    requireView().findViewById<StoriesPreView>(R.id.storyRecyclerView).apply {
                        stories = it
                    }
                    // The stories row is shown only when there is at least one story; an empty
                    // story list hides it.
                    requireView().findViewById<StoriesPreView>(R.id.storyRecyclerView).setVisible(it.isNotEmpty())
                }

                viewModel.landings.observeWith(viewLifecycleOwner) {
                    // Replaces the adapter's items with the latest landing list on every emission.
                    landingRecyclerAdapter.setItems(it)
                }

                viewModel.error.observeWith(viewLifecycleOwner) {
                    // Cleared like loading so the error overlay is not shown again when a new view
                    // subscribes.
                    viewModel.error.value = null
                    requireView().findViewById<FrameLayout>(R.id.tankerErrorView).show()
                }

                // Retry reloads the account and hides the error overlay; the loading stream then
                // drives the spinner.
                retryBtn.onClick {
                    viewModel.loadAccount()
                    requireView().findViewById<FrameLayout>(R.id.tankerErrorView).hide()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Two factories are registered: landing rows with the click handler below, and divider
        // rows using item_refueller_divider.
        landingRecyclerAdapter = AddressListAdapter(
            mapOf(
                16 to RefuellerLandingViewHolder.RefuellerLandingFactory(layoutInflater) { landing ->
                    when (landing.typeId) {
                        // Logout only asks for confirmation; onExitClick runs only on OK, and
                        // cancel just closes the dialog.
                        Type.Logout -> AlertDialog.Builder(requireContext())
                            .setMessage(R.string.tanker_refueller_logout_message)
                            .setPositiveButton(
                                android.R.string.ok,
                                DialogInterface.OnClickListener { _, _ ->
                                    viewModel.onExitClick()
                                }
                            )
                            .setNegativeButton(android.R.string.cancel, null)
                            .show()

                        else -> {

                            // Every non-logout click reports the landing's user event before the
                            // type-specific handling.
                            viewModel.analytics.reportEvent(landing.getUserEvent())

                            when (landing.typeId) {

                                // Balance reports an extra "balance" event but navigates only once
                                // an account has loaded.
                                Type.Balance -> {
                                    viewModel.analytics.reportEvent("balance")
                                    if (viewModel.account.value != null) {
                                        viewModel.router.navigateTo(BalanceScreen())
                                    }
                                }
                                Type.Register -> {
                                    // Disposing the previous listener first keeps repeated taps
                                    // from stacking result listeners. When the offer screen posts
                                    // a result under this key, the account is reloaded.
                                    viewModel.disposable?.dispose()
                                    viewModel.disposable = viewModel.router.setResultListener(
                                        "ACCEPT_OFFER_RESULT_KEY"
                                    ) {
                                        viewModel.loadAccount()
                                    }
                                    viewModel.router.navigateTo(OfferScreen())
                                }
                                Type.Chat -> {
                                    // Chat and Landings rows navigate only when their chat id or
                                    // item list is present; otherwise the click does nothing.
                                    if (landing.chatId != null) {
                                        viewModel.router.navigateTo(
                                            ChatScreen(
                                                ChatRequests.existing(landing.chatId!!),
                                                landing.title.orEmpty()
                                            )
                                        )
                                    }
                                }
                                Type.Landings -> {
                                    if (landing.items != null) {
                                        viewModel.router.navigateTo(
                                            LandingsScreen(
                                                landing.items!!,
                                                landing.title.orEmpty()
                                            )
                                        )
                                    }
                                }
                                Type.Support ->
                                    viewModel.router.navigateTo(SupportScreen())
                                Type.Landing -> {

                                    // A non-blank deeplink is tried first; a null or blank
                                    // deeplink counts as not handled.
                                    val isHandled =
                                        if (landing.deeplink?.isNotBlank() == true) {
                                            viewModel.deeplinkOpener.open(
                                                landing.deeplink!!,
                                                null,
                                                null
                                            )
                                        } else {
                                            false
                                        }

                                    // If the deeplink was not handled, the URL is opened instead.
                                    // A null or blank URL returns from the click lambda, so a row
                                    // with neither deeplink nor URL does nothing.
                                    if (!isHandled) {
                                        viewModel.router.openUrl(
                                            landing.title,
                                            landing.url.orEmpty().ifBlank { return@RefuellerLandingFactory },
                                            landing.deeplink
                                        )
                                    }
                                }else -> Unit
                            }
                        }
                    }
                },
                35 to SeparatorViewHolder.Factory(
                    layoutInflater,
                    R.layout.item_refueller_divider
                )
            )
        )
        // Only inflates the layout; views are looked up in onViewCreated and by the observers
        // through requireView.
        return layoutInflater.inflate(R.layout.fragment_refueller_account, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Clears the host activity's title each time the screen returns to the foreground.
        activity?.title = ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        retryBtn = view.findViewById(R.id.retryBtn)

        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = landingRecyclerAdapter
            addItemDecoration(
                DividerItemDecoration(
                    getDrawable(context, R.drawable.tanker_divider_refueller)
                )
            )
        }

        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply {
            // Disabling the layout blocks the pull gesture. The listener stays registered and
            // reloads the account if a refresh is triggered.
            isEnabled = false
            setOnRefreshListener { viewModel.loadAccount() }
        }

        // The listener receives the fragment itself and reacts to app bar scroll offsets.
        view.findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(
            AppBarOffsetListener(
                this
            )
        )
    }

    companion object {
        const val initialValue = 0

    }

    /**
     * Only delegates to the base class. The observers set in onCreate are bound to the view
     * lifecycle owner, so they are removed when the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
