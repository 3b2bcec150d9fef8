package familyinvite

/** The plus backend's invitations to the user's family subscription. */
interface InviteToFamilyRepository
