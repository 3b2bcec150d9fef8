package bankholder

import bankcomponent.BankComponent

/** The process's bank graph, set once at start by the app. */
object BankComponentHolder {
    lateinit var component: BankComponent
}
