/*
 * Menu row with a title and position, reported as the TEXT type.
 */
package app.items;

public class TextItem extends MenuItem2 
{
	public String title;
	public int position;
		
	public TextItem(String s, int n)
	{
		title = s;
		position = n;
		visible = true;
	}
	
	public int getType() 
	{
		return MenuItem2.TEXT;
	}
}
