package com.yandex.bank.widgets.common.keyboard

import logging.Logger

import android.widget.EditText

import kotlin.math.max
import kotlin.math.min

fun NumberKeyboardView.bindToEditText(editText: EditText) {
    // setting ShowSoftInputOnFocus prevents keyboard opening
    // all input is handled by pressing buttons
    editText.showSoftInputOnFocus = false
    setOnCharPressed {
        editText.requestFocus()
        // A reversed selection is only logged. min/max below normalise it.
        val showLog = editText.selectionStart > editText.selectionEnd
        if (showLog) {
            Logger.error(
                "Selection start more than selection end (for EditText)",
                details = "selectionStart = ${editText.selectionStart}, " +
                    "selectionEnd = ${editText.selectionEnd}"
            )
        }

        val min = min(editText.selectionStart, editText.selectionEnd)
        val max = max(editText.selectionStart, editText.selectionEnd)
        if (min == max)
            editText.text.insert(min, "$it")
        else
            editText.text.replace(min, max, "$it")
        // The caret moves past the inserted character only when it is before the last index.
        // Otherwise it is left as is.
        if (min < editText.text.lastIndex)
            editText.setSelection(min + 1)
    }

    setOnKeyBackspacePressed {
        editText.requestFocus()
        val selectionStart = editText.selectionStart
        val selectionEnd = editText.selectionEnd
        // With no selection and the caret at 0, nothing is deleted.
        if (selectionStart != selectionEnd || selectionStart != 0) {
            if (selectionStart != selectionEnd) {
                editText.text.delete(selectionStart, selectionEnd)
                if (selectionStart < editText.text.lastIndex)
                    editText.setSelection(selectionStart)
            } else {
                // With no selection, the character before the caret is deleted.
                editText.text.delete(selectionStart - 1, selectionStart)
                if (selectionStart < editText.text.lastIndex)
                    editText.setSelection(selectionStart - 1)
            }
        }
    }
}
