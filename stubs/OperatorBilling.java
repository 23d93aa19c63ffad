/**
 * Stands in for the phone operator's billing service, which the purchase prompts (AppState) ask
 * to charge the player. That service can't be had here, so this stand-in answers unpaid. Only a
 * test's own call to answerPaid may make it answer paid; no start, setting or key does.
 */
public class OperatorBilling {
    private static boolean paid;

    /** Asks the operator to charge the player; true when the charge went through. */
    public static boolean charge() {
        return paid;
    }

    /** For tests only: the answer that charge gives from now on. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }
}
