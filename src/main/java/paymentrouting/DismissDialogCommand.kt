package paymentrouting

import com.github.terrakok.cicerone.Command

/** Closes the payment checkout dialog (PaymentNavigator finds it by its screen's tag). */
class DismissDialogCommand : Command
