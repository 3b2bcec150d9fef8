/*
 * Shows the accounts suggested for a registration track and lets the user pick one or start a new
 * registration instead. onCreate reads the suggestion result from the fragment arguments and gets
 * the image client. onViewCreated then picks either an empty-state layout or a list, and decides
 * whether registration buttons appear from the allowed flows, a feature flag, the account filter
 * and the turbo-auth origin. AccountsAdapter binds each suggestion into an AccountViewHolder and
 * loads avatars asynchronously; the tasks are collected in avatarTasks, which onDestroyView
 * cancels. Both paths (picking an account or registering) read trackWithMailingStatus at click
 * time, so checkBoxUnsubscribeMailing must already be assigned in onViewCreated.
 */
package com.yandex.passport.internal.ui.domik.suggestions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.view.accessibility.AccessibilityEvent
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.legacy.widget.Space
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.yandex.passport.R
import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.api.PassportSocialConfiguration
import com.yandex.passport.common.resources.DrawableResource
import com.yandex.passport.common.resources.StringResource
import com.yandex.passport.internal.analytics.DomikScreenSuccessMessages
import com.yandex.passport.internal.analytics.DomikStatefulReporter
import com.yandex.passport.internal.di.ComponentProvider
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.flags.Flags
import com.yandex.passport.internal.network.requester.ImageLoadingClient
import com.yandex.passport.internal.network.response.AccountSuggestResult
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.domik.RegTrack
import com.yandex.passport.internal.ui.domik.UnsubscribeMailingStatus
import com.yandex.passport.internal.ui.domik.base.BaseDomikFragment
import com.yandex.passport.legacy.lx.CancellableTask
import com.yandex.passport.legacy.lx.TaskBuilder
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Collections
import mailing.MailingSubscriptionController

internal class AccountSuggestionsFragment : BaseDomikFragment<AccountSuggestionsViewModel, RegTrack>() {

    /**
     * Assigned in onCreate from the "suggested_accounts" argument; the non-null assertion throws
     * if that argument is absent.
     */
    lateinit var suggestedAccounts: AccountSuggestResult
    lateinit var recycler: RecyclerView
    lateinit var imageLoadingClient: ImageLoadingClient
    lateinit var checkBoxUnsubscribeMailing: CheckBox
    /**
     * Every avatar load started by the adapter is added here. Entries are only removed in
     * onDestroyView, so the list grows with each bind while the view lives.
     */
    private val avatarTasks = mutableListOf<CancellableTask>()

    /**
     * Computed on each read, so it reflects the checkbox state at the moment of the click. Reading
     * it before onViewCreated assigns the checkbox throws UninitializedPropertyAccessException.
     */
    val trackWithMailingStatus: RegTrack
        get() = (currentTrack as RegTrack).withUnsubscribeMailingStatus(UnsubscribeMailingStatus.fromCheckboxState(checkBoxUnsubscribeMailing))

    override fun createViewModel(
        component: PassportProcessGlobalComponent,
    ) = domikComponent.newAccountSuggestionsViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The untyped getParcelable overload is deprecated on newer API levels, hence the
        // suppression.
        @Suppress("DEPRECATION")
        suggestedAccounts = requireArguments().getParcelable<AccountSuggestResult>("suggested_accounts")!!
        imageLoadingClient = ComponentProvider.getPassportProcessGlobalComponent().imageLoadingClient
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The layout comes from the design provider, so every id looked up in onViewCreated must
        // exist in each design variant.
        return inflater.inflate(domikComponent.domikDesignProvider.accountSuggestions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recycler = view.findViewById(R.id.recycler)

        val textMessage = view.findViewById<TextView>(R.id.text_message)
        val spaceTop = view.findViewById<Space>(R.id.space_top)
        val otherAccountButton = view.findViewById<View>(R.id.button_other_account_multiple_mode)
        val createNewAccountButton = view.findViewById<TextView>(R.id.text_add_account)

        createNewAccountButton.setText(R.string.passport_account_suggest_create_account)
        val regRouter = (viewModel as AccountSuggestionsViewModel).regRouter
        val track = currentTrack as RegTrack
        val portalAllowed = suggestedAccounts.registrationFlows.contains(AccountSuggestResult.RegistrationFlow.PORTAL)
        val neoPhonishAllowed = suggestedAccounts.registrationFlows.contains(AccountSuggestResult.RegistrationFlow.NEO_PHONISH)
        val neoPhonishEnabled = regRouter.flagRepository.get(Flags.NEO_PHONISH_REGISTRATION)
        // True when the track's account filter does not include LITE, which rules out the
        // neo-phonish route.
        val liteForbidden = !track.properties.filter.contains(PassportAccountType.LITE)
        val turboAuth = track.regOrigin.isTurboAuth
        // Registration is offered outside turbo auth when portal or permitted neo-phonish registration is possible
        val register = !turboAuth && (neoPhonishAllowed && neoPhonishEnabled && !liteForbidden || portalAllowed)
        // Empty state: the list and the "other account" button are hidden, and the create button
        // shows only when registration is allowed.
        if (suggestedAccounts.suggestedAccounts.isEmpty()) {
            textMessage.setText(R.string.passport_account_suggest_empty_text)
            recycler.visibility = View.GONE
            createNewAccountButton.visibility = if (register) View.VISIBLE else View.GONE
            // The safe call tolerates a layout variant without space_top.
            spaceTop?.visibility = View.VISIBLE
            otherAccountButton.visibility = View.GONE
        } else {
            textMessage.setText(R.string.passport_account_suggest_multiple_text)
            createNewAccountButton.visibility = View.GONE
            textMessage.visibility = View.VISIBLE
            recycler.visibility = View.VISIBLE
            spaceTop?.visibility = View.GONE
            recycler.layoutManager = LinearLayoutManager(context)
            // With a non-empty list, registration is offered through the "other account" button
            // instead of the create button.
            recycler.adapter = AccountsAdapter(suggestedAccounts.suggestedAccounts)
            otherAccountButton.visibility = if (register) View.VISIBLE else View.GONE
        }

        // Moves accessibility focus to the message so screen readers announce which of the two
        // texts is shown.
        textMessage.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)

