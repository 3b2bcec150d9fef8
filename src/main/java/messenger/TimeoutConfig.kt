package messenger

/** How many seconds a server call may take. */
class TimeoutConfig(val seconds: Int)
