/*
 * Shows a dialog that lists installed email clients in a four-column grid, and tapping one opens
 * that app. `onCreate` gets the shared view model and starts loading the clients in the
 * background. `onViewCreated` attaches the adapter and observes `items`, so results that arrive
 * later fill the grid. Dismissing the dialog or cancelling it also finishes the host activity,
 * which means the dialog is the activity's only purpose.
 */
package com.yandex.passport.internal.ui.domik.openwith

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yandex.passport.R
import com.yandex.passport.internal.ViewModelHelper
import com.yandex.passport.internal.di.ComponentProvider
import com.yandex.passport.internal.ui.base.BaseDialogFragment
import com.yandex.passport.internal.ui.domik.DomikViewModelFactory
import com.yandex.passport.legacy.lx.Task

import intents.launchIntent

internal class OpenWithFragmentDialog : BaseDialogFragment() {

    private lateinit var viewModel: OpenWithViewModel
    private lateinit var recycler: RecyclerView
    /**
     * The click handler opens the tapped item's app through that package's launch intent, then
     * dismisses the dialog. The dismissal goes through `onDismiss`, which also finishes the
     * activity.
     */
    private val adapter = OpenWithAdapter {
        requireActivity().launchIntent(requireContext().packageManager.getLaunchIntentForPackage(it.packageName))
        dismissDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val component = ComponentProvider.getPassportProcessGlobalComponent()
        viewModel = ViewModelHelper.obtainViewModel(this, DomikViewModelFactory(component, 2))

        // Loading starts in `onCreate`, before the view exists. Because the grid observes `items`
        // later, results that arrive earlier are still shown.
        val loadEmailClientsInteraction = viewModel.loadEmailClientsInteraction
        loadEmailClientsInteraction.perform(Task.executeAsync { loadEmailClientsInteraction.loadEmailClients() })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The `?.` skips `finish` when the fragment is no longer attached to an activity.
        activity?.finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.passport_dialog_open_with, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recycler = view.findViewById(R.id.recycler)
        recycler.layoutManager = GridLayoutManager(requireContext(), 4)
        recycler.adapter = adapter

        viewModel.items.observe(viewLifecycleOwner) { adapter.setItems(it) }
    }

    override fun onCancel(dialog: DialogInterface) {
        // Back presses and taps outside the dialog finish the activity here, in the same way as a
        // dismissal.
        activity?.finish()
    }

    companion object {
        /**
         * The `!!` relies on a named top-level class always having a canonical name. This tag is
         * used to find or add the dialog.
         */
        val FRAGMENT_TAG: String = OpenWithFragmentDialog::class.java.canonicalName!!
    }
}
