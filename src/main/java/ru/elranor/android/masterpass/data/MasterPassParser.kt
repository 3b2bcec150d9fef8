/*
 * Holds two regular expressions, each compiled on first access and matching a six-character run of
 * binary digits.
 */
package ru.elranor.android.masterpass.data

import java.util.regex.Pattern

object MasterPassParser {

    val linkedAccountPattern: Pattern by lazy { Pattern.compile("([0-1]1110[0-1])") }
    val unlinkedAccountPattern: Pattern by lazy { Pattern.compile("([0-1]1100[0-1])") }

}
