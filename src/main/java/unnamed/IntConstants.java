/*
 * Keeps shared boxed Integer objects for a few values, so code that needs an object rather than an
 * int can reuse one instance; each is made with new Integer, so it is distinct from other boxed
 * copies.
 */
package unnamed;

public final class IntConstants {
   public static final Integer one = new Integer(1);
   public static final Integer four = new Integer(4);
   public static final Integer seven = new Integer(7);
   public static final Integer nine = new Integer(9);
   public static final Integer ten = new Integer(10);
   public static final Integer twelve = new Integer(12);
   public static final Integer fifteen = new Integer(15);
   public static final Integer sixteen = new Integer(16);
   public static final Integer twentyTwo = new Integer(22);
   public static final Integer twentyFive = new Integer(25);
   public static final Integer thirtyTwo = new Integer(32);
   public static final Integer thirtyFour = new Integer(34);
   public static final Integer thirtyFive = new Integer(35);
}
