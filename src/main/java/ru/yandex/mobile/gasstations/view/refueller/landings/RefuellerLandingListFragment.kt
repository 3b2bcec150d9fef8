/*
 * Shows a scrollable list of landing entries that are passed in through the fragment arguments.
 * onCreateView builds a RecyclerView in code and attaches the lazily created adapter.
 * onViewCreated then reads the "KEY_LANDINGS" list, wraps each entry in LandingItem and hands the
 * items to that adapter. Tapping an entry reports an analytics event and, in some cases, asks the
 * host activity's router to open the landing's URL.
 */
package ru.yandex.mobile.gasstations.view.refueller.landings

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import recycler.AddressListAdapter
import ru.elranor.android.sdk.navigator.analytics.Analytics
import items.LandingItem
import routing.getUserEvent
import ru.elranor.android.sdk.navigator.models.data.Refueller
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.RefuellerLandingViewHolder
import ru.elranor.recycler.DividerItemDecoration
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.refueller.RefuellerActivity
import contextutils.getDrawable as getDrawableCompat

class RefuellerLandingListFragment : Fragment() {

    /**
     * Requires the host activity to be RefuellerActivity, otherwise the cast throws. Being lazy,
     * it is first resolved on the first click.
     */
    private val router by lazy { (activity as RefuellerActivity).router }

    private val logger by lazy { Analytics }

    private val recyclerAdapter by lazy {
        AddressListAdapter(
            // view holder factories keyed by view type
            mapOf(
                16 to RefuellerLandingViewHolder.RefuellerLandingFactory(layoutInflater) { landing ->
                    logger.reportEvent(landing.getUserEvent())
                    // A URL is opened only when it is non-null and the landing type is Landing.
                    // Any other entry only logs its event.
                    landing.url?.takeIf { landing.typeId == Refueller.Landing.Type.Landing }
                        ?.let {
                            router.openUrl(landing.title, it, null)
                        }
                }
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The list is built in code rather than inflated, so the inflater and container arguments
        // are unused.
        return RecyclerView(requireContext(), null).apply {
            isClickable = true
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutManager = LinearLayoutManager(requireContext())
            clipToPadding = false
            adapter = recyclerAdapter
            addItemDecoration(
                DividerItemDecoration(
                    getDrawableCompat(
                        context,
                        R.drawable.tanker_divider_refueller
                    )
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // The title is reapplied on every resume, so it is restored after returning from another
        // screen. It is null when "KEY_TITLE" is absent.
        activity?.title = requireArguments().getString("KEY_TITLE")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter already exists here because onCreateView created it.
        recyclerAdapter.setItems(
            getLandings(requireArguments()).map(::LandingItem)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        @Suppress("UNCHECKED_CAST")
        fun getLandings(bundle: Bundle): ArrayList<Refueller.Landing> {
            // From API 33 the typed overload is used. Older versions use the deprecated untyped
            // call with a safe cast.
            return (if (Build.VERSION.SDK_INT >= 33) {
                bundle.getSerializable("KEY_LANDINGS", ArrayList::class.java)
            } else {
                // A missing key or a non-list value gives null, so the !! throws. The outer cast
                // is unchecked, so element types are not verified here.
                @Suppress("DEPRECATION")
                bundle.getSerializable("KEY_LANDINGS") as? ArrayList<*>?
            })!! as ArrayList<Refueller.Landing>
        }
    }
}
