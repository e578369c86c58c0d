/*
 * Plain holder pairing a numeric id with a name.
 */
package unnamed;

public final class ItemRef {
   public int id;
   public String name;

   public ItemRef(int id, String name) {
      this.id = id;
      this.name = name;
   }
}
