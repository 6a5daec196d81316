/*
 * Plain holder of a string value with its rank, repeat count and pinned flag.
 */
package app.items;

public class QueueEntry 
{
	public String value;
	public int rank;
	public Boolean pinned;
	public int repeat;
	
	public QueueEntry(String value, int rank, int repeat, Boolean pinned)
	{
		this.value = value;
		this.rank = rank;
		this.pinned = pinned;
		this.repeat = repeat;
	}
}
