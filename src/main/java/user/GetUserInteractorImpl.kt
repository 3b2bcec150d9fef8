package user

/** Gives the host the signed-in user's profile from [userRepository]. */
class GetUserInteractorImpl(private val userRepository: UserRepository)
