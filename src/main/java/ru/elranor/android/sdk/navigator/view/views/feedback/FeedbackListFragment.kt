/*
 * Shows a station's recent feedback as a paged list inside a bottom dialog. The station is read
 * from the arguments bundle and handed to FeedbackListViewModel through its Factory. Whenever a
 * view lifecycle exists, the view model's feedbacks LiveData is fed into the adapter. The toolbar
 * title depends on whether the station is a car wash, and back dismisses the dialog. A
 * PaginationScrollListener reads the public viewModel to request further pages.
 */
package ru.elranor.android.sdk.navigator.view.views.feedback

import recycler.AddressListAdapter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import common.LoadingViewHolder
import dialogs.BaseBottomDialogFragment as BaseDialogFragment
import listeners.DialogDismissListener
import livedata.observeValues
import resources.ColorResolver
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.data.Station
import ru.elranor.recycler.DividerItemDecoration
import ru.elranor.ui.TankerToolbar
import ru.yandex.mobile.gasstations.R
import viewholders.ErrorViewHolder
import viewholders.TaskExecutor
import viewmodels.getViewModel

internal class FeedbackListFragment: BaseDialogFragment() {

    companion object {
        const val KEY_STATION = "KEY_STATION"

        /**
         * requireArguments throws if no bundle was set. The !! throws if KEY_STATION is missing or
         * not a Station, so the fragment must be created with arguments as FeedbackActivity does.
         */
        fun Fragment.getStationArgument(): Station {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.requireArguments().getSerializable(KEY_STATION, Station::class.java)
            } else {
                @Suppress("DEPRECATION") (this.requireArguments()
                    .getSerializable(KEY_STATION) as? Station)
            }!!
        }
    }

    /**
     * Assigned in onCreate, before any view or scroll listener exists. It stays public because
     * PaginationScrollListener reads page, hasNext and loading from it directly.
     */
    lateinit var viewModel: FeedbackListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = getViewModel(
            this,
            FeedbackListViewModel::class.java,
            FeedbackListViewModel.Factory(
                station = station
            )
        ) as FeedbackListViewModel

        // A view lifecycle owner exists only between onCreateView and onDestroyView. Observing
        // viewLifecycleOwnerLiveData therefore ties the feedbacks subscription to each new view in
        // turn. The null that is emitted when a view is destroyed is skipped.
        viewLifecycleOwnerLiveData.observe(this) { viewLifecycleOwner ->
            viewLifecycleOwner?.let {
                viewModel.feedbacks.observeValues(viewLifecycleOwner) { list ->
                    recyclerAdapter.setItems(list)
                }
            }
        }
    }

    private val station by lazy { getStationArgument() }
    /**
     * Maps integer view types to their holder builders. The error builder's callback retries by
     * loading page 0 again. The adapter is built lazily, on first use in onViewCreated or at the
     * first feedbacks emission.
     */
    private val recyclerAdapter by lazy {
        AddressListAdapter(
            mapOf(
                26 to TaskExecutor.Builder(layoutInflater),
                27 to LoadingViewHolder.LoadingBuilder(layoutInflater),
                6 to ErrorViewHolder.ErrorBuilder(layoutInflater) {
                    viewModel.loadPage(0)
                }
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.setOnDismissListener(DialogDismissListener(this))

        // objectType is compared with the raw value of ObjectType.CarWash. Every other type gets
        // the generic feedback title.
        val pageTitle = if (station.objectType == ObjectType.CarWash.rawValue) {
            R.string.tanker_recent_washes
        } else {
            R.string.tanker_last_feedback
        }
        requireView().findViewById<TankerToolbar>(R.id.tankerToolbar).apply {
            title = getString(pageTitle)
            onBackClick = {
                dialog?.dismiss()
            }
        }

        with(requireView().findViewById<RecyclerView>(R.id.feedbackRv)) {
            // Disables change animations, since each load replaces the whole item list.
            itemAnimator = null
            adapter = recyclerAdapter

            addItemDecoration(
                DividerItemDecoration(
                    ColorResolver.getDrawable(context, R.drawable.tanker_divider_vertical_16),
                    DividerItemDecoration.Mode.Middle,
                    10,
                )
            )
        }

        // The listener is given this fragment so that it can read viewModel state on every scroll.
        requireView().findViewById<RecyclerView>(R.id.feedbackRv).apply {
            addOnScrollListener(PaginationScrollListener(this, this@FeedbackListFragment))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.tanker_dialog_feedback_list, container, false)
    }
}
