/*
 * Edits one business-account user: it shows their id, name and day and month limits, checks the
 * edited values, hands them to a view model for saving, and offers deletion behind a confirmation
 * dialog. The router and manager come lazily from the hosting BusinessAccountActivity, and the
 * user comes from the "KEY_USER" argument, so both must be present before first use. onCreate
 * builds the view model and binds its loading and limit-type streams to each new view through a
 * per-view cache. onViewCreated fills the form, wires the save button and keeps it disabled until
 * a field changes.
 */
package ru.elranor.android.sdk.navigator.view.views.businessaccount.useredit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import businessflow.LimitHintsFormatter as LimitTypeHints
import businessrouting.BusinessAccountRouter
import clicks.onClick
import formatutils.decimalFormat
import livedata.observe
import ru.elranor.android.sdk.navigator.data.network.businessaccount.BusinessAccountManager
import ru.elranor.android.sdk.navigator.models.data.BusinessAccount
import ru.elranor.android.sdk.navigator.view.views.businessaccount.BusinessAccountActivity
import ru.elranor.ui.ListItemComponent
import ru.elranor.ui.TankerSpinnerButton
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R
import androidx.core.widget.doAfterTextChanged as afterTextChanged
import toast.ToastManager
import viewmodels.createViewModel

class BusinessAccountUserEditFragment : Fragment() {

    companion object

    /**
     * requireActivity throws before attach, and the cast throws if another activity hosts this
     * fragment.
     */
    private val router: BusinessAccountRouter by lazy {
        (requireActivity() as BusinessAccountActivity).routerInstance
    }
    private val manager: BusinessAccountManager by lazy {
        (requireActivity() as BusinessAccountActivity).manager
    }
    val user: BusinessAccount.User by lazy {
        // If the argument is missing, getSerializable yields null and this non-null cast throws.
        requireArguments().getSerializable("KEY_USER") as BusinessAccount.User
    }

    // An empty value counts as valid.
    fun isPositiveAmount(value: String): Boolean =
        value.runCatching {
            this.isEmpty() || this.toDouble() > 0
        }.getOrElse { false }

    private lateinit var viewModel: BusinessAccountUserEditViewModel

