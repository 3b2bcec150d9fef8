package transactionsview

/** The transactions widget that screens show. */
interface TransactionsViewFeature
