package routing

import com.github.terrakok.cicerone.Screen

/**
 * The order sheet's order step, over MainScreen once a MasterPass account is linked during an
 * order; [orderId] null is the order being built (the sheet's navigator opens it).
 */
class OrderScreen(val orderId: String?) : Screen
