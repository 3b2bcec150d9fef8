/*
 * Sorts saved MasterPass phones newest first by comparing the second phone's last-used time
 * against the first's.
 */
package ru.elranor.android.masterpass.data

internal class LastUsedComparator :
    Comparator<MasterPassPreferencesStorage.MasterPassPhone> {
    override fun compare(o1: MasterPassPreferencesStorage.MasterPassPhone, o2: MasterPassPreferencesStorage.MasterPassPhone): Int {
        return o2.lastUsedDate.compareTo(o1.lastUsedDate)
    }
}
