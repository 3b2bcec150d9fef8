/*
 * Shows a business account's summary (name, stories, email, participant count and payment method)
 * and sends taps on its list items to other screens. onCreate builds the view model with a factory
 * that takes the host activity's router and manager. Each time a view lifecycle appears, onCreate
 * binds the accountInfo and isLoading LiveData to views looked up by id. onViewCreated wires the
 * click handlers, and each one records an analytics click before it navigates through the view
 * model's router. The host must be a BusinessAccountActivity, because router and manager are cast
 * from it.
 */
package ru.elranor.android.sdk.navigator.view.views.businessaccount.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import screens.ApiResponse
import screens.CommunicationFullScreenInfoBinding
import screens.EmailScreen
import screens.ParticipantsScreen
import screens.RefuelingHistoryScreen
import screens.WebScreen

import ru.elranor.android.sdk.navigator.analytics.EventLogger

import clicks.onClick

import livedata.observe

import businessrouting.BusinessAccountRouter as ITankerRouter

import images.BitmapUtils

import viewmodels.createViewModel

import ru.yandex.mobile.gasstations.R

import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.view.views.businessaccount.BusinessAccountActivity
import ru.elranor.android.sdk.navigator.view.views.businessaccount.ScreenSource
import ru.elranor.android.sdk.navigator.view.views.stories.StoriesPreView
import ru.elranor.android.sdk.navigator.view.views.wallet.PaymentSdkScreenAction
import ru.elranor.ui.ListItemComponent
import ru.elranor.utils.extensions.setVisible

class BusinessAccountMainFragment: Fragment() {

    private lateinit var viewModel: BusinessAccountMainViewModel

    /**
     * The cast runs on first access, which is inside onCreate when the factory is built, so a host
     * of any other activity type throws ClassCastException there.
     */
    private val router: ITankerRouter by lazy { (requireActivity() as BusinessAccountActivity).routerInstance}

    private val manager by lazy { (requireActivity() as BusinessAccountActivity).manager }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel(this, BusinessAccountMainViewModel::class.java,
            BusinessAccountMainViewModel.ViewModelFactory(this, router, manager))
        // Subscribe to view model data each time a view lifecycle becomes available
        viewLifecycleOwnerLiveData.observe(this) { lifecycle ->
            if (lifecycle != null) {
                // These observers are tied to the view lifecycle rather than the fragment's, so
                // they stop when the view is destroyed and requireView() is valid whenever they
                // fire.
                observe(viewModel.accountInfo, lifecycle) { account ->
                    requireView().findViewById<StoriesPreView>(R.id.storyRecyclerView).stories = account.story
                    requireView().findViewById<ListItemComponent>(R.id.emailView).setAboveSubtitle(account.email)
                    requireView().findViewById<ListItemComponent>(R.id.usersView).setTitle("${account.userCount} участников")
                    requireView().findViewById<TextView>(R.id.titleTv).text = account.name
                    // The trailing Unit makes the let block non-null, so the run branch below runs
                    // only when paymentMethod is null, not when a call inside the block returns
                    // null.
                    account.paymentMethod?.let{
                        requireView().findViewById<ListItemComponent>(R.id.selectPaymentMethodView).setSubtitle(it.getDisplayName())
                        // The icon goes into the rightIv child inside the payment list item, not
                        // into the item itself.
                        BitmapUtils.setPaymentIcon(requireView().findViewById<ListItemComponent>(R.id.selectPaymentMethodView).findViewById(R.id.rightIv), it)
                        Unit
                    } ?: run {
                        // With no payment method, the subtitle falls back to the select-button
                        // string and the icon is left unchanged.
                        requireView().findViewById<ListItemComponent>(R.id.selectPaymentMethodView).setSubtitle(getString(R.string.tanker_button_select))
                    }
                }

                observe(viewModel.isLoading, lifecycle) {
                    // The loading overlay is visible exactly while isLoading emits true.
                    requireView().findViewById<FrameLayout>(R.id.tankerLoadingView).setVisible(it)
                }
            }
        }
    }
    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.setTitle("")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ListItemComponent>(R.id.selectPaymentMethodView).onClick {
            viewModel.analytics.trackClick("payment")
            // subscribeToResults runs on every tap, before the account check, so a tap with no
            // signed-in account still subscribes but does not navigate.
            viewModel.subscribeToResults()
            AuthProviderImpl.account?.let{ account ->
                viewModel.router.navigate(ApiResponse(account, PaymentSdkScreenAction.SelectMethod(false)))
            }
        }
        requireView().findViewById<ListItemComponent>(R.id.usersView).onClick {
            viewModel.analytics.trackClick("users")
            viewModel.router.navigate(
                ParticipantsScreen(
                    title = "Участники",
                    source = ScreenSource.Users))
        }
        requireView().findViewById<ListItemComponent>(R.id.emailView).onClick {
            viewModel.analytics.trackClick("email")
            // The email is null if accountInfo has not emitted yet, and the screen receives that
            // null as is.
            viewModel.router.navigate(EmailScreen(viewModel.accountInfo.value?.email))
        }
        requireView().findViewById<ListItemComponent>(R.id.settingsView).onClick {
            viewModel.analytics.trackClick("settings")
            viewModel.router.navigate(CommunicationFullScreenInfoBinding())
        }
        requireView().findViewById<ListItemComponent>(R.id.landingView).onClick {
            viewModel.analytics.trackClick("landing")
            // Navigation happens only for a non-null, non-blank URL: for example, "" or "  "
            // records the click and stops there.
            viewModel.accountInfo.value?.companyLandingUrl?.takeIf { it.isNotBlank() }?.let {
                viewModel.router.navigate(WebScreen(it, "Для большой компании"))
            }
        }
        requireView().findViewById<ListItemComponent>(R.id.refuelingHistory).onClick {
            viewModel.analytics.trackClick("history")
            viewModel.router.navigate(
                RefuelingHistoryScreen()
            )
        }
        // Story taps only log an open-story event with the story's id under the business account
        // event; this handler does no navigation.
        requireView().findViewById<StoriesPreView>(R.id.storyRecyclerView).onStoryClick = { story ->
            EventLogger.log(Constants.EventKey.OpenStory.rawValue, story.storyId, viewModel.analytics, Constants.Event.BusinessAccount)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tanker_fragment_business_account_main, container, false)
    }

    companion object {
    }
}
