package balances

/** The user's Plus balances as the home page shows them. */
interface ViewStateHolder
