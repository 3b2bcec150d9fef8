/*
 * Shows a screen with a title, a subtitle and three tappable controls for a deferred tips push,
 * and forwards each tap to the view model. FragmentInjector.inject runs before super.onCreate.
 * onCreate sets up rendering by watching for a view lifecycle owner and collecting the tips flow
 * in its scope. All view lookups go through a cache that onDestroyView empties.
 */
package ru.yandex.mobile.gasstations.view.main.tips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import injection.FragmentInjector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ru.yandex.mobile.gasstations.R
import clicks.throttleFirstClick as onSafeClick
import helpers.statusBarHeight

class DeferredTipsPushFragment : Fragment() {

    lateinit var viewModel: DeferredTipsPushViewModel

    /**
     * Maps view ids to views so repeated lookups skip findViewById; the entries belong to one view
     * hierarchy, so they must not outlive it.
     */
    private val viewCache = hashMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        FragmentInjector.inject(this)
        super.onCreate(savedInstanceState)

        // Starts rendering the tips once a view lifecycle owner is available.
        viewLifecycleOwnerLiveData.observe(this) { viewLifecycleOwner ->
            if (viewLifecycleOwner != null) {
                // The coroutine runs in the view lifecycle scope, so collection stops when that
                // view is destroyed and starts again with the next view owner.
                viewLifecycleOwner.lifecycleScope.launch {
                    viewModel.tips.collectLatest { deferredTips ->
                        findViewCached<TextView>(R.id.titleTv).text = deferredTips.title
                        findViewCached<TextView>(R.id.subtitleTv).text = deferredTips.subtitle
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_deferred_push_tips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Top padding equal to the status bar height keeps the content below the status bar.
        view.setPadding(0, view.context.resources.statusBarHeight, 0, 0)
        findViewCached<Button>(R.id.leaveTipsBtn).onSafeClick {
            viewModel.onLeaveTipsClick()
        }
        findViewCached<Button>(R.id.refueledSelfBtn).onSafeClick {
            viewModel.onRefueledSelfClick()
        }
        findViewCached<ImageView>(R.id.closeIv).onSafeClick {
            viewModel.onCloseClick()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, a recreated view would be served views from the old, destroyed hierarchy.
        viewCache.clear()
    }

    private fun <T : View> findViewCached(@IdRes resId: Int): T {
        @Suppress("UNCHECKED_CAST")
        return viewCache.getOrPut(resId) {
            // Throws if there is no view yet or the id is missing from the layout; getOrPut stores
            // the result, so later calls with the same id return the same instance.
            view?.findViewById<T>(resId)!!
        } as T
    }

    companion object
}
