/*
 * Menu row holding a link and caption, reported as type 5.
 */
package app.items;

public class LinkItem extends MenuItem2 {
   public String link;
   public String caption;

   public LinkItem(String link, String caption) {
      this.link = link;
      this.caption = caption;
      this.visible = true;
   }

   public int getType() {
      return 5;
   }
}
