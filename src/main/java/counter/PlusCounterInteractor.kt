package counter

/** The unread counter of the home page's entry points. */
interface PlusCounterInteractor