    /**
     * Keyed by view id. Only views that were found are stored, so a missing id is searched again
     * on every call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    // Looks the view up in the fragment's view and keeps it until the view is destroyed.
    fun getCachedView(@IdRes id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            // Before onCreateView returns, and after the view is destroyed, this.view is null, so
            // the method returns null and caches nothing.
            view = this.view?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
                return view
            }
            return null
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The factory receives the user parsed again from the arguments, plus a ToastManager bound
        // to the current context.
        viewModel = createViewModel(
            this,
            BusinessAccountUserEditViewModel::class.java,
            BusinessAccountUserEditViewModel.Factory(
                user = requireArguments().getSerializable("KEY_USER") as BusinessAccount.User,
                manager = manager,
                router = router,
                toastManager = ToastManager(requireContext())
            ),
        )

        // The observer is tied to the fragment, not the view, so it runs once per created view and
        // rebinds the streams to that view's lifecycle. The null emitted when a view is destroyed
        // is skipped.
        viewLifecycleOwnerLiveData.observe(this) { viewLifecycleOwner ->
            viewLifecycleOwner ?: return@observe

            with(viewModel) {
                observe(loading, viewLifecycleOwner) { isLoading ->
                    getCachedView(R.id.saveBtn).let { it as TankerSpinnerButton }
                        .loading = isLoading
                    // This view is shown exactly while loading is true and hidden otherwise.
                    getCachedView(R.id.blockTouchView)
                        .let { it as FrameLayout }
                        .setVisible(isLoading)
                }
                observe(limitType, viewLifecycleOwner) { limitType ->
                    getCachedView(R.id.monthLimitHint).let { it as TextView }
                        .setText(LimitTypeHints.monthHint(limitType))
                    getCachedView(R.id.dayLimitHint).let { it as TextView }
                        .setText(LimitTypeHints.dayHint(limitType))
                    getCachedView(R.id.limitTypeView)
                        .let { it as ListItemComponent }
                        .setTitle(
                            when (limitType) {
                                BusinessAccount.LimitType.Sum -> "Ограничение по сумме"
                                BusinessAccount.LimitType.Litre -> "Ограничение по литрам"
                            }
                        )
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.tanker_fragment_business_account_user_edit, container, false)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_business_account, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == R.id.remove) {
            // Delete runs only from the dialog's positive button. The item counts as handled as
            // soon as the dialog is shown, whatever the user then picks.
            AlertDialog.Builder(requireContext())
                .setMessage("Вы действительно хотитет удалить аккаунт?")
                .setPositiveButton(android.R.string.yes) { _, _ ->
                    viewModel.onDeleteClick()
                }
                .setNegativeButton(android.R.string.no) { dialogInterface, _ ->
                    dialogInterface.cancel()
                }
                .show()
            true
        } else {
            super.onOptionsItemSelected(item)
        }


    override fun onResume() {
        super.onResume()
        // The title is reapplied on every resume, and only when the host is an AppCompatActivity.
        activity?.let { it as? AppCompatActivity }?.let { activity ->
            activity.setTitle("Участник")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ListItemComponent>(R.id.phoneComponent).setTitle(user.id)
        view.findViewById<EditText>(R.id.nameEt).run {
            setText(
                user.name,
                TextView.BufferType.EDITABLE
            )
        }
        // A null limit leaves its field empty, which the save check later reads as no limit.
        user.dayLimit?.decimalFormat(null)?.let {
            view.findViewById<EditText>(R.id.perDayEt)
                .setText(
                    it,
                    TextView.BufferType.EDITABLE
                )
        }
        user.monthLimit?.decimalFormat(null)?.let {
            view.findViewById<EditText>(R.id.perMonthEt)
                .setText(
                    it,
                    TextView.BufferType.EDITABLE
                )
        }

        view.findViewById<TankerSpinnerButton>(R.id.saveBtn).onClick {
            // Save proceeds only if the name is not blank and both limit fields are empty or
            // positive. Otherwise the click does nothing and shows no message.
            view.findViewById<EditText>(R.id.nameEt).text
                .takeIf { it.isNotBlank() && isPositiveAmount(view.findViewById<EditText>(R.id.perDayEt).text.toString()) && isPositiveAmount(view.findViewById<EditText>(R.id.perMonthEt).text.toString())  }
                ?.let {
                    val name = view.findViewById<EditText>(R.id.nameEt).text.toString()
                    val dayLimit =
                        view.findViewById<EditText>(R.id.perDayEt).text.toString().runCatching { this.toDouble() }.getOrNull()
                    val monthLimit =
                        view.findViewById<EditText>(R.id.perMonthEt).text.toString().runCatching { this.toDouble() }.getOrNull()
                    viewModel.onSaveClick(
                        name,
                        dayLimit,
                        monthLimit
                    )
                }
        }
        // These listeners are added after the fields are filled, so prefilling does not enable
        // saving. Any later edit does enable it.
        view.findViewById<EditText>(R.id.nameEt).afterTextChanged {
            view.findViewById<TankerSpinnerButton>(R.id.saveBtn).setEnabled(true)
        }
        view.findViewById<EditText>(R.id.perMonthEt).afterTextChanged {
            view.findViewById<TankerSpinnerButton>(R.id.saveBtn).setEnabled(true)
        }
        view.findViewById<EditText>(R.id.perDayEt).afterTextChanged {
            view.findViewById<TankerSpinnerButton>(R.id.saveBtn).setEnabled(true)
        }
        // The button starts disabled, so an untouched form cannot be saved.
        view.findViewById<TankerSpinnerButton>(R.id.saveBtn).setEnabled(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A recreated view must not reuse views cached from the old hierarchy, so the cache is
        // emptied here.
        viewCache.clear()
    }
}
