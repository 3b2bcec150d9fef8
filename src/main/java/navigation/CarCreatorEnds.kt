package navigation

import com.github.terrakok.cicerone.Screen

/** The car creator's end: a car was added. */
object CarAdded : Screen

/** The car creator's end after a car found by its plate was added. */
object NextScreen : Screen
