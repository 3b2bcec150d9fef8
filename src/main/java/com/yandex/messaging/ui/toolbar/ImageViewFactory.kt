/*
 * Creates an ImageView for a given context and style pair by running a when chain that compares
 * ImageView::class.java with a list of widget classes. There are two chains: one when both style
 * arguments are zero and one when either is set. The compared class is always ImageView, so the
 * first true branch in each chain is the ImageView one. With zero styles the result is
 * AppCompatImageView(context, null). Otherwise it is a framework ImageView built with both style
 * values. The chosen view is then cast to ImageView.
 */
package com.yandex.messaging.ui.toolbar

import android.content.Context
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.MultiAutoCompleteTextView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.Space
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yandex.bricks.BrickSlotView
import switchview.SwitchView
import viewdsl.CustomViewFactory

/**
 * As a singleton implementing a three-argument function type, it is called like a function, as in
 * ImageViewFactory(context, 0, 0) in the back-button brick.
 */
internal object ImageViewFactory : (Context, Int, Int) -> ImageView {
    override fun invoke(context: Context, defStyleAttr: Int, defStyleRes: Int) =
        if (defStyleAttr == 0 && defStyleRes == 0) when {
            // Conditions are tested top to bottom and the first true one wins.
            // ImageView::class.java equals neither TextView nor AppCompatTextView, so this branch
            // is skipped.
            ImageView::class.java == TextView::class.java || ImageView::class.java == AppCompatTextView::class.java -> AppCompatTextView(
                context
            )
            ImageView::class.java == Button::class.java -> Button(context)
            // This is the first condition that holds in the default table. It builds
            // AppCompatImageView with null attributes, and the when never evaluates the branches
            // below it.
            ImageView::class.java == ImageView::class.java || ImageView::class.java == AppCompatImageView::class.java -> AppCompatImageView(
                context,
                null
            )
            ImageView::class.java == EditText::class.java || ImageView::class.java == AppCompatEditText::class.java -> AppCompatEditText(
                context,
                null
            )
            ImageView::class.java == Spinner::class.java -> Spinner(context)
            ImageView::class.java == ImageButton::class.java || ImageView::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(
                context,
                null
            )
            ImageView::class.java == CheckBox::class.java || ImageView::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(
                context,
                null
            )
            ImageView::class.java == RadioButton::class.java || ImageView::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(
                context
            )
            ImageView::class.java == RadioGroup::class.java -> RadioGroup(context)
            ImageView::class.java == CheckedTextView::class.java -> CheckedTextView(context)
            ImageView::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(context)
            ImageView::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(
                context
            )
            ImageView::class.java == RatingBar::class.java || ImageView::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(
                context
            )
            ImageView::class.java == SeekBar::class.java || ImageView::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(
                context,
                null
            )
            ImageView::class.java == ProgressBar::class.java -> ProgressBar(context)
            ImageView::class.java == Space::class.java -> Space(context)
            ImageView::class.java == BrickSlotView::class.java -> BrickSlotView(context)
            ImageView::class.java == RecyclerView::class.java -> RecyclerView(context, null)
            ImageView::class.java == View::class.java -> View(context)
            ImageView::class.java == Toolbar::class.java -> Toolbar(context, null)
            ImageView::class.java == FloatingActionButton::class.java -> FloatingActionButton(
                context,
                null
            )
            // For SwitchCompat the default table builds a SwitchView with a switchStyle attribute
            // as its second argument. Classes matching no branch fall through to
            // CustomViewFactory.createView with the class and context only.
            ImageView::class.java == SwitchCompat::class.java -> SwitchView(
                context,
                com.yandex.passport.R.attr.switchStyle
            )
            else -> CustomViewFactory.createView(ImageView::class.java, context)
        }as ImageView
        else when {
            // In the styled table, framework classes get the four-argument constructor: context,
            // null attributes, defStyleAttr and defStyleRes.
            ImageView::class.java == TextView::class.java -> TextView(context, null, defStyleAttr, defStyleRes)
            // AppCompat classes get the three-argument constructor, so defStyleRes is not passed
            // to them.
            ImageView::class.java == AppCompatTextView::class.java -> AppCompatTextView(context, null, defStyleAttr)
            ImageView::class.java == Button::class.java -> Button(context, null, defStyleAttr, defStyleRes)
            // This is the first condition that holds in the styled table. So (context, 0, 0)
            // yields an AppCompatImageView, while (context, someAttr, 0) yields a plain ImageView
            // that receives both style values.
            ImageView::class.java == ImageView::class.java -> ImageView(context, null, defStyleAttr, defStyleRes)
            // This branch passes only defStyleAttr, so a defStyleRes given here would not be
            // applied.
            ImageView::class.java == AppCompatImageView::class.java -> AppCompatImageView(context, null, defStyleAttr)
            ImageView::class.java == EditText::class.java -> EditText(context, null, defStyleAttr, defStyleRes)
            ImageView::class.java == AppCompatEditText::class.java -> AppCompatEditText(context, null, defStyleAttr)
            ImageView::class.java == Spinner::class.java -> Spinner(context, null, defStyleAttr, defStyleRes)
            ImageView::class.java == ImageButton::class.java -> ImageButton(context, null, defStyleAttr, defStyleRes)
            ImageView::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(context, null, defStyleAttr)
            ImageView::class.java == CheckBox::class.java -> CheckBox(context, null, defStyleAttr, defStyleRes)
            ImageView::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(context, null, defStyleAttr)
            ImageView::class.java == RadioButton::class.java -> RadioButton(context, null, defStyleAttr, defStyleRes)
            ImageView::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(context, null, defStyleAttr)
            ImageView::class.java == CheckedTextView::class.java -> CheckedTextView(context, null, defStyleAttr, defStyleRes)
            ImageView::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
            ImageView::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(
                context,
                null,
                defStyleAttr,
                defStyleRes
            )
            ImageView::class.java == RatingBar::class.java -> RatingBar(context, null, defStyleAttr, defStyleRes)
            ImageView::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(context, null, defStyleAttr)
            ImageView::class.java == SeekBar::class.java -> SeekBar(context, null, defStyleAttr, defStyleRes)
            ImageView::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(context, null, defStyleAttr)
            ImageView::class.java == ProgressBar::class.java -> ProgressBar(context, null, defStyleAttr, defStyleRes)
            ImageView::class.java == Space::class.java -> Space(context, null, defStyleAttr, defStyleRes)
            // BrickSlotView takes the two style values directly after the context, with no
            // attribute set argument.
            ImageView::class.java == BrickSlotView::class.java -> BrickSlotView(context, defStyleAttr, defStyleRes)
            ImageView::class.java == RecyclerView::class.java -> RecyclerView(context, null, defStyleAttr)
            // Toolbar, like RecyclerView and FloatingActionButton in this table, receives only
            // defStyleAttr.
            ImageView::class.java == Toolbar::class.java -> Toolbar(context, null, defStyleAttr)
            ImageView::class.java == View::class.java -> View(context, null, defStyleAttr, defStyleRes)
            ImageView::class.java == FloatingActionButton::class.java -> FloatingActionButton(
                context,
                null,
                defStyleAttr
            )
            // SwitchView receives defStyleAttr alone. The unmatched-class fallback below hands
            // both style values to CustomViewFactory.createView.
            ImageView::class.java == SwitchCompat::class.java -> SwitchView(context, defStyleAttr)
            else -> CustomViewFactory.createView(ImageView::class.java, context, defStyleAttr, defStyleRes)
        }as ImageView
}
