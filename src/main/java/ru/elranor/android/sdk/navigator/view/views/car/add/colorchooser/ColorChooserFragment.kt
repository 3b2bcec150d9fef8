/*
 * Shows one list row per CarColor and, when a row is tapped, passes that color back through the
 * car creator router and closes the screen. The router comes lazily from the host activity, which
 * must implement BaseRouterProvider and return a CarCreatorRouter. Views are looked up once by id
 * and kept in viewCache until onDestroyView clears it.
 */
package ru.elranor.android.sdk.navigator.view.views.car.add.colorchooser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import colorlist.ColorAdapter
import listitems.ColorItem
import recycler.AddressListAdapter
import ru.elranor.android.sdk.navigator.view.views.car.add.CarCreatorRouter
import ru.elranor.navigation.BaseRouterProvider
import ru.yandex.mobile.gasstations.R

class ColorChooserFragment : Fragment(), ColorAdapter.Listener {

    /**
     * If the host activity is not a BaseRouterProvider, or its router is not a CarCreatorRouter,
     * the first access throws ClassCastException.
     */
    private val router by lazy { (activity as BaseRouterProvider).getRouter() as CarCreatorRouter }

    /**
     * Holds views of the current view hierarchy only; without the clear in onDestroyView, a
     * recreated view would get back references to views that are already detached.
     */
    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.tanker_view_car_color_chooser, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (view.getCachedView(R.id.tankerToolbarTitleTv) as TextView).setText(R.string.tanker_car_info_search_result_card_color_caption)
        (view.getCachedView(R.id.tankerToolbar) as Toolbar).setNavigationOnClickListener {
            router.back()
        }

        (view.getCachedView(R.id.recyclerView) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = AddressListAdapter(

                mapOf(
                    // view type of the color rows
                    5 to ColorAdapter.ViewHolderFactory(
                        layoutInflater = LayoutInflater.from(this@ColorChooserFragment.context),
                        listener = this@ColorChooserFragment,
                    ),
                )
            ).apply {
                // Adds one ColorItem per enum constant, in declaration order.
                setItems(
                    CarColor.values().map { color ->
                        ColorItem(
                            color = color,
                        )
                    },
                )
            }
            // Tells RecyclerView that item changes do not change its own size, so it can skip a
            // full relayout.
            setHasFixedSize(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onColorSelected(color: CarColor) {
        // The chosen CarColor itself is sent under this key before the screen is popped.
        router.sendResult("KEY_COLOR_CHOSEN_RESULT", color)
        router.back()
    }

    /**
     * The first call for an id runs findViewById on the receiver. Later calls return the cached
     * view whichever view they are called on, until the cache is cleared.
     */
    private fun View.getCachedView(id: Int) = viewCache.getOrPut(id) {
        this.findViewById(id)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
