/*
 * Wraps an AppCompat Toolbar inflated from a layout in a FrameLayout and forwards title,
 * navigation icon, menu and click handling to it. The constructor inflates the layout, finds the
 * toolbar, wires the back click and reads the initial title from the XML attributes.
 */
package ru.elranor.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import ru.yandex.mobile.gasstations.R
import utils.toolbarAttrs

class TankerToolbar(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private val toolbar: Toolbar
    var title: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.tankerToolbarTitle).text = value
        }

    var navigationIcon: Drawable? = null
        set(value) {
            field = value
            toolbar.setNavigationIcon(value)
        }

    var onMenuClick: (MenuItem) -> Boolean = { false }
        set(value) {
            field = value
            // The listener is registered only once this property is assigned, so the default
            // handler is never attached to the toolbar.
            toolbar.setOnMenuItemClickListener { onMenuClick(it) }
        }

    var onBackClick: () -> Unit = {}

    init {
        inflate(context, R.layout.tanker_toolbar, this)
        toolbar = findViewById(R.id.tanker_toolbar)
        // The lambda reads onBackClick when the click happens, so assigning a new handler later
        // takes effect without registering again.
        toolbar.setNavigationOnClickListener { onBackClick() }
        val typedArray = context
            .theme
            .obtainStyledAttributes(attrs, toolbarAttrs, 0, 0)
        // Index 0 is the first entry of toolbarAttrs; a missing attribute gives null, which the
        // setter writes to the title view.
        title = typedArray.getString(0)
        typedArray.recycle()
    }

    fun inflateMenu(menuResource: Int) {
        toolbar.inflateMenu(menuResource)
    }

    val menu: Menu
        get() {
            return toolbar.menu
        }
}
