/*
 * Song row that adds a cover bitmap; its position argument is stored as the inherited trackNumber.
 */
package app.items;

import android.graphics.Bitmap;

public class CoverItem extends SongItem
{
	public Bitmap cover;
	
	public CoverItem(String artist, String album, Bitmap cover, int position)
	{
		super(artist, album, position);	
		this.cover = cover;
		this.visible = true;
	}
	
	@Override
	public int getType() {
		return MenuItem2.COVER;
	}
}
