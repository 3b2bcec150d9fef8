/*
 * A view predicate that accepts every view passed to it.
 */
package ru.elranor.recycler

import android.view.View

internal object AllViewsFilter : (View) -> Boolean {

    override fun invoke(p: View) =
        true
}
