/*
 * Look-ups for the about screen's views in the fragment's view, searching the tree again on each
 * read.
 */
package kotlinx.android.synthetic.main.fragment_about_app

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ru.elranor.ui.TankerToolbar
import ru.yandex.mobile.gasstations.R

/** The views of layout/fragment_about_app, looked up by id in the fragment's view. */
val Fragment.toolbar: TankerToolbar get() = requireView().findViewById(R.id.toolbar)
val Fragment.version: TextView get() = requireView().findViewById(R.id.version)
/**
 * copy and icon read view rather than requireView, so they give null when the fragment has no
 * view. The other getters throw IllegalStateException then.
 */
val Fragment.copy: TextView? get() = view?.findViewById(R.id.copy)
val Fragment.icon: View? get() = view?.findViewById(R.id.icon)
val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
