package app.util;

/**
 * Stand-in for the online check that RequirementCheck type 6 makes. Its server cannot be had,
 * so every query answers unsuccessful.
 */
public final class NetTask implements Runnable {
   private static NetTask instance = new NetTask();

   public static NetTask getInstance() {
      return instance;
   }

   public void setQuery(String key, String param) {
   }

   public void run() {
   }

   public static boolean isSuccessful() {
      return false;
   }
}
