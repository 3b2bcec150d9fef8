package fz

/** The transfers' navigation beyond their own router; the screens joined so far use none of it. */
interface NavigationHelper
