package screens

import android.content.Context
import android.view.View
import com.github.terrakok.cicerone.Screen

/** A screen drawn as a view inside a NavigationView (the station card, the order flow). */
interface ViewScreen : Screen {
    fun createView(context: Context): View
}
