/*
 * Builds the slot view for a brick slot from a context and two Ints by checking the requested
 * class, BrickSlotView, against a table of standard and AppCompat widgets. invoke uses one table
 * when either Int is nonzero and another when both are zero; the second table swaps several
 * platform widgets for their AppCompat versions. Classes in neither table go to CustomViewFactory.
 * The BrickSlotView entry compares the class with itself, so it always matches and nothing after
 * it is reached. The result is cast to BrickSlotView, and MessengerCallConfirmActivity calls the
 * factory with both Ints zero.
 */
package com.yandex.messaging.activity.calls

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

// Creates the slot view the same way the view DSL creates a view of any requested type.
object BrickSlotViewFactory : Function3<Context, Int, Int, BrickSlotView> {
    /**
     * Implementing Function3 lets callers write BrickSlotViewFactory(ctx, 0, 0). In the styled
     * table the first Int goes into the third constructor argument, the default style attribute,
     * and the second Int into the fourth. The attribute set passed is null.
     */
    override fun invoke(ctx: Context, defStyleRes: Int, config: Int): BrickSlotView {
        val view = when {
            // The styled table is used when either Int is nonzero: (ctx, 5, 0) and (ctx, 0, 7)
            // both take it, and only (ctx, 0, 0) goes to the plain table below.
            defStyleRes != 0 || config != 0 -> {
                when {
                    // Platform widgets get both Ints through their four-argument constructor, with
                    // a null attribute set.
                    BrickSlotView::class.java == TextView::class.java -> TextView(
                        ctx,
                        null,
                        defStyleRes,
                        config
                    )
                    // AppCompat widgets are called with their three-argument constructor, so
                    // config is dropped here and in every other AppCompat entry. Unlike the plain
                    // table, this table keeps each platform widget and its AppCompat variant as
                    // separate entries.
                    BrickSlotView::class.java == AppCompatTextView::class.java -> AppCompatTextView(
                        ctx,
                        null,
                        defStyleRes
                    )
                    BrickSlotView::class.java == Button::class.java -> Button(
                        ctx,
                        null,
                        defStyleRes,
                        config
                    )
                    BrickSlotView::class.java == ImageView::class.java -> ImageView(
                        ctx,
                        null,
                        defStyleRes,
                        config
                    )
                    BrickSlotView::class.java == AppCompatImageView::class.java -> AppCompatImageView(
                        ctx,
                        null,
                        defStyleRes
                    )
                    BrickSlotView::class.java == EditText::class.java -> EditText(
                        ctx,
                        null,
                        defStyleRes,
                        config
                    )
                    BrickSlotView::class.java == AppCompatEditText::class.java -> AppCompatEditText(
                        ctx,
                        null,
                        defStyleRes
                    )
                    BrickSlotView::class.java == Spinner::class.java -> Spinner(
                        ctx,
                        null,
                        defStyleRes,
                        config
                    )
                    BrickSlotView::class.java == ImageButton::class.java -> ImageButton(
                        ctx,
                        null,
                        defStyleRes,
                        config
                    )
                    BrickSlotView::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(
                        ctx,
                        null,
                        defStyleRes
                    )
                    BrickSlotView::class.java == CheckBox::class.java -> CheckBox(
                        ctx,
                        null,
                        defStyleRes,
                        config
                    )
                    BrickSlotView::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(
                        ctx,
                        null,
                        defStyleRes
                    )
                    BrickSlotView::class.java == RadioButton::class.java -> RadioButton(
                        ctx,
                        null,
                        defStyleRes,
                        config
                    )
                    BrickSlotView::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(
                        ctx,
                        null,
                        defStyleRes
                    )
                    BrickSlotView::class.java == CheckedTextView::class.java -> CheckedTextView(
                        ctx,
                        null,
                        defStyleRes,
                        config
                    )
                    BrickSlotView::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(
                        ctx,
                        null,
                        defStyleRes,
                        config
                    )
                    BrickSlotView::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(
                        ctx,
                        null,
                        defStyleRes,
                        config
                    )
                    BrickSlotView::class.java == RatingBar::class.java -> RatingBar(
                        ctx,
                        null,
                        defStyleRes,
                        config
                    )
                    BrickSlotView::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(
                        ctx,
                        null,
                        defStyleRes
                    )
                    BrickSlotView::class.java == SeekBar::class.java -> SeekBar(
                        ctx,
                        null,
                        defStyleRes,
                        config
                    )
                    BrickSlotView::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(
                        ctx,
                        null,
                        defStyleRes
                    )
                    BrickSlotView::class.java == ProgressBar::class.java -> ProgressBar(
                        ctx,
                        null,
                        defStyleRes,
                        config
                    )
                    BrickSlotView::class.java == Space::class.java -> Space(
                        ctx,
                        null,
                        defStyleRes,
                        config
                    )
                    // Comparing the requested class with itself always gives true. So if no entry
                    // above matched, this one does, and builds the slot view from ctx and both
                    // Ints. The RecyclerView, Toolbar, View, FloatingActionButton and SwitchCompat
                    // entries and the CustomViewFactory fallback below are never reached from
                    // here.
                    BrickSlotView::class.java == BrickSlotView::class.java -> BrickSlotView(
                        ctx,
                        defStyleRes,
                        config
                    )
                    // RecyclerView, Toolbar and FloatingActionButton get only the first Int, like
                    // the AppCompat widgets.
                    BrickSlotView::class.java == RecyclerView::class.java -> RecyclerView(
                        ctx,
                        null,
                        defStyleRes
                    )
                    BrickSlotView::class.java == Toolbar::class.java -> Toolbar(ctx, null, defStyleRes)
                    BrickSlotView::class.java == View::class.java -> View(
                        ctx,
                        null,
                        defStyleRes,
                        config
                    )
                    BrickSlotView::class.java == FloatingActionButton::class.java -> FloatingActionButton(
                        ctx,
                        null,
                        defStyleRes
                    )
                    // A SwitchCompat request would produce a SwitchView built from ctx and the
                    // first Int alone, with no attribute set argument.
                    BrickSlotView::class.java == SwitchCompat::class.java -> SwitchView(
                        ctx,
                        defStyleRes
                    )
                    else -> CustomViewFactory.createView(
                        BrickSlotView::class.java,
                        ctx,
                        defStyleRes,
                        config
                    )
                }
            }
            else -> {
                // The plain table is used only when both Ints are zero, and it builds views with
                // their shortest constructors. Requests for TextView, ImageView, EditText,
                // ImageButton, CheckBox, RadioButton, RatingBar and SeekBar all get the AppCompat
                // counterpart.
                when {
                    BrickSlotView::class.java == TextView::class.java || BrickSlotView::class.java == AppCompatTextView::class.java -> AppCompatTextView(
                        ctx
                    )
                    // Button, Spinner, CheckedTextView, both auto-complete text views, ProgressBar
                    // and Space keep their platform class in this table.
                    BrickSlotView::class.java == Button::class.java -> Button(ctx)
                    BrickSlotView::class.java == ImageView::class.java || BrickSlotView::class.java == AppCompatImageView::class.java -> AppCompatImageView(
                        ctx,
                        null
                    )
                    BrickSlotView::class.java == EditText::class.java || BrickSlotView::class.java == AppCompatEditText::class.java -> AppCompatEditText(
                        ctx,
                        null
                    )
                    BrickSlotView::class.java == Spinner::class.java -> Spinner(ctx)
                    BrickSlotView::class.java == ImageButton::class.java || BrickSlotView::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(
                        ctx,
                        null
                    )
                    BrickSlotView::class.java == CheckBox::class.java || BrickSlotView::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(
                        ctx,
                        null
                    )
                    BrickSlotView::class.java == RadioButton::class.java || BrickSlotView::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(
                        ctx
                    )
                    // RadioGroup has an entry only in the plain table; the styled table has none.
                    BrickSlotView::class.java == RadioGroup::class.java -> RadioGroup(ctx)
                    BrickSlotView::class.java == CheckedTextView::class.java -> CheckedTextView(ctx)
                    BrickSlotView::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(
                        ctx
                    )
                    BrickSlotView::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(
                        ctx
                    )
                    BrickSlotView::class.java == RatingBar::class.java || BrickSlotView::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(
                        ctx
                    )
                    BrickSlotView::class.java == SeekBar::class.java || BrickSlotView::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(
                        ctx,
                        null
                    )
                    BrickSlotView::class.java == ProgressBar::class.java -> ProgressBar(ctx)
                    BrickSlotView::class.java == Space::class.java -> Space(ctx)
                    // This self-comparison always matches, just as in the styled table.
                    // MessengerCallConfirmActivity passes (wrapped ctx, 0, 0), which ends here as
                    // BrickSlotView(ctx), so the View, Toolbar, FloatingActionButton and
                    // SwitchCompat entries after it are never reached.
                    BrickSlotView::class.java == BrickSlotView::class.java -> BrickSlotView(ctx)
                    BrickSlotView::class.java == RecyclerView::class.java -> RecyclerView(ctx, null)
                    BrickSlotView::class.java == View::class.java -> View(ctx)
                    BrickSlotView::class.java == Toolbar::class.java -> Toolbar(ctx, null)
                    BrickSlotView::class.java == FloatingActionButton::class.java -> FloatingActionButton(
                        ctx,
                        null
                    )
                    // Here the SwitchView gets the switchStyle attribute from
                    // com.yandex.passport.R, not an Int supplied by the caller.
                    BrickSlotView::class.java == SwitchCompat::class.java -> SwitchView(
                        ctx,
                        com.yandex.passport.R.attr.switchStyle
                    )
                    else -> CustomViewFactory.createView(BrickSlotView::class.java, ctx)
                }
            }
        }
        // The when branches build different classes, so view has their common supertype. The cast
        // restores BrickSlotView for the declared return type and throws ClassCastException if the
        // built object is not one.
        return view as BrickSlotView
    }
}
