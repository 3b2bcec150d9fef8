package screens

import com.github.terrakok.cicerone.Screen

/** The order sheet's first step (the sheet's navigator opens it), under the order step after a MasterPass link. */
class MainScreen : Screen
