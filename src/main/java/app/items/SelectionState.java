/*
 * Holder for an artist's name, subtitle and detail text plus a selection flag that starts false
 * and is changed through setSelected.
 */
package app.items;

public class SelectionState
{
	public String artistName;
	public boolean selected;
	public String subtitle;
	public String detail;
	
	public SelectionState(String artistName, String filePath, String subtitle, String detail, int iconSize)
	{
		this.artistName = artistName;
		this.subtitle = subtitle;
		this.detail = detail;
		this.selected = false;
	}
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
