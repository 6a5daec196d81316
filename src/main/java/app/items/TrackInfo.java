/*
 * Holds a track's name, path, favorite flag and duration; favorite is unboxed, so passing null
 * throws.
 */
package app.items;

public class TrackInfo 
{
	public String name;
	public String path;
	public boolean favorite;
	public int duration;
	
	public TrackInfo(String name, String path, Boolean favorite, int duration)
	{
		this.name = name;				
		this.path = path;				
		this.favorite = favorite;				
		this.duration = duration;				
	}
}
