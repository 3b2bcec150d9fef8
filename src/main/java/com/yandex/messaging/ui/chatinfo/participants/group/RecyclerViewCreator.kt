/*
 * Produces a RecyclerView for a context and a pair of style values by choosing a constructor from
 * a table of view classes. The class to build is fixed to RecyclerView, so the outcome depends
 * only on whether both style values are 0: then it is RecyclerView(ctx, null), otherwise
 * RecyclerView(ctx, null, defStyleAttr). Classes absent from the table go to CustomViewFactory,
 * and the result of either table is cast to RecyclerView before it is returned.
 */
package com.yandex.messaging.ui.chatinfo.participants.group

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
import com.yandex.passport.R
import viewdsl.CustomViewFactory
import switchview.SwitchView

// Creates the RecyclerView by matching its class against the known view types
object RecyclerViewCreator : (Context, Int, Int) -> RecyclerView {
    /**
     * Called as RecyclerViewCreator(ctx, a, b) through the function-type invoke operator;
     * GroupParticipantsUi calls it with 0 and 0.
     */
    override fun invoke(ctx: Context, defStyleAttr: Int, defStyleRes: Int): RecyclerView {
        // The lookup key for both tables below; since it is always RecyclerView::class.java, the
        // RecyclerView entry is the one matched.
        val viewClass: Class<*> = RecyclerView::class.java
        return when {
            // Only the pair (0, 0) selects the no-style constructors; (0, 5) or (5, 0) goes to the
            // styled table even though one of the values is 0.
            defStyleAttr == 0 && defStyleRes == 0 -> {
                when (viewClass) {
                    // In this table plain widget classes map to their AppCompat counterparts where
                    // one exists, so asking for TextView yields an AppCompatTextView.
                    TextView::class.java, AppCompatTextView::class.java ->
                        AppCompatTextView(ctx)
                    // Button has no AppCompat counterpart in this table and is created as a
                    // platform Button.
                    Button::class.java -> Button(ctx)
                    ImageView::class.java, AppCompatImageView::class.java ->
                        AppCompatImageView(ctx, null)
                    EditText::class.java, AppCompatEditText::class.java ->
                        AppCompatEditText(ctx, null)
                    Spinner::class.java -> Spinner(ctx)
                    ImageButton::class.java, AppCompatImageButton::class.java ->
                        AppCompatImageButton(ctx, null)
                    CheckBox::class.java, AppCompatCheckBox::class.java ->
                        AppCompatCheckBox(ctx, null)
                    RadioButton::class.java, AppCompatRadioButton::class.java ->
                        AppCompatRadioButton(ctx)
                    // RadioGroup, CheckedTextView, the autocomplete fields, ProgressBar and Space
                    // stay platform classes in the no-style table.
                    RadioGroup::class.java -> RadioGroup(ctx)
                    CheckedTextView::class.java -> CheckedTextView(ctx)
                    AutoCompleteTextView::class.java -> AutoCompleteTextView(ctx)
                    MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(ctx)
                    RatingBar::class.java, AppCompatRatingBar::class.java ->
                        AppCompatRatingBar(ctx)
                    SeekBar::class.java, AppCompatSeekBar::class.java ->
                        AppCompatSeekBar(ctx, null)
                    ProgressBar::class.java -> ProgressBar(ctx)
                    Space::class.java -> Space(ctx)
                    // BrickSlotView takes the context alone here, and in the styled table it
                    // receives the two style values directly with no attribute set.
                    BrickSlotView::class.java -> BrickSlotView(ctx)
                    // The branch taken for invoke(ctx, 0, 0): a RecyclerView with no attribute
                    // set.
                    RecyclerView::class.java -> RecyclerView(ctx, null)
                    View::class.java -> View(ctx)
                    Toolbar::class.java -> Toolbar(ctx, null)
                    FloatingActionButton::class.java -> FloatingActionButton(ctx, null)
                    // SwitchCompat is served by SwitchView, with the switchStyle theme attribute
                    // from the imported R as its default style.
                    SwitchCompat::class.java -> SwitchView(ctx, R.attr.switchStyle)
                    else -> CustomViewFactory.createView(RecyclerView::class.java, ctx)
                }
            }
            else -> {
                // With a style given, platform classes get the four-argument constructor carrying
                // both values, while AppCompat classes, RecyclerView, Toolbar and
                // FloatingActionButton get a three-argument one and drop defStyleRes.
                when (viewClass) {
                    // TextView and AppCompatTextView are separate entries here, unlike the
                    // no-style table, so the requested class is built as named.
                    TextView::class.java -> TextView(ctx, null, defStyleAttr, defStyleRes)
                    AppCompatTextView::class.java -> AppCompatTextView(ctx, null, defStyleAttr)
                    Button::class.java -> Button(ctx, null, defStyleAttr, defStyleRes)
                    ImageView::class.java ->
                        ImageView(ctx, null, defStyleAttr, defStyleRes)
                    AppCompatImageView::class.java ->
                        AppCompatImageView(ctx, null, defStyleAttr)
                    EditText::class.java ->
                        EditText(ctx, null, defStyleAttr, defStyleRes)
                    AppCompatEditText::class.java ->
                        AppCompatEditText(ctx, null, defStyleAttr)
                    Spinner::class.java -> Spinner(ctx, null, defStyleAttr, defStyleRes)
                    ImageButton::class.java ->
                        ImageButton(ctx, null, defStyleAttr, defStyleRes)
                    AppCompatImageButton::class.java ->
                        AppCompatImageButton(ctx, null, defStyleAttr)
                    CheckBox::class.java ->
                        CheckBox(ctx, null, defStyleAttr, defStyleRes)
                    AppCompatCheckBox::class.java ->
                        AppCompatCheckBox(ctx, null, defStyleAttr)
                    RadioButton::class.java ->
                        RadioButton(ctx, null, defStyleAttr, defStyleRes)
                    AppCompatRadioButton::class.java ->
                        AppCompatRadioButton(ctx, null, defStyleAttr)
                    CheckedTextView::class.java ->
                        CheckedTextView(ctx, null, defStyleAttr, defStyleRes)
                    AutoCompleteTextView::class.java ->
                        AutoCompleteTextView(ctx, null, defStyleAttr, defStyleRes)
                    MultiAutoCompleteTextView::class.java ->
                        MultiAutoCompleteTextView(ctx, null, defStyleAttr, defStyleRes)
                    RatingBar::class.java ->
                        RatingBar(ctx, null, defStyleAttr, defStyleRes)
                    AppCompatRatingBar::class.java ->
                        AppCompatRatingBar(ctx, null, defStyleAttr)
                    SeekBar::class.java ->
                        SeekBar(ctx, null, defStyleAttr, defStyleRes)
                    AppCompatSeekBar::class.java ->
                        AppCompatSeekBar(ctx, null, defStyleAttr)
                    ProgressBar::class.java ->
                        ProgressBar(ctx, null, defStyleAttr, defStyleRes)
                    Space::class.java ->
                        Space(ctx, null, defStyleAttr, defStyleRes)
                    BrickSlotView::class.java ->
                        BrickSlotView(ctx, defStyleAttr, defStyleRes)
                    // For invoke(ctx, a, b) with a style given, a becomes the default style
                    // attribute and b is not used; with (0, 7) the list is built as
                    // RecyclerView(ctx, null, 0).
                    RecyclerView::class.java -> RecyclerView(ctx, null, defStyleAttr)
                    Toolbar::class.java -> Toolbar(ctx, null, defStyleAttr)
                    View::class.java -> View(ctx, null, defStyleAttr, defStyleRes)
                    FloatingActionButton::class.java ->
                        FloatingActionButton(ctx, null, defStyleAttr)
                    // SwitchView receives only defStyleAttr, so defStyleRes has no effect on it.
                    SwitchCompat::class.java -> SwitchView(ctx, defStyleAttr)
                    else -> CustomViewFactory.createView(
                        RecyclerView::class.java,
                        ctx,
                        defStyleAttr,
                        defStyleRes
                    )
                }
            }
        } as RecyclerView
    }
}
