/*
 * Menu row for a track with artist, album and track number, reported as the COVER type.
 */
package app.items;

public class SongItem extends MenuItem2
{
	public String artist;
	public String album;
	public int trackNumber;
	
	public SongItem(String artist, String album, int trackNumber)
	{
		this.artist = artist;
		this.album = album;
		this.trackNumber = trackNumber;
		this.visible = true;
	}
	
	public int getType() 
	{
		return MenuItem2.COVER;
	}
}
