/*
 * Builds a vertical keypad of four rows, each with three equal-weight buttons; the bottom row has
 * a hidden slot, zero and an erase key. Every press calls one of two stored lambdas, and the
 * lambda is read at click time. setOnCharPressed, setOnKeyBackspacePressed, setInputConnection and
 * bindToEditText each overwrite those lambdas, so the last call wins. setAdditionalButtonType
 * turns the hidden slot into a comma key.
 */
package com.yandex.bank.widgets.common.keyboard

import android.view.inputmethod.InputConnection
import logging.Logger

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import kotlin.math.max
import kotlin.math.min

/** A keypad of the digits with a backspace key; each press goes to the listener set for it. */
class NumberKeyboardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Both default to no-ops, so a press before any listener is set does nothing.
     */
    private var onCharPressed: (Char) -> Unit = {}
    private var onBackspacePressed: () -> Unit = {}

    init {
        orientation = VERTICAL
        // The space becomes an invisible button that still takes its weighted width, which keeps
        // zero in the middle column.
        listOf("123", "456", "789", " 0<").forEach { keys ->
            val row = LinearLayout(context)
            keys.forEach { key ->
                val button = Button(context).apply {
                    gravity = Gravity.CENTER
                    when (key) {
                        ' ' -> visibility = INVISIBLE
                        '<' -> {
                            text = "Стереть"
                            setOnClickListener { onBackspacePressed() }
                        }
                        else -> {
                            text = key.toString()
                            setOnClickListener { onCharPressed(key) }
                        }
                    }
                }
                row.addView(button, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    /** The key left of zero: none, or a comma. */
    enum class AdditionalButtonType { NONE, COMMA }

    fun setAdditionalButtonType(type: AdditionalButtonType) {
        // Relies on the last row being " 0<" and its first button being the placeholder slot.
        val key = (getChildAt(childCount - 1) as LinearLayout).getChildAt(0) as Button
        key.visibility = if (type == AdditionalButtonType.COMMA) VISIBLE else INVISIBLE
        // The comma text and listener are set for both types; only visibility differs, so NONE
        // hides an otherwise working comma key.
        key.text = ","
        key.setOnClickListener { onCharPressed(',') }
    }

    /** Shows the keys as placeholders that take no presses while what they type into loads. */
    fun setSkeletonMode(skeleton: Boolean) {
        alpha = if (skeleton) 0.4f else 1f
        // Every button is toggled, including the invisible placeholder.
        for (i in 0 until childCount) (getChildAt(i) as LinearLayout).let { row ->
            for (j in 0 until row.childCount) row.getChildAt(j).isEnabled = !skeleton
        }
    }

    fun setOnCharPressed(listener: (Char) -> Unit) {
        onCharPressed = listener
    }

    fun setOnKeyBackspacePressed(listener: () -> Unit) {
        onBackspacePressed = listener
    }

    /** The keys type into [connection]: a digit is committed at the cursor, backspace deletes the character before it. */
    fun setInputConnection(connection: InputConnection) {
        // A new cursor position of 1 places the cursor after the committed character.
        onCharPressed = { connection.commitText(it.toString(), 1) }
        onBackspacePressed = { connection.deleteSurroundingText(1, 0) }
    }
}

/**
 * Edits the EditText's Editable directly and replaces both press listeners.
 */
fun NumberKeyboardView.bindToEditText(editText: EditText) {
    // setting ShowSoftInputOnFocus prevents keyboard opening
    // all input is handled by pressing buttons
    editText.showSoftInputOnFocus = false
    setOnCharPressed {
        editText.requestFocus()
        val showLog = editText.selectionStart > editText.selectionEnd
        if (showLog) {
            Logger.error(
                "Selection start more than selection end (for EditText)",
                data = "selectionStart = ${editText.selectionStart}, " +
                    "selectionEnd = ${editText.selectionEnd}"
            )
        }

        // Start and end are ordered first because the selection can run backwards, which the check
        // above logs.
        val min = min(editText.selectionStart, editText.selectionEnd)
        val max = max(editText.selectionStart, editText.selectionEnd)
        if (min == max)
            editText.text.insert(min, "$it")
        else
            editText.text.replace(min, max, "$it")
        // Example: in "12" with the cursor at 0, pressing 5 gives "512"; 0 is less than lastIndex
        // 2, so the cursor moves to 1.
        if (min < editText.text.lastIndex)
            editText.setSelection(min + 1)
    }

    setOnKeyBackspacePressed {
        editText.requestFocus()
        val selectionStart = editText.selectionStart
        val selectionEnd = editText.selectionEnd
        // Nothing happens when the cursor is collapsed at position 0.
        if (selectionStart != selectionEnd || selectionStart != 0) {
            if (selectionStart != selectionEnd) {
                editText.text.delete(min(selectionStart, selectionEnd), max(selectionStart, selectionEnd))
                if (min(selectionStart, selectionEnd) < editText.text.lastIndex)
                    editText.setSelection(min(selectionStart, selectionEnd))
            } else {
                // Example: in "1234" with the cursor at 3, this deletes "3" to give "124"; 3 is
                // not less than lastIndex 2, so setSelection is skipped.
                editText.text.delete(selectionStart - 1, selectionStart)
                if (selectionStart < editText.text.lastIndex)
                    editText.setSelection(selectionStart - 1)
            }
        }
    }
}
