/*
 * Shows a client app's request for access to a signed-in account and reports the user's choice. It
 * inflates one of two layouts, picked by the "new_design_on" argument, and wires the buttons to
 * the view model or to the activity-scoped Router. The view model emits states as functions. Each
 * one is invoked with this fragment as its TaskExecutor, so the state decides which of showError,
 * showProgress or showPermissions runs. Results and account-chooser requests leave through the
 * Router's events. The view holder exists only from onCreateView on, so every show method must run
 * after the view is created.
 */
package com.yandex.passport.internal.ui.authsdk

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.R
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.di.ComponentProvider
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.network.exception.FailedResponseException
import com.yandex.passport.internal.network.requester.ImageLoadingClient
import com.yandex.passport.internal.network.response.ExternalApplicationPermissionsResult
import com.yandex.passport.internal.ui.BaseActivity
import com.yandex.passport.internal.ui.EventError
import com.yandex.passport.internal.ui.base.BaseFragment
import com.yandex.passport.internal.ui.base.BaseViewModel
import com.yandex.passport.legacy.UiUtil
import com.yandex.passport.legacy.lx.TaskBuilder
import java.io.IOException
import logging.Logger

internal class AuthSdkFragment : BaseFragment(), TaskExecutor {

    /**
     * Lazy, so the global component is fetched only on first use, which is when onCreateView
     * builds the view holder.
     */
    private val imageLoadingClient: ImageLoadingClient by lazy {
        ComponentProvider.getPassportProcessGlobalComponent().imageLoadingClient
    }

    /**
     * Assigned in onCreateView and read through viewHolderOrThrow, which throws while it is still
     * null.
     */
    private var viewHolder: AuthSdkViewHolder? = null

    /**
     * Obtained from the activity's ViewModelProvider, so the hosting activity and its other
     * fragments get the same Router instance and see the events posted here.
     */
    private val commonViewModel: Router by lazy {
        ViewModelProvider(requireActivity()).get(Router::class.java)
    }

    /**
     * When true, only the menu's change-account item is hidden; the account-name click in the new
     * design still calls selectAccount(true).
     */
    private var disallowAccountChange = false

    private var savedInstanceState: Bundle? = null

    /**
     * Defaults to false when the argument is missing. It selects the layout, the wording of the
     * access message and the account-name and accept-button setup.
     */
    private val isNewDesignOn: Boolean by lazy {
        requireArguments().getBoolean("new_design_on", false)
    }

    /**
     * The "auth_sdk_properties" argument is required; if it is absent, the !! throws a
     * NullPointerException while the view model is being created.
     */
    override fun createViewModel(component: PassportProcessGlobalComponent): BaseViewModel =
        AuthSdkViewModel(
            component.accountsRetriever,
            component.accountsRepository,
            component.clientChooser,
            requireArguments().getParcelable<AuthSdkProperties>("auth_sdk_properties")!!,
        )

