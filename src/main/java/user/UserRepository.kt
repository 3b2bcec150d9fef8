package user

/** The signed-in user's profile as the plus backend has it. */
interface UserRepository
