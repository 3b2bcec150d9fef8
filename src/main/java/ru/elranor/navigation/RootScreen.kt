package ru.elranor.navigation

import navigator.Screen

/**
 * The bottom of a router's stack: it is never on the stack itself, so `backTo(RootScreen)` goes
 * back to the first screen.
 */
object RootScreen : Screen
