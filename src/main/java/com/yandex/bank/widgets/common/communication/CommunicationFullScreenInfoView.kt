/*
 * Shows a title, an HTML subtitle with tappable links and a list of info items rendered through a
 * delegate-based adapter. The first init block inflates and binds the layout, and the second sets
 * padding, vertical orientation, link handling and a layout manager whose F() override reads the
 * scrollable flag. setState pushes one state object into every view and then stores that flag.
 */
package com.yandex.bank.widgets.common.communication

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.play.core.assetpacks.v0
import com.yandex.bank.core.utils.ext.fromHtml
import com.yandex.bank.core.utils.ext.view.bindText
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import databinding.CommunicationFullScreenInfoBinding
import delegates.DelegatesAdapter
import feed.Banner
import feed.FeedDelegates
import items.CommunicationInfoItem
import ru.yandex.mobile.gasstations.R
import units.BitmapUtils

public class CommunicationFullScreenInfoView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs, 0) {

    private val binding: CommunicationFullScreenInfoBinding

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so binding must be
     * assigned here, before the second init block uses it.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.bank_sdk_communication_full_screen_info_view, this)
        binding = CommunicationFullScreenInfoBinding.bind(this)
    }

    private val adapter = DelegatesAdapter<Banner>(
        AsyncDifferConfig.Builder(FeedDelegates).build(),
        communicationInfoAdapterDelegate()
    )

    /**
     * Stays true until the first setState call, so the list is scrollable by default.
     */
    private var scrollable: Boolean = true

    init {
        val horizontalSpace = v0.w(context, R.dimen.bank_sdk_screen_horizontal_space)
        setPadding(horizontalSpace, 0, horizontalSpace, 0)
        orientation = VERTICAL
        binding.subtitle.movementMethod = LinkMovementMethod.getInstance()
        binding.infoList.adapter = adapter
        // With no item animator, changes made by setItems appear at once instead of animating.
        binding.infoList.itemAnimator = null
        binding.infoList.layoutManager = object : LinearLayoutManager(context) {
            // Scrolling is only allowed while the current state is scrollable
            override fun F(): Boolean {
                return if (scrollable) super.F()
                else false
            }
        }
    }

    public fun setState(state: CommunicationFullScreenInfoState) {
        with(binding) {
            // A null list and an empty list both hide the RecyclerView.
            infoList.isVisible = !state.infoList.isNullOrEmpty()
            title.isVisible = state.title != null
            state.title?.let {
                title.bindText(it)
            }
            subtitle.isVisible = state.subtitle != null
            // toString drops any spans, so the subtitle's formatting and links come only from its
            // HTML markup. Link taps reach onLinkClickListener and depend on the
            // LinkMovementMethod set in init.
            subtitle.text = state.subtitle?.toCharSequence(context)?.toString()?.fromHtml(state.onLinkClickListener)
        }
        adapter.setItems(state.infoList)
        with(binding) {
            // Only the top padding comes from state, converted from dp to pixels. The other three
            // sides are reset to zero on every call.
            title.setPadding(0, BitmapUtils.dpToPx(state.titlePaddingTopDp), 0, 0)
            title.updateLayoutParams<LinearLayout.LayoutParams> { gravity = state.titleLayoutGravity }
            subtitle.updateLayoutParams<LinearLayout.LayoutParams> { gravity = state.subtitleGravity }
        }
        // The layout manager's override reads this the next time it is called, so a non-scrollable
        // state stops list scrolling from then on.
        scrollable = state.isScrollable
    }

    public data class CommunicationFullScreenInfoState(
        val title: Text?,
        val subtitle: Text?,
        val infoList: List<CommunicationInfoItem>?,
        val onLinkClickListener: (String) -> Unit,
        val titleLayoutGravity: Int,
        val subtitleGravity: Int,
        val titlePaddingTopDp: Int,
        val isScrollable: Boolean
    ) {
        /**
         * Lists every property under the shorter name State.
         */
        override fun toString(): String =
            "State(title=$title, subtitle=$subtitle, infoList=$infoList, onLinkClickListener=$onLinkClickListener, " +
                "titleLayoutGravity=$titleLayoutGravity, subtitleGravity=$subtitleGravity, " +
                "titlePaddingTopDp=$titlePaddingTopDp, isScrollable=$isScrollable)"
    }
}
