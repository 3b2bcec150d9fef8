/*
 * A LinearLayout that inflates a title and a description text view into itself. setTexts sets both
 * texts in one call and recolors each text only when a color is given.
 */
package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import databinding.TextsBinding
import ru.yandex.mobile.gasstations.R

/**
 * attributeSet has no default, so only the two-argument constructor exists.
 */
public class TextsHolder @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?
) : LinearLayout(context, attributeSet, 0) {

    private val binding: TextsBinding

    init {
        // attachToRoot is true, so the inflated views become children of this layout, and this
        // layout serves as the binding root.
        LayoutInflater.from(context).inflate(R.layout.bank_sdk_item_widget_texts, this, true)

        val descView = findViewById<TextView>(R.id.desc_view)
            ?: throw NullPointerException("Missing required view with ID: ".plus(resources.getResourceName(R.id.desc_view)))
        val titleView = findViewById<TextView>(R.id.title_view)
            ?: throw NullPointerException("Missing required view with ID: ".plus(resources.getResourceName(R.id.title_view)))
        binding = TextsBinding(this, descView, titleView)
    }

    public fun setTexts(
        titleText: String?,
        titleColor: Int?,
        descText: String?,
        descColor: Int?
    ) {
        // A null text shows an empty title.
        binding.titleView.text = titleText
        // A null color keeps the title's current color. The description follows the same rule.
        if (titleColor != null) {
            binding.titleView.setTextColor(titleColor)
        }
        binding.descView.text = descText
        if (descColor != null) {
            binding.descView.setTextColor(descColor)
        }
    }
}
