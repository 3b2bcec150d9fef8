/*
 * Builds the audio player slot view for ThreadListUi from a context and two style values. It walks
 * a fixed table of widget classes, compares each with BrickSlotView by exact class equality, and
 * calls the constructor of the matching entry. Zero for both values selects constructors without
 * style arguments; any nonzero value selects constructors that receive them. Since every
 * comparison is between constant class literals, the only entry that can match is BrickSlotView
 * itself, giving BrickSlotView(context) or BrickSlotView(context, p2, p3). The logic is the same
 * as BrickSlotCreator1, kept as a separate object.
 */
package com.yandex.messaging.ui.threadlist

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
 * A function value of arity 3, typed to produce a BrickSlotView.
 */
object BrickSlotCreator2 : (Context, Int, Int) -> BrickSlotView { 

     /**
      * p1 supplies the context, and p2 and p3 are passed on as style values. Every constructor
      * that accepts an AttributeSet is handed null, so the view is never configured from inflated
      * XML attributes.
      */
     override fun invoke(p1: Context, p2: Int, p3: Int): BrickSlotView {
         // The check covers both values together: (0, 0) takes the first branch, while (7, 0) or
         // (0, 7) takes the second.
         return if (p2 == 0 && p3 == 0) {
             // Entries that pair a platform widget with its AppCompat version build the AppCompat
             // type; for example, an ImageView entry would return AppCompatImageView(p1, null).
             // Whatever the when yields is cast to BrickSlotView afterwards, so any entry other
             // than the BrickSlotView one would fail that cast.
             when {
                            BrickSlotView::class.java == TextView::class.java || BrickSlotView::class.java == AppCompatTextView::class.java -> AppCompatTextView(p1)
                            BrickSlotView::class.java == Button::class.java -> Button(p1)
                            BrickSlotView::class.java == ImageView::class.java || BrickSlotView::class.java == AppCompatImageView::class.java -> AppCompatImageView(p1, null)
                            BrickSlotView::class.java == EditText::class.java || BrickSlotView::class.java == AppCompatEditText::class.java -> AppCompatEditText(p1, null)
                            BrickSlotView::class.java == Spinner::class.java -> Spinner(p1)
                            BrickSlotView::class.java == ImageButton::class.java || BrickSlotView::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(p1, null)
                            BrickSlotView::class.java == CheckBox::class.java || BrickSlotView::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(p1, null)
                            BrickSlotView::class.java == RadioButton::class.java || BrickSlotView::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(p1)
                            BrickSlotView::class.java == RadioGroup::class.java -> RadioGroup(p1)
                            BrickSlotView::class.java == CheckedTextView::class.java -> CheckedTextView(p1)
                            BrickSlotView::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(p1)
                            BrickSlotView::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(p1)
                            BrickSlotView::class.java == RatingBar::class.java || BrickSlotView::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(p1)
                            BrickSlotView::class.java == SeekBar::class.java || BrickSlotView::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(p1, null)
                            BrickSlotView::class.java == ProgressBar::class.java -> ProgressBar(p1)
                            BrickSlotView::class.java == Space::class.java -> Space(p1)
                            // Here BrickSlotView is compared with itself, so this entry always
                            // wins and returns BrickSlotView(p1). All earlier comparisons name
                            // other classes and are false.
                            BrickSlotView::class.java == BrickSlotView::class.java -> BrickSlotView(p1)
                            BrickSlotView::class.java == RecyclerView::class.java -> RecyclerView(p1, null)
                            // The View entry does not catch subclasses, because == on Class
                            // objects tests for the exact class, not for assignability.
                            BrickSlotView::class.java == View::class.java -> View(p1)
                            BrickSlotView::class.java == Toolbar::class.java -> Toolbar(p1, null)
                            BrickSlotView::class.java == FloatingActionButton::class.java -> FloatingActionButton(p1, null)
                            // A SwitchCompat request is met by SwitchView with a fixed switchStyle
                            // attribute and no style resource. Classes outside the table fall to
                            // CustomViewFactory.createView(class, context).
                            BrickSlotView::class.java == SwitchCompat::class.java -> SwitchView(p1, com.yandex.passport.R.attr.switchStyle)
                            else -> CustomViewFactory.createView(BrickSlotView::class.java, p1)
                        }
                     as BrickSlotView
         } else {
             // In the styled branch, platform widgets get p2 and p3 through four-argument
             // constructors. AppCompat widgets, RecyclerView, Toolbar, FloatingActionButton and
             // SwitchView get only p2, so p3 is dropped for them.
             when {
                            BrickSlotView::class.java == TextView::class.java -> TextView(p1, null, p2, p3)
                            BrickSlotView::class.java == AppCompatTextView::class.java-> AppCompatTextView(p1, null, p2)
                            BrickSlotView::class.java == Button::class.java -> Button(p1, null, p2, p3)
                            // ImageView and AppCompatImageView are separate entries here, so a
                            // styled ImageView request stays a platform ImageView.
                            BrickSlotView::class.java == ImageView::class.java -> ImageView(p1, null, p2, p3)
                            BrickSlotView::class.java == AppCompatImageView::class.java -> AppCompatImageView(p1, null, p2)
                            BrickSlotView::class.java == EditText::class.java -> EditText(p1, null, p2, p3)
                            BrickSlotView::class.java == AppCompatEditText::class.java -> AppCompatEditText(p1, null, p2)
                            BrickSlotView::class.java == Spinner::class.java -> Spinner(p1, null, p2, p3)
                            BrickSlotView::class.java == ImageButton::class.java -> ImageButton(p1, null, p2, p3)
                            BrickSlotView::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(p1, null, p2)
                            BrickSlotView::class.java == CheckBox::class.java -> CheckBox(p1, null, p2, p3)
                            BrickSlotView::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(p1, null, p2)
                            BrickSlotView::class.java == RadioButton::class.java -> RadioButton(p1, null, p2, p3)
                            BrickSlotView::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(p1, null, p2)
                            BrickSlotView::class.java == CheckedTextView::class.java -> CheckedTextView(p1, null, p2, p3)
                            BrickSlotView::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(p1, null, p2, p3)
                            BrickSlotView::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(p1, null, p2, p3)
                            BrickSlotView::class.java == RatingBar::class.java -> RatingBar(p1, null, p2, p3)
                            BrickSlotView::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(p1, null, p2)
                            BrickSlotView::class.java == SeekBar::class.java -> SeekBar(p1, null, p2, p3)
                            BrickSlotView::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(p1, null, p2)
                            // No RadioGroup entry exists in this branch, so a styled RadioGroup
                            // request would go to CustomViewFactory.
                            BrickSlotView::class.java == ProgressBar::class.java -> ProgressBar(p1, null, p2, p3)
                            BrickSlotView::class.java == Space::class.java -> Space(p1, null, p2, p3)
                            // This entry is taken for this object and calls BrickSlotView(p1, p2,
                            // p3). For example, (ctx, 0, 9) builds BrickSlotView(ctx, 0, 9), with
                            // both values passed through unchanged.
                            BrickSlotView::class.java == BrickSlotView::class.java -> BrickSlotView(p1, p2, p3)
                            BrickSlotView::class.java == RecyclerView::class.java -> RecyclerView(p1, null, p2)
                            BrickSlotView::class.java == Toolbar::class.java -> Toolbar(p1, null, p2)
                            BrickSlotView::class.java == View::class.java -> View(p1, null, p2, p3)
                            BrickSlotView::class.java == FloatingActionButton::class.java -> FloatingActionButton(p1, null, p2)
                            // Unmatched classes reach CustomViewFactory.createView with the class,
                            // the context, p2 and p3, and the result is cast to BrickSlotView.
                            BrickSlotView::class.java == SwitchCompat::class.java -> SwitchView(p1, p2)
                            else -> CustomViewFactory.createView(BrickSlotView::class.java, p1, p2, p3)
                        }
                     as BrickSlotView
         }
     }
 }
