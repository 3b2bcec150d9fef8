package messenger

/** How many days of a chat's history the SDK keeps. */
class HistoryConfig(val days: Int)
