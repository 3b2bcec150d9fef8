package items

import listitem.Banner

/** The dashboard list's last row when its next page of transactions failed, with a retry. */
object PagingErrorItem : Banner