    override fun onCreate(savedState: Bundle?) {
        // The flag is read here, before the menu is requested, so onCreateOptionsMenu can rely on
        // it.
        disallowAccountChange = requireArguments().getBoolean("com.yandex.auth.DISALLOW_ACCOUNT_CHANGE")
        savedInstanceState = savedState
        super.onCreate(savedState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.passport_auth_sdk, menu)
        if (disallowAccountChange) {
            menu.findItem(R.id.action_change_account).isVisible = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = if (isNewDesign) {
            R.layout.passport_fragment_sdk_login_redesign
        } else {
            R.layout.passport_fragment_sdk_login
        }
        val root = inflater.inflate(layout, parent, false)
        viewHolder = AuthSdkViewHolder(root, isNewDesign, imageLoadingClient)
        // The toolbar exists only in some layouts. When it is present, it becomes the support
        // action bar with an up arrow, and the host activity must be a BaseActivity or the cast
        // throws.
        if (viewHolderOrThrow.toolbar != null) {
            (requireActivity() as BaseActivity).setSupportActionBar(viewHolderOrThrow.toolbar)
            (requireActivity() as BaseActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        viewHolderOrThrow.buttonBack.setOnClickListener { requireActivity().onBackPressed() }
        // false accepts with the account currently shown; the account-name view and the menu item
        // pass true to pick a different account.
        viewHolderOrThrow.buttonAccept.setOnClickListener {
            (viewModel as AuthSdkViewModel).selectAccount(false)
        }
        viewHolderOrThrow.buttonDecline.setOnClickListener {
            // Declining skips the view model and posts a denied result straight to the Router.
            commonViewModel.resultEvent.value = AuthSdkDeniedResultContainer()
        }
        viewHolderOrThrow.textAccountName?.setOnClickListener {
            (viewModel as AuthSdkViewModel).selectAccount(true)
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers are tied to viewLifecycleOwner, so no state reaches this fragment once its
        // view is destroyed, when the view holder would be unusable.
        super.onViewCreated(view, savedInstanceState)
        (viewModel as AuthSdkViewModel).state.observe(viewLifecycleOwner) { it(this) }
        (viewModel as AuthSdkViewModel).showActivityEvent.observe(viewLifecycleOwner) { showAccountChooser() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_change_account) {
            (viewModel as AuthSdkViewModel).selectAccount(true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Logs the exception only when the logger is enabled, then replaces every other panel with the
     * error layout.
     */
    override fun showError(errorCode: EventError, masterAccount: MasterAccount) {
        if (Logger.isEnabled()) {
            Logger.log(LogLevel.ERROR, null, "Auth sdk error", errorCode.exception)
        }
        viewHolderOrThrow.hideAll()
        viewHolderOrThrow.layoutError.visibility = View.VISIBLE
        val texRes: Int
        val error = errorCode.exception
        when {
            error is IOException -> texRes = R.string.passport_error_network
            // Only the exact messages "app_id.not_matched" and "fingerprint.not_matched" map to
            // the developer-error text. For example, a FailedResponseException with message
            // "fingerprint.not_matched" shows that text, and any other message falls back to
            // try-again.
            error is FailedResponseException -> {
                // it means wrong data on client
                val message = error.message
                texRes = if (message == "app_id.not_matched" || message == "fingerprint.not_matched") {
                    R.string.passport_error_auth_sdk_developer_error
                } else {
                    R.string.passport_am_error_try_again
                }
            }
            else -> texRes = R.string.passport_am_error_try_again
        }
        viewHolderOrThrow.textError.setText(texRes)
    }

    /**
     * The layouts provide either an inline progress view or a progress dialog, both nullable, so
     * only the one that exists is shown.
     */
    override fun showProgress(masterAccount: MasterAccount) {
        viewHolderOrThrow.hideAll()
        viewHolderOrThrow.progress?.visibility = View.VISIBLE
        viewHolderOrThrow.progressDialog?.show()
    }

    /**
     * Fills the content panel in three parts: the app icon and account avatar, which load
     * asynchronously, the access message and the scopes list.
     */
    override fun showPermissions(result: ExternalApplicationPermissionsResult, currentMasterAccount: MasterAccount) {
        viewHolderOrThrow.hideAll()
        viewHolderOrThrow.layoutContent.visibility = View.VISIBLE

        // icon
        val iconHolder = viewHolderOrThrow
        val iconUrl = result.iconUrl
        val lp = iconHolder.imageAvatar?.layoutParams as ViewGroup.MarginLayoutParams?
        if (!TextUtils.isEmpty(iconUrl)) {
            // The URL is stored as the view's tag before loading starts, and the callback checks
            // it. A bitmap that arrives late from an earlier request therefore cannot replace a
            // newer icon. Load errors are ignored.
            iconHolder.imageAppIcon.tag = iconUrl
            (viewModel as AuthSdkViewModel).addCanceller(
                TaskBuilder(iconHolder.imageLoadingClient.loadImage(iconUrl!!)).subscribe(
                    { bitmap ->
                        if (iconHolder.imageAppIcon.tag == iconUrl) {
                            (iconHolder.imageAppIcon as ImageView).setImageBitmap(bitmap)
                        }
                    },
                    { }
                )
            )
            // The avatar's left margin depends on the icon: it gets the dimension resource when
            // the icon is shown and 0 when the icon is hidden. lp is null when the layout has no
            // avatar view.
            lp?.leftMargin = iconHolder.imageAppIcon.context.resources
                .getDimension(R.dimen.passport_authsdk_avatar_margin_left).toInt()
        } else {
            lp?.leftMargin = 0
            iconHolder.imageAppIcon.visibility = View.GONE
        }
        // Reassigning the layout params makes the margin change take effect, because
        // setLayoutParams requests a new layout.
        iconHolder.imageAvatar?.layoutParams = lp

        // avatar
        val avatarHolder = viewHolderOrThrow
        val avatarUrl = currentMasterAccount.avatarUrl
        val imageAvatar = avatarHolder.imageAvatar
        // The avatar view is optional in the layouts. When present, it uses the same tag check as
        // the icon to drop stale bitmaps.
        if (imageAvatar != null) {
            if (!TextUtils.isEmpty(avatarUrl)) {
                imageAvatar.tag = avatarUrl
                (viewModel as AuthSdkViewModel).addCanceller(
                    TaskBuilder(avatarHolder.imageLoadingClient.loadImage(avatarUrl!!)).subscribe(
                        { bitmap ->
                            if (imageAvatar.tag == avatarUrl) {
                                (imageAvatar as ImageView).setImageBitmap(bitmap)
                            }
                        },
                        { }
                    )
                )
            } else {
                imageAvatar.visibility = View.GONE
            }
        }

        // message
        val masterAccountName = currentMasterAccount.accountName
        val message: CharSequence
        if (isNewDesign) {
            message = getString(R.string.passport_sdk_ask_access_text_redesign, result.title)
        } else {
            // The bold span starts at fullString.length minus the name's length, so it bolds the
            // name only if the formatted string ends with the account name. For example, in a
            // 30-character string with a 5-character name, characters 25 to 30 are bolded.
            val fullString = getString(R.string.passport_sdk_ask_access_text, result.title, masterAccountName)
            val spannable = SpannableStringBuilder(fullString)
            val lengthBeforeLogin = fullString.length - masterAccountName.length
            spannable.setSpan(
                StyleSpan(Typeface.BOLD), lengthBeforeLogin, fullString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            message = spannable
        }
        viewHolderOrThrow.textMessage.text = message

        viewHolderOrThrow.scopesAdapter.setItems(result.scopes)

        // In the new design only, the account name is shown with a down arrow. The accept button
        // includes the display name unless that name is null or blank, in which case it shows the
        // generic allow text.
        if (isNewDesign) {
            viewHolderOrThrow.textAccountName?.text = currentMasterAccount.accountName
            viewHolderOrThrow.buttonAccept.text = if (currentMasterAccount.displayName.isNullOrBlank()) {
                getString(R.string.passport_sdk_ask_access_allow_button)
            } else {
                getString(R.string.passport_auth_sdk_accept_button, currentMasterAccount.displayName)
            }
            // Resolves the arrow from the theme attribute, or uses the light drawable when the
            // theme does not define it.
            val arrowDrawable = UiUtil.resolveDrawable(
                requireContext(),
                requireContext().theme,
                R.attr.passportIcDownArrow,
                R.drawable.passport_ic_down_arrow_light
            )
            viewHolderOrThrow.textAccountName?.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null)
        }
    }

    /**
     * This only signals the Router; showing the chooser is left to whoever observes
     * accountChooserEvent.
     */
    override fun showAccountChooser() {
        commonViewModel.accountChooserEvent.value = (true)
    }

    override fun postResult(resultContainer: AuthSdkResultContainer) {
        commonViewModel.resultEvent.value = (resultContainer)
    }

    override fun onError(errorCode: EventError) {
        // TODO: ignore
    }

    override fun onProgressChanged(isProgress: Boolean) {
        // do nothing
    }

    /**
     * Every activity result is forwarded unchanged, so the view model must match request codes
     * itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        (viewModel as AuthSdkViewModel).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Throws IllegalStateException when used before onCreateView has assigned the holder.
     */
    private val viewHolderOrThrow: AuthSdkViewHolder
        get() = viewHolder ?: throw IllegalStateException("Illegal access to viewHolder")

    private val isNewDesign: Boolean
        get() = isNewDesignOn

    companion object
}
