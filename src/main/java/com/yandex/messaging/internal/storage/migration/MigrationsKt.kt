/*
 * Builds Room schema migrations as version-to-version steps. Each step wraps a lambda of raw SQL
 * in a Migration object through dbMigration. The exported migrations array hands these steps to
 * the database builder, which applies consecutive steps from the stored version up to the target
 * version. The steps in the array run from 42→43 through 49→50.
 */
package com.yandex.messaging.internal.storage.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adapts a plain lambda into Room's Migration, so each step reads as its version pair plus a SQL
 * body.
 */
private fun dbMigration(
    startVersion: Int,
    endVersion: Int,
    migrationBody: (SupportSQLiteDatabase) -> Unit,
) = object : Migration(startVersion, endVersion) {
    override fun migrate(database: SupportSQLiteDatabase) = migrationBody(database)
}

/**
 * Existing rows get 0 for the new non-null column through its DEFAULT.
 */
private val migration42to43 = dbMigration(42, 43) { database ->

    database.execSQL(
        "ALTER TABLE `revisions`" +
            " ADD COLUMN `last_thread_message_timestamp` INTEGER NOT NULL DEFAULT 0;"
    )
}

private val migration43to44 = dbMigration(43, 44) { database ->
    database.execSQL(
        """CREATE TABLE IF NOT EXISTS `experiments` (
    `experiment_id` INTEGER NOT NULL,
    `name` TEXT NOT NULL,
    `data` TEXT,
    PRIMARY KEY(`experiment_id`)
)""".trimIndent()
    )
    // The unique index rejects a second experiment with the same name.
    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `exp_unique_name` ON `experiments` (`name`)")
}

/**
 * Removes the experiments table created by the previous step, and SQLite drops its unique index
 * with it.
 */
private val migration44to45 = dbMigration(44, 45) { database ->
    database.execSQL("DROP TABLE IF EXISTS `experiments`")
}

private val migration45to46 = dbMigration(45, 46) { database ->
    // Drop the thread tables content and recreate `threads_messages_view` in a new format
    database.execSQL("DROP TABLE IF EXISTS `threads_messages_view`")
    // Rows in threads_view are deleted rather than the table being dropped, so its schema stays as
    // it was.
    database.execSQL("DELETE FROM `threads_view`")
    // Declaring rowid as an INTEGER PRIMARY KEY makes it an alias of SQLite's row id, so inserts
    // that omit it get one assigned.
    database.execSQL("CREATE TABLE IF NOT EXISTS `threads_messages_view` (`rowid` INTEGER, `messages_view_history_id` INTEGER NOT NULL, `thread_internal_id` INTEGER NOT NULL, PRIMARY KEY(`rowid`))")
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_threads_messages_view_thread_internal_id` ON `threads_messages_view` (`thread_internal_id`)")
}

private val migration47to48 = dbMigration(47, 48) { database ->
    // Add translation message columns
    database.execSQL("ALTER TABLE `messages_view` ADD COLUMN `message_version` INTEGER NOT NULL DEFAULT 0")
    database.execSQL("ALTER TABLE `messages_view` ADD COLUMN `original_lang` TEXT")
    database.execSQL("ALTER TABLE `messages_view` ADD COLUMN `translated_lang` TEXT")
    database.execSQL("ALTER TABLE `messages_view` ADD COLUMN `translated_text` TEXT")

    // Create translation settings table
    database.execSQL("CREATE TABLE IF NOT EXISTS `chat_translations` (`chat_internal_id` INTEGER NOT NULL, `translation_lang` TEXT, PRIMARY KEY(`chat_internal_id`))")

    // Create translation cache table
    database.execSQL("CREATE TABLE IF NOT EXISTS `message_translations` (`row_id` INTEGER, `chat_internal_id` INTEGER NOT NULL, `message_history_id` INTEGER NOT NULL, `version` INTEGER NOT NULL, `original_lang` TEXT NOT NULL, `translated_lang` TEXT NOT NULL, `translated_text` TEXT NOT NULL, PRIMARY KEY(`row_id`))")
    // The composite index lets a cached translation be found by chat, message and version without
    // a table scan.
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_message_translations_chat_internal_id_message_history_id_version` ON `message_translations` (`chat_internal_id`, `message_history_id`, `version`)")
}

