/*
 * Builds the view that backs the content brick slot, using the same class-to-constructor tables as
 * the auth factory. invoke matches a fixed class constant, BrickSlotView, so only the
 * BrickSlotView arms produce the result. A zero style pair calls the one-argument constructor, and
 * any nonzero value calls the styled one. MessengerFragmentUi invokes the shared instance with
 * zeros and then gives the result its content view id.
 */
package com.yandex.messaging.navigation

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
import viewdsl.CustomViewFactory
import switchview.SwitchView

// Creates the BrickSlotView of the content slot from a context and optional default styles.
class ContentBrickSlotFactory : (Context, Int, Int) -> BrickSlotView {
    /**
     * Both style values must be 0 for the unstyled table. Example: (ctx, 0, 0) gives
     * BrickSlotView(ctx), and (ctx, 0, someRes) gives BrickSlotView(ctx, 0, someRes).
     */
    override fun invoke(ctx: Context, defStyleAttr: Int, defStyleRes: Int): BrickSlotView {
        // Because the matched class is this constant and not a parameter, the content factory
        // cannot be asked for any other widget type.
        val viewClass: Class<*> = BrickSlotView::class.java
        // The if expression evaluates to a View and is cast to BrickSlotView on return, which
        // succeeds for the BrickSlotView arms.
        return (if (defStyleAttr == 0 && defStyleRes == 0) {
            when (viewClass) {
                // The unstyled arms prefer AppCompat widgets, so TextView, ImageView, EditText and
                // similar framework classes come back as their AppCompat versions.
                TextView::class.java, AppCompatTextView::class.java -> AppCompatTextView(ctx)
                Button::class.java -> Button(ctx)
                ImageView::class.java, AppCompatImageView::class.java -> AppCompatImageView(ctx, null)
                EditText::class.java, AppCompatEditText::class.java -> AppCompatEditText(ctx, null)
                Spinner::class.java -> Spinner(ctx)
                ImageButton::class.java, AppCompatImageButton::class.java -> AppCompatImageButton(ctx, null)
                CheckBox::class.java, AppCompatCheckBox::class.java -> AppCompatCheckBox(ctx, null)
                RadioButton::class.java, AppCompatRadioButton::class.java -> AppCompatRadioButton(ctx)
                RadioGroup::class.java -> RadioGroup(ctx)
                CheckedTextView::class.java -> CheckedTextView(ctx)
                AutoCompleteTextView::class.java -> AutoCompleteTextView(ctx)
                MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(ctx)
                RatingBar::class.java, AppCompatRatingBar::class.java -> AppCompatRatingBar(ctx)
                SeekBar::class.java, AppCompatSeekBar::class.java -> AppCompatSeekBar(ctx, null)
                ProgressBar::class.java -> ProgressBar(ctx)
                Space::class.java -> Space(ctx)
                // This is the unstyled arm the fixed viewClass reaches, producing a BrickSlotView
                // on the given context alone.
                BrickSlotView::class.java -> BrickSlotView(ctx)
                RecyclerView::class.java -> RecyclerView(ctx, null)
                View::class.java -> View(ctx)
                Toolbar::class.java -> Toolbar(ctx, null)
                FloatingActionButton::class.java -> FloatingActionButton(ctx, null)
                // SwitchCompat is served by SwitchView using the passport switchStyle attribute as
                // its default style.
                SwitchCompat::class.java -> SwitchView(ctx, com.yandex.passport.R.attr.switchStyle)
                else -> CustomViewFactory.createView(
                    BrickSlotView::class.java,
                    ctx
                )
            }
        } else {
            when (viewClass) {
                TextView::class.java -> TextView(ctx, null, defStyleAttr, defStyleRes)
                // These AppCompat constructors have no style-resource parameter, so only
                // defStyleAttr reaches them; the framework arms pass defStyleRes too.
                AppCompatTextView::class.java -> AppCompatTextView(ctx, null, defStyleAttr)
                Button::class.java -> Button(ctx, null, defStyleAttr, defStyleRes)
                ImageView::class.java -> ImageView(ctx, null, defStyleAttr, defStyleRes)
                AppCompatImageView::class.java -> AppCompatImageView(ctx, null, defStyleAttr)
                EditText::class.java -> EditText(ctx, null, defStyleAttr, defStyleRes)
                AppCompatEditText::class.java -> AppCompatEditText(ctx, null, defStyleAttr)
                Spinner::class.java -> Spinner(ctx, null, defStyleAttr, defStyleRes)
                ImageButton::class.java -> ImageButton(ctx, null, defStyleAttr, defStyleRes)
                AppCompatImageButton::class.java -> AppCompatImageButton(ctx, null, defStyleAttr)
                CheckBox::class.java -> CheckBox(ctx, null, defStyleAttr, defStyleRes)
                AppCompatCheckBox::class.java -> AppCompatCheckBox(ctx, null, defStyleAttr)
                RadioButton::class.java -> RadioButton(ctx, null, defStyleAttr, defStyleRes)
                AppCompatRadioButton::class.java -> AppCompatRadioButton(
                    ctx,
                    null,
                    defStyleAttr
                )
                CheckedTextView::class.java -> CheckedTextView(ctx, null, defStyleAttr, defStyleRes)
                AutoCompleteTextView::class.java -> AutoCompleteTextView(ctx, null, defStyleAttr, defStyleRes)
                MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(
                    ctx,
                    null,
                    defStyleAttr,
                    defStyleRes
                )
                RatingBar::class.java -> RatingBar(ctx, null, defStyleAttr, defStyleRes)
                AppCompatRatingBar::class.java -> AppCompatRatingBar(
                    ctx,
                    null,
                    defStyleAttr
                )
                SeekBar::class.java -> SeekBar(ctx, null, defStyleAttr, defStyleRes)
                AppCompatSeekBar::class.java -> AppCompatSeekBar(
                    ctx,
                    null,
                    defStyleAttr
                )
                ProgressBar::class.java -> ProgressBar(ctx, null, defStyleAttr, defStyleRes)
                Space::class.java -> Space(ctx, null, defStyleAttr, defStyleRes)
                // This is the styled arm the fixed viewClass reaches; both style values go
                // straight into the BrickSlotView constructor.
                BrickSlotView::class.java -> BrickSlotView(
                    ctx,
                    defStyleAttr,
                    defStyleRes
                )
                RecyclerView::class.java -> RecyclerView(ctx, null, defStyleAttr)
                Toolbar::class.java -> Toolbar(ctx, null, defStyleAttr)
                View::class.java -> View(ctx, null, defStyleAttr, defStyleRes)
                FloatingActionButton::class.java -> FloatingActionButton(
                    ctx,
                    null,
                    defStyleAttr
                )
                // With a caller style, SwitchView uses defStyleAttr instead of switchStyle and
                // ignores defStyleRes.
                SwitchCompat::class.java -> SwitchView(ctx, defStyleAttr)
                else -> CustomViewFactory.createView(
                    BrickSlotView::class.java,
                    ctx, defStyleAttr, defStyleRes
                )
            }
        }) as BrickSlotView
    }

    companion object {
        /**
         * Single stateless factory shared by all callers, so MessengerFragmentUi can call it like
         * a function.
         */
        val instance = ContentBrickSlotFactory()
    }
}
