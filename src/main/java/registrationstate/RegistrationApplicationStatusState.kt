/*
 * Models the application status screen's state as a closed hierarchy with a progress branch and an
 * error branch. Every error carries an optional support URL. Errors split into a product-opening
 * failure that carries extra string fields, and screen errors that also carry a title, a message
 * and an application id.
 */
package registrationstate

import com.yandex.bank.core.common.domain.entities.Product
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.common.entities.ApplicationButton

/** Where the application status screen stands: waiting for the server, or a reason the application failed. */
sealed interface RegistrationApplicationStatusState {

    /**
     * Idle and Loading are singletons, so they are matched by identity or with is.
     */
    sealed interface Progress : RegistrationApplicationStatusState {
        object Idle : Progress
        object Loading : Progress
    }

    sealed interface Error : RegistrationApplicationStatusState {
        /**
         * Every error kind has this field, so a support link can be read without knowing which
         * error occurred; it is null when there is none.
         */
        val errorSupportUrl: String?

        data class OpenProductError(
            val product: Product,
            val error: Throwable,
            override val errorSupportUrl: String?,
            val extras: Map<String, String>
        ) : Error

        /**
         * Screen errors add what a full-screen error needs: a title, a message and the id of the
         * application concerned.
         */
        sealed interface Screen : Error {
            val title: Text
            val message: Text
            val applicationId: String

            /**
             * This is the only error kind that carries buttons and themes; themes is typed Any?,
             * so nothing here checks what it holds.
             */
            data class RegistrationFailed(
                override val title: Text,
                override val message: Text,
                override val applicationId: String,
                val product: Product,
                override val errorSupportUrl: String?,
                val error: Throwable,
                val themes: Any?,
                val buttons: List<ApplicationButton>
            ) : Screen

            /**
             * Same as RegistrationFailed, but without themes or buttons.
             */
            data class ProductOpeningFailed(
                override val title: Text,
                override val message: Text,
                override val applicationId: String,
                val product: Product,
                override val errorSupportUrl: String?,
                val error: Throwable
            ) : Screen

            /**
             * This is the only screen error with no Throwable attached.
             */
            data class Generic(
                override val title: Text,
                override val message: Text,
                override val applicationId: String,
                val product: Product,
                override val errorSupportUrl: String?
            ) : Screen
        }
    }
}

/** What the screen shows: a progress while [loading], else the failure's [title] and [message]. */
data class RegistrationApplicationStatusViewState(
    val loading: Boolean,
    val title: Text?,
    val message: Text?,
    val supportUrl: String?
)
