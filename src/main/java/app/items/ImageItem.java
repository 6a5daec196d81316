/*
 * Menu row pairing a label with a bitmap and an integer sort order, reported as the IMAGE type.
 */
package app.items;

import android.graphics.Bitmap;

public class ImageItem extends MenuItem2 
{
	public Bitmap image;
	public String label;	
	public int sortOrder;
	
	public ImageItem(String label, Bitmap image, int sortOrder)
	{
		this.label = label;
		this.image = image;
		this.sortOrder = sortOrder;
		visible = true;
	}
	
	@Override
	public int getType() {
		return MenuItem2.IMAGE;
	}
}
