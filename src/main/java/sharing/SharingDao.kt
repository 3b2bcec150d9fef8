package sharing

import android.database.Cursor

/**
 * The sharingDao() of the messenger database: the chats that something may be shared to, newest first, as rows of
 * the chat's id, no user id, its internal id, name, flags, addressee and transient mark.
 */
interface SharingDao {
    /** The chats of every organization. */
    fun all(): Cursor

    /** The chats that belong to no organization. */
    fun personal(): Cursor

    /** The chats of the organization [orgId]. */
    fun forOrganization(orgId: Long): Cursor
}
