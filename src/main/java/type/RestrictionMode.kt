package type

/** The content restriction the user's queries are under; the host sets none. */
enum class RestrictionMode { NONE }
