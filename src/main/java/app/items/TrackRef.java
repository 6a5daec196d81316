/*
 * Holder of a key with its count and index, starting not hidden.
 */
package app.items;

public class TrackRef 
{
	public String key;
	public int count;
	public Boolean hidden;
	public int index;
	
	public TrackRef(String key, int count, int index)
	{
		this.key = key;
		this.count = count;
		this.hidden = false;
		this.index = index;
	}
}
