package ma.amar.delivery;

/**
 * SCREEN where the application is *
 */

public enum SCREEN {
    MENU, // MENU OF APPLICATION
    MAIL,
    MEDECIN,
    MEAL,
    LOGIN,
    REGISTER,
    ACCOUNT,
    ORDERS,
    /**
     * Opened from the orders list after the tapped order is set.
     */
    DETAILS,


    PREFERENCES
}
