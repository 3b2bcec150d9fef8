/*
 * Builds a vertical column with a toolbar on top and a 1dp divider below it. The menu comes from
 * ToolbarConfig, the back button from an optional Brick, and extra toolbar content from the
 * subclass. The back-button slot view and the divider are made eagerly in init, but the toolbar is
 * made lazily on the first read of toolbar, which layout() performs when it adds the toolbar as a
 * child. Because customLayout runs inside that lazy block, subclass code is not called while this
 * constructor is running.
 */
package com.yandex.messaging.ui.toolbar

import android.app.Activity
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.yandex.bricks.Brick
import com.yandex.bricks.BrickSlot2
import com.yandex.bricks.BrickSlotView
import com.yandex.dsl.views.LayoutUi
import com.yandex.dsl.views.ViewBindings
import com.yandex.dsl.views.layouts.ToolbarView
import com.yandex.dsl.views.layouts.VerticalLayout
import ru.yandex.mobile.gasstations.R
import contexts.ContextHelper
import metrics.Dimens
import dagger.Lazy
import viewdsl.ChildScope
import viewdsl.IncludeTarget
import viewdsl.LayoutScope

abstract class MessengerToolbarUi(
    activity: Activity,
    private val config: ToolbarConfig,
    private val backBrick: Lazy<out Brick>?
) : LayoutUi(activity) {
    interface ToolbarConfig {

        fun isToolbarVisible(): Boolean

        val menuPopulator: MenuPopulator

        fun hasBackButton(): Boolean
    }

    interface MenuPopulator {
        fun populateMenu(menu: Menu)
    }

    /**
     * Holds the view built by BrickSlotFactory; a brick is shown in it only while the toolbar is
     * being built, and only when the conditions at the back-button check hold.
     */
    private val backButtonSlot: BrickSlot2
    protected abstract fun ChildScope<Toolbar.LayoutParams>.customLayout()
    private val toolbarLazy: kotlin.Lazy<Toolbar>
    private val dividerView: View

    init {
        val slotView = BrickSlotFactory(ContextHelper.wrap(ctx, 0), 0, 0)
        slotView.id = R.id.toolbar_back_button
        if (this is IncludeTarget) {
            include(slotView)
        }
        // The cast needs BrickSlotFactory to return a BrickSlotView; any other view would throw a
        // ClassCastException during construction.
        this.backButtonSlot = BrickSlot2(slotView as BrickSlotView)
        this.toolbarLazy = lazy<Toolbar> {
            // This context is wrapped with the MessagingToolbar style, while the slot view and the
            // divider get 0.
            ToolbarView(ContextHelper.wrap(ctx, R.style.MessagingToolbar)).apply {
                id = R.id.chat_toolbar
                if (this@MessengerToolbarUi is IncludeTarget) {
                    this@MessengerToolbarUi.include(this)
                }
                minimumHeight = TOOLBAR_HEIGHT
                setBackgroundResource(R.drawable.msg_bg_toolbar)
                popupTheme = R.style.MessagingToolbar_PopupMenu
                // Zeroing both absolute insets and the extra start inset that Toolbar adds beside
                // a navigation icon lets the back slot and custom content begin at the toolbar's
                // edge.
                setContentInsetsAbsolute(0, 0)
                contentInsetStartWithNavigation = 0
                // The menu is filled once, when the toolbar is first built.
                config.menuPopulator.populateMenu(getMenu())
                // Both checks are required: if hasBackButton is true but backBrick is null, no
                // brick is shown. The dagger Lazy is resolved with get() only on this path.
                if (config.hasBackButton() && this@MessengerToolbarUi.backBrick != null) {
                    this@MessengerToolbarUi.backButtonSlot.view {
                        layoutParams = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                    this@MessengerToolbarUi.backButtonSlot.show(this@MessengerToolbarUi.backBrick.get())
                }
                // Runs last, after the menu and back-button setup.
                customLayout()
            }
        }
        val divider = ViewFactory(ContextHelper.wrap(ctx, 0), 0, 0)
        if (this is IncludeTarget) {
            include(divider)
        }
        ViewBindings.setBackgroundColorAttr(divider, R.attr.messagingCommonDividerColor)
        this.dividerView = divider
    }

    override fun LayoutScope.layout(): View {
        val verticalLayout = VerticalLayout(ContextHelper.wrap(ctx, 0))
        // Inside this extension function `this` is the LayoutScope receiver, not the UI, so this
        // check tests the scope.
        if (this is IncludeTarget) {
            include(verticalLayout)
        }
        return verticalLayout.apply {
            // VERTICAL puts the toolbar on top and the divider below. Width MATCH_PARENT gives a
            // full-width, 1dp-tall line.
            orientation = LinearLayout.VERTICAL
            addChild(toolbar)
            dividerView {
                // The cast requires createLayoutParams to return LinearLayout.LayoutParams here;
                // its wrap-content width and height are then overwritten.
                layoutParams = (createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) as LinearLayout.LayoutParams).apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = Dimens.dp(1)
                }
            }
            // The config is read once, when the layout is built.
            visibility = if (!config.isToolbarVisible()) View.GONE else View.VISIBLE
        }
    }

    /**
     * The first read builds the toolbar and every later read returns that same instance.
     */
    val toolbar: Toolbar
        get() = this.toolbarLazy.value

    companion object {
        /**
         * Computed once when the companion object is initialised and used as the toolbar's minimum
         * height.
         */
        val TOOLBAR_HEIGHT: Int = Dimens.dp(56)
    }
}
