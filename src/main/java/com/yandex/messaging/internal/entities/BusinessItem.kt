package com.yandex.messaging.internal.entities

/**
 * One participant of a chat: a user (by guid), or a whole group or department of an organization
 * (ids "group/<n>", "department/<n>").
 */
sealed class BusinessItem {
    abstract val id: String

    class User(val guid: String) : BusinessItem() {
        override val id: String get() = guid

        val userId: String get() = guid
    }

    class Group(override val id: String, val name: String?, val membersCount: Int = 0) : BusinessItem()

    class Department(override val id: String, val name: String?, val membersCount: Int = 0) : BusinessItem()

    companion object {
        const val GROUP = "group/"
        const val DEPARTMENT = "department/"

        fun fromDepartment(data: DepartmentData) = Department(DEPARTMENT + data.id, data.name)

        fun fromGroup(data: GroupData) = Group(GROUP + data.id, data.name)

        /** The user that a search found. */
        fun fromSearchItem(data: UserData): BusinessItem? = User(data.userId)

        fun isUserId(id: String) = parseGroupId(id) == null && parseDepartmentId(id) == null

        fun parseGroupId(id: String?): Long? = id?.removePrefix(GROUP)?.takeIf { it != id }?.toLongOrNull()

        fun parseDepartmentId(id: String?): Long? = id?.removePrefix(DEPARTMENT)?.takeIf { it != id }?.toLongOrNull()
    }
}
