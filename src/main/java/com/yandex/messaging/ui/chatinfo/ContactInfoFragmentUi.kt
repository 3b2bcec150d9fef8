/*
 * Builds the contact info screen as a vertical stack: a toolbar on top and an inflated content
 * layout below it. The constructor inflates the content layout, finds each info and action view by
 * id into a field, and sets up the gaps list and the employee slot. layout() later adds the
 * toolbar's root view first, sets the toolbar title, and then adds the content below it so it
 * fills the parent. layout() reads contents, so it relies on the init block having assigned it
 * first.
 */
package com.yandex.messaging.ui.chatinfo

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.yandex.bricks.BrickSlotView
import com.yandex.bricks.BrickSlotWrapper
import com.yandex.dsl.views.LayoutUi
import com.yandex.dsl.views.ViewBindings
import com.yandex.dsl.views.layouts.VerticalLayout
import com.yandex.messaging.internal.avatar.AvatarImageView
import com.yandex.messaging.ui.toolbar.ToolbarWithTitleUi

import contexts.ContextHelper

import metrics.Dimens as Dimensions

import screen.ScreenUi
import viewdsl.IncludeTarget
import viewdsl.LayoutScope

import ru.yandex.mobile.gasstations.R

import usergaps.UserGapsAdapter
import usergaps.UserGapsSpacing

class ContactInfoFragmentUi(
    activity: Activity,
    toolbarUi: ToolbarWithTitleUi
) : LayoutUi(activity), ScreenUi {

    /**
     * Root of the inflated content layout, and every view lookup below searches inside it.
     */
    val contents: LinearLayout

    val toolbarUi: ToolbarWithTitleUi

    val toolbar: Toolbar

    val notificationsSwitch: SwitchCompat

    val contactAvatar: AvatarImageView

    val findInHistory: TextView

    val contactName: TextView

    val onlineStatus: TextView

    val gapsList: RecyclerView

    val commonFiles: TextView

    val writeMessage: TextView

    val audioCall: TextView

    val videoCall: TextView

    val editContact: TextView

    val mediaBrowser: TextView

    val shareContact: TextView

    val starsList: TextView

    val report: TextView

    val blockContact: TextView

    val employeeContainer: BrickSlotWrapper

    override fun LayoutScope.layout(): View {
        val layout = VerticalLayout(ContextHelper.wrap((this as LayoutUi).ctx, 0))
        // Registers the root with the scope only when the scope supports inclusion; otherwise the
        // root is just returned.
        if (this is IncludeTarget) {
            include(layout)
        }
        layout.orientation = LinearLayout.VERTICAL

        // The toolbar is added first so it sits above the contents in the vertical order.
        layout.addChild(toolbarUi.rootView())
        ViewBindings.setTextResource(toolbarUi.titleView, R.string.contact_info_title)

        with(layout) {
            contents {
                // The params start as WRAP_CONTENT and are then set to MATCH_PARENT in both
                // directions, so the contents fill the space left under the toolbar.
                val params = layout.createLayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                (params as LinearLayout.LayoutParams).apply {
                    width = LinearLayout.LayoutParams.MATCH_PARENT
                    height = LinearLayout.LayoutParams.MATCH_PARENT
                }
                layoutParams = params
            }
        }
        return layout
    }

    init {
        this.toolbarUi = toolbarUi

        val layoutInflater = ContextHelper.wrap(ctx, 0)
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent and without attaching, so the view has no parent here; layout()
        // adds it to the root later.
        val inflated = layoutInflater.inflate(R.layout.msg_contact_info_layout, null, false)
        val self: Any = this
        if (self is IncludeTarget) {
            self.include(inflated)
        }
        // The root of the inflated layout must be a LinearLayout, or this cast throws.
        contents = inflated as LinearLayout

        toolbar = toolbarUi.toolbar

        notificationsSwitch = contents.findViewById(R.id.show_notifications)
        contactAvatar = contents.findViewById(R.id.contact_avatar)
        findInHistory = contents.findViewById(R.id.find_in_history)
        contactName = contents.findViewById(R.id.contact_name)
        onlineStatus = contents.findViewById(R.id.contact_online_status)
        // The list starts GONE, with nested scrolling turned off and its own new adapter.
        gapsList = contents.findViewById<RecyclerView>(R.id.user_gaps).apply {
            isNestedScrollingEnabled = false
            // Spacing is 8 dp converted to pixels, for example 16 px on a screen with density 2.
            addItemDecoration(UserGapsSpacing(Dimensions.dpToPx(8).toInt()))
            adapter = UserGapsAdapter()
            visibility = View.GONE
        }
        commonFiles = contents.findViewById(R.id.common_files)
        writeMessage = contents.findViewById(R.id.write_message)
        audioCall = contents.findViewById(R.id.audio_call)
        videoCall = contents.findViewById(R.id.video_call)
        editContact = contents.findViewById(R.id.edit_contact)
        mediaBrowser = contents.findViewById(R.id.media_browser)
        shareContact = contents.findViewById(R.id.share_contact)
        starsList = contents.findViewById(R.id.stars_list)
        report = contents.findViewById(R.id.report)
        blockContact = contents.findViewById(R.id.block_contact)

        val containerView: BrickSlotView = contents.findViewById(R.id.employee_container)
        employeeContainer = BrickSlotWrapper(containerView)
    }
}
