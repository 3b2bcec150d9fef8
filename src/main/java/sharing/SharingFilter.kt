package sharing

/** Which chats and users the sharing screen lists. */
typealias SharingFilter = searchfilter.SearchFilter
