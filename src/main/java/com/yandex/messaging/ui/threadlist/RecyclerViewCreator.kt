/*
 * Creates the RecyclerView used by ThreadListUi from a context and two style values. It compares
 * RecyclerView with a fixed table of widget classes by exact class equality and calls the
 * constructor of the matching entry: short constructors when both values are zero, styled ones
 * otherwise. Only the RecyclerView entry can match, so the result is RecyclerView(context, null)
 * or RecyclerView(context, null, p2), and p3 never reaches the RecyclerView. The other table
 * entries mirror those in the BrickSlotView creators.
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
 * A function value of arity 3 that produces a RecyclerView.
 */
object RecyclerViewCreator : (Context, Int, Int) -> RecyclerView { 

     /**
      * p1 is the context, and p2 and p3 are style values. Any constructor that takes an
      * AttributeSet is given null, so no XML attributes apply.
      */
     override fun invoke(p1: Context, p2: Int, p3: Int): RecyclerView {
         // Only (0, 0) selects the unstyled constructors, and ThreadListUi passes exactly that.
         return if (p2 == 0 && p3 == 0) {
             // In this branch, paired entries build the AppCompat type for platform widgets. The
             // value of the when is cast to RecyclerView, so an entry producing any other widget
             // would throw ClassCastException; only the RecyclerView entry produces a
             // RecyclerView.
             when {
                            RecyclerView::class.java == TextView::class.java || RecyclerView::class.java == AppCompatTextView::class.java -> AppCompatTextView(p1)
                            RecyclerView::class.java == Button::class.java -> Button(p1)
                            RecyclerView::class.java == ImageView::class.java || RecyclerView::class.java == AppCompatImageView::class.java -> AppCompatImageView(p1, null)
                            RecyclerView::class.java == EditText::class.java || RecyclerView::class.java == AppCompatEditText::class.java -> AppCompatEditText(p1, null)
                            RecyclerView::class.java == Spinner::class.java -> Spinner(p1)
                            RecyclerView::class.java == ImageButton::class.java || RecyclerView::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(p1, null)
                            RecyclerView::class.java == CheckBox::class.java || RecyclerView::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(p1, null)
                            RecyclerView::class.java == RadioButton::class.java || RecyclerView::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(p1)
                            RecyclerView::class.java == RadioGroup::class.java -> RadioGroup(p1)
                            RecyclerView::class.java == CheckedTextView::class.java -> CheckedTextView(p1)
                            RecyclerView::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(p1)
                            RecyclerView::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(p1)
                            RecyclerView::class.java == RatingBar::class.java || RecyclerView::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(p1)
                            RecyclerView::class.java == SeekBar::class.java || RecyclerView::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(p1, null)
                            RecyclerView::class.java == ProgressBar::class.java -> ProgressBar(p1)
                            RecyclerView::class.java == Space::class.java -> Space(p1)
                            // BrickSlotView is a different class from RecyclerView, so this entry
                            // is false here, even though it is the matching entry in the
                            // BrickSlotView creators.
                            RecyclerView::class.java == BrickSlotView::class.java -> BrickSlotView(p1)
                            // This is the entry taken for this object. It gives RecyclerView(p1,
                            // null), the two-argument constructor with no attributes.
                            RecyclerView::class.java == RecyclerView::class.java -> RecyclerView(p1, null)
                            // RecyclerView is a View subclass, but this entry is never evaluated
                            // for it: when stops at the first true entry, which is the one above.
                            RecyclerView::class.java == View::class.java -> View(p1)
                            RecyclerView::class.java == Toolbar::class.java -> Toolbar(p1, null)
                            RecyclerView::class.java == FloatingActionButton::class.java -> FloatingActionButton(p1, null)
                            // SwitchCompat maps to SwitchView with a fixed switchStyle attribute.
                            // Anything outside the table is created by CustomViewFactory from the
                            // class and the context.
                            RecyclerView::class.java == SwitchCompat::class.java -> SwitchView(p1, com.yandex.passport.R.attr.switchStyle)
                            else -> CustomViewFactory.createView(RecyclerView::class.java, p1)
                        }
                     as RecyclerView
         } else {
             // In the styled branch, platform widgets take p2 and p3 through four-argument
             // constructors, while AppCompat widgets, RecyclerView, Toolbar, FloatingActionButton
             // and SwitchView take only p2.
             when {
                            RecyclerView::class.java == TextView::class.java -> TextView(p1, null, p2, p3)
                            RecyclerView::class.java == AppCompatTextView::class.java-> AppCompatTextView(p1, null, p2)
                            RecyclerView::class.java == Button::class.java -> Button(p1, null, p2, p3)
                            RecyclerView::class.java == ImageView::class.java -> ImageView(p1, null, p2, p3)
                            RecyclerView::class.java == AppCompatImageView::class.java -> AppCompatImageView(p1, null, p2)
                            RecyclerView::class.java == EditText::class.java -> EditText(p1, null, p2, p3)
                            RecyclerView::class.java == AppCompatEditText::class.java -> AppCompatEditText(p1, null, p2)
                            RecyclerView::class.java == Spinner::class.java -> Spinner(p1, null, p2, p3)
                            RecyclerView::class.java == ImageButton::class.java -> ImageButton(p1, null, p2, p3)
                            RecyclerView::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(p1, null, p2)
                            RecyclerView::class.java == CheckBox::class.java -> CheckBox(p1, null, p2, p3)
                            RecyclerView::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(p1, null, p2)
                            RecyclerView::class.java == RadioButton::class.java -> RadioButton(p1, null, p2, p3)
                            RecyclerView::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(p1, null, p2)
                            RecyclerView::class.java == CheckedTextView::class.java -> CheckedTextView(p1, null, p2, p3)
                            RecyclerView::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(p1, null, p2, p3)
                            RecyclerView::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(p1, null, p2, p3)
                            RecyclerView::class.java == RatingBar::class.java -> RatingBar(p1, null, p2, p3)
                            RecyclerView::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(p1, null, p2)
                            RecyclerView::class.java == SeekBar::class.java -> SeekBar(p1, null, p2, p3)
                            RecyclerView::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(p1, null, p2)
                            RecyclerView::class.java == ProgressBar::class.java -> ProgressBar(p1, null, p2, p3)
                            // RadioGroup, which is present in the unstyled branch, has no entry
                            // here and would fall through to CustomViewFactory.
                            RecyclerView::class.java == Space::class.java -> Space(p1, null, p2, p3)
                            RecyclerView::class.java == BrickSlotView::class.java -> BrickSlotView(p1, p2, p3)
                            // This is the entry taken for this object. RecyclerView(p1, null, p2)
                            // passes p2 as the style attribute and ignores p3, so (ctx, 0, 5) ends
                            // up as RecyclerView(ctx, null, 0) and the 5 is discarded.
                            RecyclerView::class.java == RecyclerView::class.java -> RecyclerView(p1, null, p2)
                            RecyclerView::class.java == Toolbar::class.java -> Toolbar(p1, null, p2)
                            RecyclerView::class.java == View::class.java -> View(p1, null, p2, p3)
                            RecyclerView::class.java == FloatingActionButton::class.java -> FloatingActionButton(p1, null, p2)
                            // Classes outside the table reach CustomViewFactory with the class,
                            // the context, p2 and p3, and the result is cast to RecyclerView.
                            RecyclerView::class.java == SwitchCompat::class.java -> SwitchView(p1, p2)
                            else -> CustomViewFactory.createView(RecyclerView::class.java, p1, p2, p3)
                        }
                     as RecyclerView
         }
     }
 }
