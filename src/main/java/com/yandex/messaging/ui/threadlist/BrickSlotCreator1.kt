/*
 * Creates a slot view from a context and two style values. It compares the fixed class
 * BrickSlotView against a table of widget classes and calls the constructor of the entry that
 * matches. When both values are zero it uses the short constructors; otherwise it forwards the
 * values to styled constructors. Each check compares constant class literals by exact equality, so
 * only the BrickSlotView entry can match, and the result is BrickSlotView(context) or
 * BrickSlotView(context, p2, p3). ThreadListUi calls this object once, with zeros, to build its
 * toolbar slot.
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
 * A function value of arity 3. Callers use it as (context, styleAttr, styleRes) -> BrickSlotView.
 */
object BrickSlotCreator1 : (Context, Int, Int) -> BrickSlotView { 

     /**
      * p1 is the context, and p2 and p3 are the two style values. Every constructor that takes an
      * AttributeSet receives null, so no XML attributes reach the created view; styling can come
      * only from the theme and these two values.
      */
     override fun invoke(p1: Context, p2: Int, p3: Int): BrickSlotView {
         // Both values must be zero to take the short constructors. A single nonzero value, such
         // as p2 = 0 with p3 = 5, sends the call to the styled branch below.
         return if (p2 == 0 && p3 == 0) {
             // In this unstyled branch, several platform classes share an entry with their
             // AppCompat counterpart and are built as the AppCompat type, so a TextView entry
             // would produce an AppCompatTextView. The value of the when is then cast to
             // BrickSlotView, which succeeds for the BrickSlotView entry and would throw
             // ClassCastException for any other widget.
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
                            // This is the entry taken for this object: the class is compared with
                            // itself, so the call returns BrickSlotView(p1). Every entry above it
                            // compares BrickSlotView with a different class and is false.
                            BrickSlotView::class.java == BrickSlotView::class.java -> BrickSlotView(p1)
                            BrickSlotView::class.java == RecyclerView::class.java -> RecyclerView(p1, null)
                            // Equality is exact rather than a subtype test, so a View subclass
                            // does not fall into this entry. Each class literal appears once in
                            // the table, so entry order never changes which constructor runs.
                            BrickSlotView::class.java == View::class.java -> View(p1)
                            BrickSlotView::class.java == Toolbar::class.java -> Toolbar(p1, null)
                            BrickSlotView::class.java == FloatingActionButton::class.java -> FloatingActionButton(p1, null)
                            // A SwitchCompat request gets a SwitchView built with a fixed
                            // switchStyle attribute. Any class with no entry goes to
                            // CustomViewFactory.createView with the class and the context.
                            BrickSlotView::class.java == SwitchCompat::class.java -> SwitchView(p1, com.yandex.passport.R.attr.switchStyle)
                            else -> CustomViewFactory.createView(BrickSlotView::class.java, p1)
                        }
                     as BrickSlotView
         } else {
             // In the styled branch, each platform class keeps its own type and gets both p2 and
             // p3 through its four-argument constructor. AppCompat classes, RecyclerView, Toolbar
             // and FloatingActionButton get p2 alone, so p3 has no effect for them.
             when {
                            // Unlike the unstyled branch, TextView and AppCompatTextView are
                            // separate entries here, so TextView stays a plain TextView.
                            BrickSlotView::class.java == TextView::class.java -> TextView(p1, null, p2, p3)
                            BrickSlotView::class.java == AppCompatTextView::class.java-> AppCompatTextView(p1, null, p2)
                            BrickSlotView::class.java == Button::class.java -> Button(p1, null, p2, p3)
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
                            // RadioGroup has no entry in this branch, so with a nonzero style
                            // value it would reach CustomViewFactory instead of its own
                            // constructor.
                            BrickSlotView::class.java == ProgressBar::class.java -> ProgressBar(p1, null, p2, p3)
                            BrickSlotView::class.java == Space::class.java -> Space(p1, null, p2, p3)
                            // This is the entry taken for this object: p2 and p3 go unchanged to
                            // BrickSlotView's three-argument constructor, so a call with (ctx, 0,
                            // 5) yields BrickSlotView(ctx, 0, 5).
                            BrickSlotView::class.java == BrickSlotView::class.java -> BrickSlotView(p1, p2, p3)
                            BrickSlotView::class.java == RecyclerView::class.java -> RecyclerView(p1, null, p2)
                            BrickSlotView::class.java == Toolbar::class.java -> Toolbar(p1, null, p2)
                            BrickSlotView::class.java == View::class.java -> View(p1, null, p2, p3)
                            BrickSlotView::class.java == FloatingActionButton::class.java -> FloatingActionButton(p1, null, p2)
                            // SwitchView receives only p2. Unmatched classes go to
                            // CustomViewFactory.createView with the class, the context and both
                            // style values, and the result is cast to BrickSlotView.
                            BrickSlotView::class.java == SwitchCompat::class.java -> SwitchView(p1, p2)
                            else -> CustomViewFactory.createView(BrickSlotView::class.java, p1, p2, p3)
                        }
                     as BrickSlotView
         }
     }
 }
