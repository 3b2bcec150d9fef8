package feedback

/** What a haptic signal tells the user. */
enum class FeedbackEvent { Error }
