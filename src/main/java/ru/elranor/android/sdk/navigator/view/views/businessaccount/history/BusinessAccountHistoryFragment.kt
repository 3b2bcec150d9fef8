/*
 * Shows the business-account users in a RecyclerView and sends their clicks to the view model and
 * router. onCreate builds the view model from the hosting BusinessAccountActivity's router and
 * manager, then subscribes to users and loading once for each view lifecycle, so updates only
 * arrive while a view exists. onViewCreated attaches the shared adapter and the all-view click,
 * and onDestroyView detaches the adapter. The adapter is lazy and binds viewModel method
 * references, so it must not be read before onCreate assigns viewModel.
 */
package ru.elranor.android.sdk.navigator.view.views.businessaccount.history

import recycler.AddressListAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import clicks.onClick as setClickListener
import drawables.getDrawableCompat
import kotlinx.android.synthetic.main.tanker_fragment_business_account_history.*
import livedata.subscribe as observeValue
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.ListItemViewHolder
import ru.elranor.android.sdk.navigator.view.views.businessaccount.BusinessAccountActivity
import ru.elranor.recycler.DividerItemDecoration
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R
import viewholders.ErrorViewHolder
import viewmodels.createViewModel

internal class BusinessAccountHistoryFragment : Fragment() {

    /**
     * The host activity must be a BusinessAccountActivity, or the cast throws on first use.
     */
    private val router by lazy {
        (requireActivity() as BusinessAccountActivity).routerInstance
    }
    private val manager by lazy {
        (requireActivity() as BusinessAccountActivity).manager
    }
    private lateinit var viewModel: BusinessAccountHistoryViewModel

    // Holder factories keyed by view type: 18 is a list item, 19 is the retry row
    private val recyclerAdapter by lazy {
        AddressListAdapter(
            mapOf(
                18 to ListItemViewHolder.Factory(
                    layoutInflater,
                    viewModel::onItemClick
                ),
                19 to ErrorViewHolder.ErrorBuilder(
                    layoutInflater,
                    viewModel::onRetryClick
                )
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel(
            this,
            BusinessAccountHistoryViewModel::class.java,
            BusinessAccountHistoryViewModel.ViewModelFactory(
                router, manager, ContextProvider(requireContext().applicationContext)
            )
        )

        // The owner turns null when the view is destroyed, and each recreated view registers its
        // own observers, so the synthetic views touched below always belong to the current view.
        viewLifecycleOwnerLiveData.observe(this) { lifecycleOwner ->
            if (lifecycleOwner != null) {
                // The whole list is replaced on every emission.
                viewModel.users.observeValue(lifecycleOwner) { users ->
                    recyclerAdapter.setItems(users)
                }
                viewModel.loading.observeValue(lifecycleOwner) {
                    tankerLoadingView.setVisible(it)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.setTitle(getString(R.string.tanker_history_orders))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.tanker_fragment_business_account_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        allView.setClickListener {
            // Passes null instead of a user id, unlike row clicks, which always select a concrete
            // id.
            viewModel.router.selectUser(null)
        }

        recyclerView.apply {
            setHasFixedSize(true)
            adapter = recyclerAdapter
            // With no animator, swapping the list in setItems shows no change animations.
            itemAnimator = null
            addItemDecoration(
                DividerItemDecoration(
                    getDrawableCompat(requireContext(), R.drawable.divider_business_account_user),
                    DividerItemDecoration.Mode.AllItems
                )
            )
        }
    }

    override fun onDestroyView() {
        // The adapter is a fragment field that outlives the view, so it is detached before the
        // view is torn down to keep the old RecyclerView from holding it.
        recyclerView.adapter = null
        super.onDestroyView()
    }
}
