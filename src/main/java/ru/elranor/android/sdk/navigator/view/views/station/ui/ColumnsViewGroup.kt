/*
 * Horizontal LinearLayout, constructible from XML attributes, for laying column views out side by
 * side.
 */
package ru.elranor.android.sdk.navigator.view.views.station.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

/**
 * горизонтальный контейнер для колонок
 */
class ColumnsViewGroup(
    context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    init {
        // Runs after LinearLayout reads attrs, so any XML orientation is overridden.
        orientation = HORIZONTAL
    }
}
