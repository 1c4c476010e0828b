package sms;

/**
 * STAND-IN, not the real thing: the phone's paid-SMS billing through the carrier cannot be had
 * here. This sends nothing and answers unpaid (false) to every purchase; only a test in this
 * package can make it answer paid.
 */
public final class SmsSender {

    private static boolean paid = false;

    /**
     * Blocks while the purchase is sent and returns true when it was paid.
     */
    public static boolean send(int code) {
        return paid;
    }

    static void answerPaid(boolean answer) {
        paid = answer;
    }
}