private val migration48to49 = dbMigration(48, 49) { database ->
    // Add 'rights' field to 'user_roles' table
    database.execSQL("ALTER TABLE user_roles ADD COLUMN rights INTEGER NOT NULL DEFAULT 0")
    // Copies each chat's rights into its role rows and resets version to 0 before chats loses its
    // rights column below. A role row with no matching chat would receive null, which the NOT NULL
    // column refuses, and the migration would fail.
    database.execSQL(
        """UPDATE user_roles SET
    version = 0,
    rights = (
        SELECT rights
        FROM chats
        WHERE chats.chat_internal_id = user_roles.chat_internal_id
    )""".trimIndent()
    )

    // Removes rights from chats by rebuilding the table. A new table without that column is
    // created, rows are copied by column name, the old table is dropped and the new one is
    // renamed.
    database.execSQL("CREATE TABLE IF NOT EXISTS `_new_chats` (`chat_internal_id` INTEGER NOT NULL, `chat_id` TEXT NOT NULL, `create_time` REAL NOT NULL, `addressee_id` TEXT, `name` TEXT, `avatar_id` TEXT, `seen_marker` INTEGER, `owner_last_seen_sequence_number` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `other_seen_marker` INTEGER, `version` INTEGER NOT NULL, `invite_hash` TEXT, `description` TEXT, `alias` TEXT, `current_profile_id` TEXT, `is_transient` INTEGER NOT NULL, `min_message_timestamp` INTEGER, `parent_internal_id` INTEGER, `parent_message_timestamp` INTEGER, `last_timestamp` INTEGER, `last_seq_no` INTEGER, PRIMARY KEY(`chat_internal_id`))")
    database.execSQL("INSERT INTO `_new_chats` (`min_message_timestamp`,`last_timestamp`,`create_time`,`addressee_id`,`flags`,`owner_last_seen_sequence_number`,`description`,`chat_internal_id`,`is_transient`,`last_seq_no`,`seen_marker`,`version`,`chat_id`,`parent_internal_id`,`avatar_id`,`other_seen_marker`,`name`,`alias`,`invite_hash`,`current_profile_id`,`parent_message_timestamp`) SELECT `min_message_timestamp`,`last_timestamp`,`create_time`,`addressee_id`,`flags`,`owner_last_seen_sequence_number`,`description`,`chat_internal_id`,`is_transient`,`last_seq_no`,`seen_marker`,`version`,`chat_id`,`parent_internal_id`,`avatar_id`,`other_seen_marker`,`name`,`alias`,`invite_hash`,`current_profile_id`,`parent_message_timestamp` FROM `chats`")
    // Dropping chats also drops its indexes, so they are recreated on the renamed table below.
    database.execSQL("DROP TABLE `chats`")
    database.execSQL("ALTER TABLE `_new_chats` RENAME TO `chats`")
    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `chat_unique_id` ON `chats` (`chat_id`)")
    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_chats_addressee_id` ON `chats` (`addressee_id`)")
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_chats_invite_hash` ON `chats` (`invite_hash`)")
    database.execSQL("CREATE INDEX IF NOT EXISTS `index_chats_parent_internal_id` ON `chats` (`parent_internal_id`)")

}

/**
 * The table is keyed by the text chat_id, so each chat holds at most one miniapp url.
 */
private val migration49to50 = dbMigration(49, 50) { database ->

    // Add miniapp table
    database.execSQL("CREATE TABLE IF NOT EXISTS `chat_miniapp` (\n" +
        "    `chat_id` TEXT NOT NULL,\n" +
        "    `miniapp_url` TEXT,\n" +
        "    PRIMARY KEY(`chat_id`)\n" +
        ")")
}

/**
 * Room selects steps by their start and end versions when it opens an older database, so a step's
 * place in this array does not decide when it runs.
 */
internal val migrations = arrayOf(
    migration42to43,
    migration43to44,
    migration44to45,
    migration45to46,
    migration47to48,
    migration48to49,
    migration49to50,
)
