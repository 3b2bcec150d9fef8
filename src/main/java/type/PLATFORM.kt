package type

/** The platforms the backend's configuration is given for. */
enum class PLATFORM { ANDROID }
