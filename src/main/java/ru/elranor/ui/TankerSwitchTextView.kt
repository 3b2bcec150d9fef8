/*
 * Row with a title and a switch. A clickable view in the layout forwards clicks to the switch, and
 * switch changes are reported through onCheckChange with this row as the view. The title comes
 * from SwitchTextAttrs index 0 or from the text property. Click listeners set directly on the row
 * are ignored.
 */
package ru.elranor.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import ru.elranor.ui.uimode.TankerUiSwitchView
import ru.yandex.mobile.gasstations.R

private const val DEFAULT_VALUE = 0

class TankerSwitchTextView : FrameLayout {

    /**
     * Property initializers, including viewCache and onCheckChange, run before this body, so the
     * lookups and the listener below have what they need.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        View.inflate(context, R.layout.tanker_view_switch_text, this)

        context.theme.obtainStyledAttributes(
            attrs, R.styleable.SwitchTextAttrs, 0, 0
        ).apply {
            try {
                findCachedView<TextView>(R.id.titleTv).text = getString(
                    SwitchTextattributes.TEXT.position
                )
            } finally {
                recycle()
            }
        }

        findCachedView<View>(R.id.clickableView).setOnClickListener {
            // performClick lets the switch handle the tap itself, so a tap anywhere on the
            // clickable view acts like a tap on the switch.
            findCachedView<TankerUiSwitchView>(R.id.switchView).performClick()
        }

        // onCheckChange is read on each change, so assigning it later replaces the no-op default.
        // Here, this is the row, not the switch.
        findCachedView<TankerUiSwitchView>(R.id.switchView).setOnCheckedChangeListener { _, isChecked ->
            onCheckChange.invoke(this, isChecked)
        }
    }

    /**
     * The default does nothing until a caller assigns a handler.
     */
    var onCheckChange: (view: View, isChecked: Boolean) -> Unit = { _, _ -> }

    // Клики по самому виджету не обрабатываются
    override fun setOnClickListener(listener: OnClickListener?) {
    }

    var text: String? = null
        set(value) {
            field = value
            findCachedView<TextView>(R.id.titleTv).text = value
        }

    fun setChecked(value: Boolean) {
        findCachedView<TankerUiSwitchView>(R.id.switchView).isChecked = value
    }

    private enum class SwitchTextattributes(
        val position: Int
    ) {

        /**
         * TEXT maps to index 0 of SwitchTextAttrs.
         */
        TEXT(DEFAULT_VALUE)

    }

    private val viewCache = LinkedHashMap<Int, View>()

    // Найденные view запоминаются по id, чтобы не искать их повторно
    fun <T : View> findCachedView(id: Int): T {
        // Only found views are cached, so a missing id is searched again on each call. The cast is
        // unchecked, so a wrong type parameter fails where the result is used.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }
}
