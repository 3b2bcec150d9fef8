package navigator

/** A destination of a router (Cicerone's screen). */
typealias Screen = com.github.terrakok.cicerone.Screen
