package app.util;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator's billing SDK that PurchaseScreen pays through. It sends nothing and
 * answers unpaid; only a test's own call to answerPaid makes it answer paid.
 */
public final class BattleReporter {
   private static boolean paid;

   public static void answerPaid(boolean answer) {
      paid = answer;
   }

   public static boolean requestPayment(MIDlet midlet, Displayable screen, String name, String code, String channel, int price) {
      return paid;
   }

   public static void report(String code, int status) {
   }
}