        // Set before any click listener runs, so later reported events carry the track's origin.
        statefulReporter.regOrigin = (currentTrack as RegTrack).regOrigin
        otherAccountButton.setOnClickListener { onCreateNewAccountClick() }
        createNewAccountButton.setOnClickListener { onCreateNewAccountClick() }

        val textLegal = view.findViewById<TextView>(R.id.text_legal)
        checkBoxUnsubscribeMailing = view.findViewById(R.id.checkbox_unsubscribe_mailing)
        // The legal text is hidden for social one-tap tracks.
        textLegal.visibility = if ((currentTrack as RegTrack).isSocialOneTapAuth) View.GONE else View.VISIBLE
        MailingSubscriptionController.setup(
            flagRepository,
            checkBoxUnsubscribeMailing,
            (currentTrack as RegTrack).isOptionalMailingSubscription
        )
        // Runs after MailingSubscriptionController.setup, so for a non-empty list it overrides
        // whatever visibility setup gave the checkbox.
        if (suggestedAccounts.suggestedAccounts.isNotEmpty()) {
            checkBoxUnsubscribeMailing.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        // Cancelling stops pending loads from setting bitmaps on views that are gone. Clearing
        // keeps cancelled tasks from piling up when the view is recreated.
        avatarTasks.forEach { it.cancel() }
        avatarTasks.clear()
        super.onDestroyView()
    }

    override fun reportScreenOpen() {
        // The count is sent as a string; for example, three suggestions give {"count": "3"}.
        statefulReporter.reportScreenShown(
            DomikStatefulReporter.Screen.SUGGEST_ACCOUNT,
            Collections.singletonMap(
                "count",
                suggestedAccounts.suggestedAccounts.size.toString()
            )
        )
    }

    override fun getScreenId() = DomikStatefulReporter.Screen.SUGGEST_ACCOUNT

    /**
     * No error code is ever treated as a field error on this screen.
     */
    override fun isFieldErrorSupported(errorCode: String) = false

    fun onCreateNewAccountClick() {
        statefulReporter.reportScreenEvent(
            DomikStatefulReporter.Screen.SUGGEST_ACCOUNT,
            DomikStatefulReporter.Event.REGISTRATION
        )
        statefulReporter.reportSuccess(DomikScreenSuccessMessages.AccountSuggest.notMyAccount)
        // The track passed here carries the current checkbox state. If the router invokes the
        // trailing lambda, an EventError with code "no auth methods" is shown.
        domikComponent.regRouter.startRegistration(trackWithMailingStatus, suggestedAccounts, (viewModel as AccountSuggestionsViewModel).personalInfo) {
            showError(EventError("no auth methods"))
        }
    }

