package com.yandex.passport.internal.ui.domik.litereg

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import com.yandex.passport.R

/**
 * The skip of a lite registration screen: a button on the screen and an item of the options menu, offered while
 * [needToShowSkipButton] holds; taking it reports [reportSkip] and runs [startLiteReg].
 */
internal class SkipButtonDelegate(
    private val startLiteReg: () -> Unit,
    private val needToShowSkipButton: () -> Boolean,
    private val reportSkip: () -> Unit,
) {
    fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (needToShowSkipButton()) inflater.inflate(R.menu.passport_skip, menu)
    }

    fun onViewCreated(view: View) {
        view.findViewById<View>(R.id.button_skip)?.apply {
            visibility = if (needToShowSkipButton()) View.VISIBLE else View.GONE
            setOnClickListener { skip() }
        }
    }

    fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_skip) return false
        skip()
        return true
    }

    private fun skip() {
        reportSkip()
        startLiteReg()
    }
}
