package transactionitems

import listitem.Banner

/** The last row of the transactions list while the next page loads. */
object TransactionLoaderItem : Banner

/** The last row of the transactions list when the next page failed, with its retry. */
object TransactionErrorItem : Banner
