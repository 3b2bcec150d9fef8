package screens

/** Makes the cashback feature's screens. */
interface CashbackScreenFactory
