/*
 * Shows service information as tabbed pages in a pager, with buttons to save and send logs or
 * delete them, as the content of a modal. When the view is attached, it registers with the
 * presenter, collects the item list from it and displays that list. When it is detached, it
 * unregisters. A click swaps the save button for a progress bar through setLoading and hands the
 * action to the presenter. The presenter reports back through onLogsFileCreated or
 * onLogsCreationError. The progress bar is cleared on an error, right after a delete, or whenever
 * the window regains focus.
 */
package com.yandex.plus.home.webview.serviceinfo

import adapters.ItemAdapter
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import binding.ViewBindingDelegate
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import insets.applyInsets
import java.io.File
import modal.ModalContent
import ru.yandex.mobile.gasstations.R
import serviceinfo.PlusServiceInfoItemModel as ServiceInfoItem
import serviceinfo.ServiceInfoUi as ServiceInfoView
import sharing.shareFile
import clicks.setClickListener as doOnClick
import viewutils.inflateLayout

@Suppress("TooManyFunctions")
internal class PlusServiceInfoView(
    context: Context,
    private val presenter: PlusServiceInfoPresenter
) : LinearLayout(context), ModalContent, ServiceInfoView {

    /**
     * Backs the pager: its pendingJobs list holds the items replaced in showServiceInfo, and its
     * getPageTitle supplies the tab labels.
     */
    private val adapter = ItemAdapter()
    private val rootView = this
    /**
     * Each binding finds its view by id in the inflated layout; a view of the wrong type is
     * rethrown as a RuntimeException that names the property.
     */
    private val tabs: TabLayout by ViewBindingDelegate { property ->
        try {
            findViewById<View>(R.id.plus_sdk_tab_layout_service) as TabLayout
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    private val viewPager: ViewPager2 by ViewBindingDelegate { property ->
        try {
            findViewById<View>(R.id.plus_sdk_view_pager_service) as ViewPager2
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    private val saveAndSendLogs: TextView by ViewBindingDelegate { property ->
        try {
            findViewById<View>(R.id.plus_sdk_text_save_and_send_logs) as TextView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    private val progressBar: ProgressBar by ViewBindingDelegate { property ->
        try {
            findViewById<View>(R.id.plus_sdk_progress_service) as ProgressBar
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }
    private val deleteLogs: TextView by ViewBindingDelegate { property ->
        try {
            findViewById<View>(R.id.plus_sdk_text_delete_logs) as TextView
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    init {
        // Must run first, because every binding used below looks up its view in this layout.
        inflateLayout(R.layout.plus_sdk_service_information_layout)
        viewPager.adapter = adapter
        // Tab labels are read from the adapter by position, so the mediator is attached only after
        // the adapter is set.
        TabLayoutMediator(tabs, viewPager, getTabConfigurationStrategy()).attach()
        applyInsets {
            applyTopInset()
            applyBottomInset()
        }
        // The pager's inner RecyclerView must not take part in nested scrolling
        viewPager.children.filterIsInstance<RecyclerView>().first().isNestedScrollingEnabled = false
        saveAndSendLogs.doOnClick { onSaveAndSendLogsClick() }
        deleteLogs.doOnClick { onDeleteLogsClick() }
    }

    private fun getTabConfigurationStrategy() = TabLayoutMediator.TabConfigurationStrategy { tab, pos ->
        tab.text = adapter.getPageTitle(pos)
    }

    /**
     * The view itself serves as the modal's content.
     */
    override fun getView(): View {
        return rootView
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onHide() = Unit

    override fun onShow() = Unit

    /**
     * Replaces the pending list wholesale: the old items are reported removed, then, with 3 new
     * items, positions 0 to 2 are reported inserted.
     */
    override fun showServiceInfo(serviceData: List<ServiceInfoItem>) {
        // Read before clear() so the removal notice covers exactly the dropped items; with 5 old
        // items, 0 to 4 are reported removed.
        val oldSize = adapter.pendingJobs.size
        adapter.pendingJobs.apply {
            clear()
            addAll(serviceData)
        }
        adapter.notifyItemRangeRemoved(0, oldSize)
        adapter.notifyItemRangeInserted(0, serviceData.size)
    }

    override fun onLogsFileCreated(file: File) {
        // Any throwable from sharing becomes a toast rather than propagating, and onError also
        // hides the progress bar.
        runCatching {
            shareFile(context, file)
        }.onFailure {
            onError(context.getString(R.string.plus_sdk_service_info_send_logs_error_notification))
        }
    }

    override fun onLogsCreationError() {
        onError(context.getString(R.string.plus_sdk_service_info_save_logs_error_notification))
    }

    private fun onSaveAndSendLogsClick() {
        // The progress bar stays up until the presenter answers through onLogsFileCreated or
        // onLogsCreationError, or until the window regains focus.
        setLoading(true)
        presenter.onSaveAndSendLogsClick()
    }

    private fun onDeleteLogsClick() {
        // Both toggles run synchronously around the presenter call, so the progress bar is hidden
        // as soon as presenter.onDeleteLogsClick returns.
        setLoading(true)
        presenter.onDeleteLogsClick()
        setLoading(false)
    }

    private fun onError(message: String) {
        setLoading(false)
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * INVISIBLE keeps the button's space in the layout while the bar shows; GONE removes the bar's
     * space when loading ends.
     */
    fun setLoading(loading: Boolean) {
        saveAndSendLogs.visibility = if (loading) INVISIBLE else VISIBLE
        progressBar.visibility = if (loading) VISIBLE else GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Must precede the lines below, which read presenter.view back and cast it to
        // ServiceInfoView; that cast throws ClassCastException for any other type.
        presenter.attachView(this)
        val serviceData = presenter.collectServiceInfo()
        (presenter.view as ServiceInfoView).showServiceInfo(serviceData)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with attachView in onAttachedToWindow.
        presenter.detachView()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Regaining focus clears loading in every case, including a save and send that is still
        // pending.
        if (hasWindowFocus) {
            setLoading(false)
        }
    }
}
