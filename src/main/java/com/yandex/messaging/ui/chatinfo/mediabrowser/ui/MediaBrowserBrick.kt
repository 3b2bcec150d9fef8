/*
 * Hosts the media browser's tabs under a shared header. Construction builds one equal-width title
 * per tab and wires up the search field. The first attach picks the starting tab, and each later
 * pick goes through select. select marks the title, tells the view model the tab's ordinal, shows
 * or hides the search row, and swaps the tab's brick into the content slot.
 */
package com.yandex.messaging.ui.chatinfo.mediabrowser.ui

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.yandex.bricks.Brick
import com.yandex.bricks.BrickSlot2
import com.yandex.dsl.views.onClick
import kotlinx.coroutines.launch
import mediabrowserviewmodel.MediaBrowserTabViewModel
import mediabrowserviews.MediaBrowserBrickBinding

/**
 * The media browser: a row of [tabs], the search field of the tabs that search, and the selected
 * tab's list. It opens on the tab that its screen's arguments name ([KEY_SOURCE_TAB]), else the first.
 */
internal class MediaBrowserBrick(
    activity: Activity,
    private val viewModel: MediaBrowserTabViewModel,
    private val tabs: Map<MediaBrowserTab, Brick>,
) : Brick() {

    private val binding = MediaBrowserBrickBinding(activity)
    private val slot = BrickSlot2(binding.content)
    private val tabViews = tabs.keys.associateWith { tab ->
        TextView(activity).apply {
            setText(tab.title)
            // Zero width with weight 1 splits the row evenly between the titles.
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            onClick { select(tab) }
            binding.tabs.addView(this)
        }
    }
    /**
     * Keeps a reattach from resetting the tab the user picked.
     */
    private var opened = false

    /** The search query that the tabs share. */
    val queryState: MediaBrowserTabViewModel get() = viewModel

    init {
        val textHandler = SetUpViewsTextHandler(binding, this)
        binding.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) = textHandler(binding.inputField, s)
        })
        // The clear button starts hidden.
        binding.clearButton.isVisible = false
        binding.clearButton.onClick { brickScope.launch { clearInputText(binding) } }
    }

    override fun getView() = binding.root

    override fun onBrickAttach() {
        if (opened) return
        opened = true
        // findFragment throws when the root isn't inside a fragment; runCatching turns that, like
        // missing arguments, into null.
        val source = runCatching { FragmentManager.findFragment<Fragment>(binding.root).arguments?.getString(KEY_SOURCE_TAB) }.getOrNull()
        // The tab is matched by enum name, so "Links" opens the links tab. Anything else opens the
        // first key, which throws if tabs is empty.
        select(tabs.keys.firstOrNull { it.name == source } ?: tabs.keys.first())
    }

    private fun select(tab: MediaBrowserTab) {
        viewModel.tabSelectedFlow.value = tab.ordinal
        tabViews.forEach { (each, view) -> view.isSelected = each == tab }
        // Only tabs with searchEnabled show the search row.
        binding.searchRow.isVisible = tab.searchEnabled
        slot.show(tabs.getValue(tab))
    }

    companion object {
        const val KEY_SOURCE_TAB = "Messaging.Arguments.SourceTab"
    }
}
