package type

/** The kind of consumer a targeted query is for; the queries this build sends name none. */
enum class CONSUMER_TYPE
