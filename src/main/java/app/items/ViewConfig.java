/*
 * Holds an entry's title, url, summary, level and three Boolean flags.
 */
package app.items;

import app.util.MediaRepository;

public class ViewConfig 
{
	public String title;
	public String url;
	public Boolean expanded;
	public Boolean loading;
	public String summary;
	public Boolean checked;
	public int level;
	
	public ViewConfig(String title, String url, String summary, int level, Boolean expanded, Boolean checked, Boolean loading)
	{
		this.title = title;
		this.summary = summary;
		this.level = level;
		this.url = url;
		this.expanded = expanded;
		this.checked = checked;
		this.loading = loading;
	}
	
	public Boolean getMode()
	{
		// Passes 3 when loading is true, else 2, to MediaRepository.isWithinGlesLevel; a null
		// loading flag throws on unboxing.
		return MediaRepository.isWithinGlesLevel(loading ? 3 : 2);
	}
}
