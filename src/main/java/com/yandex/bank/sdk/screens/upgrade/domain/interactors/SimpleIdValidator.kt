/*
 * Normalizes and validates the fields of an identity form: first, last and middle name, birthday,
 * an INN_OR_SNILS number and a passport number. Rules come from a SimpleIdValidation config, which
 * supplies on/off flags, regexes, name delimiters and age limits. The second document type comes
 * from the current FormHolder state. formatSimpleIdFormField rewrites raw input only when
 * autocorrect is enabled. validateField returns Valid or Invalid only when validation is enabled,
 * and otherwise accepts everything. The 12-digit number is checked by the companion isValid, and
 * the 11-digit one by isValidSnilsChecksum.
 */
package com.yandex.bank.sdk.screens.upgrade.domain.interactors

import com.yandex.bank.core.utils.date.BankDateFormat
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.rconfig.SimpleIdValidation
import com.yandex.bank.sdk.screens.upgrade.domain.entities.SimpleIdFormFieldEntity
import com.yandex.bank.sdk.screens.upgrade.domain.entities.UpgradeFormEntity
import com.yandex.bank.sdk.screens.upgrade.domain.entities.FormHolder
import dateformatting.parseDate
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.utils.ext.replaceWhitespace
import java.util.Calendar

internal class SimpleIdValidator(
    private val simpleIdValidation: SimpleIdValidation,
    private val formHolder: FormHolder
) {

    /**
     * An Invalid with a null message is a rejection that carries no text; it is used for a wrong
     * length or a number that doesn't match the chosen document type.
     */
    sealed class ValidationResult {
        object Valid : ValidationResult()
        data class Invalid(val message: Text?) : ValidationResult() {
            override fun toString(): String = "Error(message=$message)"
        }
    }

    /**
     * The patterns are compiled once, when the object is built, so a config string that is not a
     * valid pattern makes construction throw.
     */
    private val passportNumberRegex = simpleIdValidation.passportNumberRegex.toRegex()
    private val nameRegex = simpleIdValidation.nameRegex.toRegex()
    private val lastNameRegex = simpleIdValidation.lastnameRegex.toRegex()
    private val middleNameRegex = simpleIdValidation.middleNameRegex.toRegex()

    /**
     * Reads the state on every call, so formatting and validation follow the document type
     * selected at the moment.
     */
    private fun getSecondDocumentType() = formHolder.state.value.secondDocumentType

    fun formatSimpleIdFormField(field: SimpleIdFormFieldEntity, content: String): String {
        if (!simpleIdValidation.autocorrectEnabled) {
            return content
        }

        // For names, only the characters in preCapitalizedDelimiters are trimmed from the ends,
        // not plain spaces unless a space is one of them. For example, with "-" as the delimiter,
        // "anna-MARIA" becomes "anna-maria", then "Anna-maria", and the fold gives "Anna-Maria".
        return when (field) {
            SimpleIdFormFieldEntity.FIRST_NAME,
            SimpleIdFormFieldEntity.LAST_NAME,
            SimpleIdFormFieldEntity.MIDDLE_NAME -> {
                content.replaceWhitespace(" ")
                    .trim(*simpleIdValidation.preCapitalizedDelimiters.toCharArray())
                    .lowercase().replaceFirstChar { it.uppercaseChar() }.run {
                    // Capitalizes the letter that follows each delimiter; the rest stays lowercase
                    simpleIdValidation.preCapitalizedDelimiters.fold(this) { acc, s ->
                        acc.replace(
                            Regex(Regex.escape(s.toString()) + "(.)")
                        ) { "$s${it.groupValues[1].uppercase()}" }
                    }
                }
            }
            SimpleIdFormFieldEntity.BIRTHDAY -> {
                return content
            }
            // Digits are spread out with spaces only if the input already passes the 11-digit
            // checksum and INN is not the chosen type. For example, "11223344595" becomes "1 1 2 2
            // 3 3 4 4 5 9 5". Input that is already spaced comes out the same, because whitespace
            // is removed first.
            SimpleIdFormFieldEntity.INN_OR_SNILS -> {
                if (isValidSnilsDigits(content) &&
                    getSecondDocumentType() != UpgradeFormEntity.SecondDocumentType.INN
                ) {
                    content.replaceWhitespace("").toList().joinToString(" ").trim()
                } else {
                    content
                }
            }
            // Splits after the fourth character: "1234567890" becomes "1234 567890". Short input
            // such as "123" gives "123 ", and trim turns it back into "123".
            SimpleIdFormFieldEntity.PASSPORT_NUMBER -> {
                val value = content.replaceWhitespace("")
                "${value.take(4)} ${value.drop(4)}".trim()
            }
        }
    }

    /**
     * Whitespace is ignored, but any other non-digit character makes the digit count differ from
     * the length, which rejects the input before the checksum is run.
     */
    fun isValidInn(string: String): Boolean {
        val length = string.replaceWhitespace("").length
        val digits = string.mapNotNull { it.digitToIntOrNull() }
        return if (digits.size == length && digits.size == 12) {
            isValid(digits)
        } else {
            false
        }
    }

    /**
     * Uses the same length test as isValidInn, but for 11 digits and the SNILS checksum.
     * formatSimpleIdFormField calls it to decide whether to space the digits.
     */
    fun isValidSnilsDigits(content: String): Boolean {
        val length = content.replaceWhitespace("").length
        val digits = content.mapNotNull { it.digitToIntOrNull() }
        return if (digits.size == length && digits.size == 11) {
            isValidSnilsChecksum(digits)
        } else {
            false
        }
    }

    fun validateField(field: SimpleIdFormFieldEntity, content: String): ValidationResult {
        if (!simpleIdValidation.validationEnabled) {
            return ValidationResult.Valid
        }

        return when (field) {
            SimpleIdFormFieldEntity.FIRST_NAME -> {
                when {
                    !nameRegex.matches(content) -> {
                        ValidationResult.Invalid(Text.Resource(R.string.bank_sdk_uprid_notValid_error_title))
                    }
                    else -> ValidationResult.Valid
                }
            }
            SimpleIdFormFieldEntity.LAST_NAME -> {
                when {
                    !lastNameRegex.matches(content) -> ValidationResult.Invalid(
                        Text.Resource(R.string.bank_sdk_uprid_notValid_error_title)
                    )
                    else -> ValidationResult.Valid
                }
            }
            SimpleIdFormFieldEntity.MIDDLE_NAME -> {
                when {
                    !middleNameRegex.matches(content) -> ValidationResult.Invalid(
                        Text.Resource(R.string.bank_sdk_uprid_notValid_error_title)
                    )
                    else -> ValidationResult.Valid
                }
            }
            SimpleIdFormFieldEntity.BIRTHDAY -> {
                validateBirthday(content)
            }
            SimpleIdFormFieldEntity.INN_OR_SNILS -> {
                // digitsLength is null whenever a non-whitespace character is not a digit, so such
                // input falls to the else branch.
                val length = content.replaceWhitespace("").length
                val digits = content.mapNotNull { it.digitToIntOrNull() }
                val digitsLength = digits.takeIf { it.size == length }?.size
                when {
                    // A 12-digit number is rejected with no message if SNILS was chosen. Otherwise
                    // it must pass the companion checksum.
                    digitsLength == 12 -> {
                        if (getSecondDocumentType() == UpgradeFormEntity.SecondDocumentType.SNILS) {
                            ValidationResult.Invalid(null)
                        } else if (isValid(digits)) {
                            ValidationResult.Valid
                        } else {
                            ValidationResult.Invalid(Text.Resource(R.string.bank_sdk_uprid_notValid_error_title))
                        }
                    }
                    // Eleven digits beginning 0,0,1,0,0,1,9,9 with a ninth digit other than 9 are
                    // accepted without the checksum. Any other 11-digit input must pass
                    // isValidSnilsChecksum.
                    digitsLength == 11 -> {
                        if (getSecondDocumentType() == UpgradeFormEntity.SecondDocumentType.INN) {
                            ValidationResult.Invalid(null)
                        } else if (digits[0] == 0 &&
                            digits[1] == 0 &&
                            digits[2] == 1 &&
                            digits[3] == 0 &&
                            digits[4] == 0 &&
                            digits[5] == 1 &&
                            digits[6] == 9 &&
                            digits[7] == 9 &&
                            digits[8] != 9
                        ) {
                            ValidationResult.Valid
                        } else if (isValidSnilsChecksum(digits)) {
                            ValidationResult.Valid
                        } else {
                            ValidationResult.Invalid(Text.Resource(R.string.bank_sdk_uprid_notValid_error_title))
                        }
                    }
                    else -> {
                        ValidationResult.Invalid(null)
                    }
                }
            }
            SimpleIdFormFieldEntity.PASSPORT_NUMBER -> {
                when {
                    // Whitespace is removed before matching, so the spaced form produced by
                    // formatSimpleIdFormField still validates.
                    !passportNumberRegex.matches(content.replaceWhitespace("")) -> {
                        ValidationResult.Invalid(Text.Resource(R.string.bank_sdk_uprid_notValid_error_title))
                    }
                    else -> ValidationResult.Valid
                }
            }
        }
    }

    /**
     * The last two digits are read as a two-digit checksum. zip stops after the nine weights, so
     * only the first nine digits are weighted. For example, 1,1,2,2,3,3,4,4,5 sum to 95, so the
     * last two digits must be 95.
     */
    private fun isValidSnilsChecksum(digits: List<Int>): Boolean {
        val snilsChecksum =
            digits[digits.lastIndex - 1] * 10 + digits.last()
        val mod = digits
            .zip(snilsWeights)
            .map { (a, b) -> a * b }
            .sum()
            .let { weightsSum ->
                var current = weightsSum
                // One modulo already brings the value below 101, so the loop runs at most once. A
                // sum of exactly 101 is left as 101, and 102 becomes 1.
                while (current > 101) {
                    current %= 101
                }
                // A reduced value of 100 or 101 counts as a checksum of 00.
                if (snilsSpecialChecksums.contains(current)) 0 else current
            }
        return snilsChecksum == mod
    }

    /**
     * Only the year field is shifted, so both limits keep today's month, day and time of day.
     */
    private fun validateBirthday(string: String): ValidationResult {
        val currentDate = Calendar.getInstance()
        val twentyYearsAgo = Calendar.getInstance().apply {
            set(Calendar.YEAR, currentDate.get(Calendar.YEAR) - simpleIdValidation.minAge)
        }.time
        val hundredYearsAgo = Calendar.getInstance().apply {
            set(Calendar.YEAR, currentDate.get(Calendar.YEAR) - simpleIdValidation.maxAge)
        }.time

        val parsedDate = string.parseDate(BankDateFormat.SHORT_USER_DATE_ONLY)

        // A date that can't be parsed, lies before the maxAge limit or lies in the future gets the
        // generic error.
        return if (parsedDate == null ||
            parsedDate.before(hundredYearsAgo) ||
            parsedDate.after(currentDate.time)
        ) {
            ValidationResult.Invalid(Text.Resource(R.string.bank_sdk_uprid_notValid_error_title))
        } else if (parsedDate.after(twentyYearsAgo)) {
            ValidationResult.Invalid(
                Text.Plural(
                    R.plurals.bank_sdk_uprid_birthdate_tip_title,
                    simpleIdValidation.minAge
                )
            )
        } else {
            ValidationResult.Valid
        }
    }

    companion object {
        /**
         * The first list weights ten digits and the second weights eleven, one list for each of
         * the two check digits.
         */
        private val firstChecksumWeights = listOf(7, 2, 4, 10, 3, 5, 9, 4, 6, 8)
        private val secondChecksumWeights = listOf(3, 7, 2, 4, 10, 3, 5, 9, 4, 6, 8)
        private val snilsWeights = listOf(9, 8, 7, 6, 5, 4, 3, 2, 1)
        private val snilsSpecialChecksums = listOf(100, 101)

        /**
         * Companion function, so it can be called without an instance. The first check digit comes
         * from the first ten digits and must equal the eleventh. The second comes from the first
         * eleven digits and must equal the twelfth. Each weighted sum is taken mod 11 and then mod
         * 10, so a sum of 120 gives 10 and then 0.
         */
        fun isValid(nums: List<Int>): Boolean {
            if (nums.size != 12) {
                return false
            }
            val firstChecksum = nums
                .zip(firstChecksumWeights)
                .map { (a, b) -> a * b }
                .sum()
                .mod(11)
                .mod(10)
            val secondChecksum = nums
                .zip(secondChecksumWeights)
                .map { (a, b) -> a * b }
                .sum()
                .mod(11)
                .mod(10)
            // The number is also rejected when its first two digits are both zero.
            return firstChecksum == nums[nums.lastIndex - 1] &&
                    secondChecksum == nums.last() &&
                    nums.subList(0, 2).any { it != 0 }
        }
    }
}