    inner class AccountsAdapter(val items: List<AccountSuggestResult.SuggestedAccount>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.passport_item_account, parent, false)
            return AccountViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val h = holder as AccountViewHolder
            // Stored on the holder because its click listener, set once in init, reads whichever
            // account was bound last.
            h.currentSuggestedAccount = items[position]
            h.primaryName.text = h.currentSuggestedAccount.primaryDisplayName
            // Fallback chain: secondaryDisplayName if non-null; otherwise, for accountType 6, a
            // provider name from socialConfiguration; otherwise the login. For example, a null
            // secondary name, type 6 and SOCIAL_GOOGLE yield the Google string. Type 6 with a null
            // configuration leaves the text null.
            h.secondaryName.text = h.currentSuggestedAccount.secondaryDisplayName ?: if (h.currentSuggestedAccount.accountType == 6) {
                h.currentSuggestedAccount.socialConfiguration?.let {
                    StringResource(
                        when (it) {
                            PassportSocialConfiguration.SOCIAL_FACEBOOK -> R.string.passport_am_social_fb
                            PassportSocialConfiguration.SOCIAL_GOOGLE -> R.string.passport_am_social_google
                            PassportSocialConfiguration.SOCIAL_MAILRU -> R.string.passport_am_social_mailru
                            PassportSocialConfiguration.SOCIAL_ODNOKLASSNIKI -> R.string.passport_am_social_ok
                            PassportSocialConfiguration.SOCIAL_TWITTER -> R.string.passport_am_social_twitter
                            PassportSocialConfiguration.SOCIAL_VKONTAKTE -> R.string.passport_am_social_vk
                            PassportSocialConfiguration.SOCIAL_ESIA -> R.string.passport_am_social_esia
                            else -> -1
                        }
                    ).get()
                }
            } else {
                h.currentSuggestedAccount.login
            }
            // A recycled holder may still have a load running for its previous account; cancelling
            // it prevents that bitmap from landing on the new row.
            h.avatarTask?.cancel()
            // The placeholder stays until a load succeeds. The error callback is empty, so a
            // failed load leaves the placeholder in place.
            h.avatar.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.passport_next_avatar_placeholder,
                    requireContext().theme
                )
            )
            // Accounts with Plus get the badge drawn as the background behind the avatar. Others
            // get a null background, which clears any badge left from a previous bind.
            val plusBadge = if (h.currentSuggestedAccount.hasPlus) {
                VectorDrawableCompat.create(
                    h.avatarBinder.backgroundView.resources,
                    R.drawable.passport_ic_plus,
                    h.avatarBinder.backgroundView.context.theme
                )
            } else {
                null
            }
            ViewCompat.setBackground(h.avatarBinder.backgroundView, plusBadge)
            // The task is kept both on the holder, for per-row cancellation, and in avatarTasks,
            // for cancellation when the view is destroyed.
            h.avatarTask = TaskBuilder(imageLoadingClient.loadImage(h.currentSuggestedAccount.avatarUrl))
                .subscribe(
                    { bitmap ->
                        h.avatar.setImageBitmap(bitmap)
                    }, { }
                ).also { avatarTasks.add(it) }
            // Maps the social configuration to a round provider icon. Unlisted configurations map
            // to -1 and produce no icon.
            val icon = h.currentSuggestedAccount.socialConfiguration?.let {
                val iconId = when (it) {
                    PassportSocialConfiguration.SOCIAL_FACEBOOK -> R.drawable.passport_social_roundabout_fb
                    PassportSocialConfiguration.SOCIAL_GOOGLE -> R.drawable.passport_social_roundabout_google
                    PassportSocialConfiguration.SOCIAL_MAILRU -> R.drawable.passport_social_roundabout_mail
                    PassportSocialConfiguration.SOCIAL_ODNOKLASSNIKI -> R.drawable.passport_social_roundabout_ok
                    PassportSocialConfiguration.SOCIAL_TWITTER -> R.drawable.passport_social_roundabout_twitter
                    PassportSocialConfiguration.SOCIAL_VKONTAKTE -> R.drawable.passport_social_roundabout_vk
                    PassportSocialConfiguration.SOCIAL_ESIA -> R.drawable.passport_social_roundabout_esia
                    else -> -1
                }
                // A drawable that cannot be resolved leaves the social icon empty
                if (iconId > 0) {
                    // The drawable is resolved once inside runCatching as a check; any exception
                    // turns into null, leaving the icon empty.
                    runCatching { DrawableResource(iconId).also { resource -> resource.get() } }.getOrNull()
                } else {
                    null
                }
            }
            // Setting null explicitly clears an icon left from the account this holder showed
            // before.
            h.socialIcon.setImageDrawable(if (icon != null) icon.get() else null)
        }

        override fun getItemCount() = items.size
    }

    internal inner class AccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: CircleImageView = view.findViewById(R.id.image_avatar)
        val primaryName: TextView = view.findViewById(R.id.text_primary_display_name)
        val secondaryName: TextView = view.findViewById(R.id.text_secondary_display_name)
        val socialIcon: ImageView = view.findViewById(R.id.image_social)
        /**
         * Only its backgroundView is used in this file, as the surface for the Plus badge.
         */
        val avatarBinder = AvatarBinder(avatar, view.findViewById(R.id.image_avatar_background), imageLoadingClient)

        lateinit var currentSuggestedAccount: AccountSuggestResult.SuggestedAccount
        var avatarTask: CancellableTask? = null

        init {
            // The listener reports the selection event first and then hands the view model the
            // track with the current mailing status plus the bound account.
            view.setOnClickListener {
                statefulReporter.reportScreenEvent(
                    DomikStatefulReporter.Screen.SUGGEST_ACCOUNT,
                    DomikStatefulReporter.Event.EXISTING_SUGGESTION_SELECTED
                )
                (viewModel as AccountSuggestionsViewModel).onSuggestedAccountSelected(trackWithMailingStatus, currentSuggestedAccount)
            }
        }
    }

    internal companion object Defaults {
        /**
         * The canonical name of this named class, asserted non-null.
         */
        val TAG: String = AccountSuggestionsFragment::class.java.canonicalName!!
    }
}
