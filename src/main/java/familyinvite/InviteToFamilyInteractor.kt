package familyinvite

/** Invites another user to the family subscription through [repository]. */
class InviteToFamilyInteractor(private val repository: InviteToFamilyRepository)
