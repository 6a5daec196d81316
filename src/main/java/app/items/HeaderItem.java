/*
 * Menu row holding header text, reporting type 0 and starting visible.
 */
package app.items;

public class HeaderItem extends MenuItem2 {
   public String text;

   public HeaderItem(String text) {
      this.text = text;
      this.visible = true;
   }

   public int getType() {
      return 0;
   }
}
