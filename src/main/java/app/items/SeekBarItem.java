package app.items;

public class SeekBarItem extends MenuItem2
{
	public String title;
	public int progress;
	public int min;
	public int max;
	public String labels;
	public int settingId;
	public boolean enabled;

	public SeekBarItem(String title, int progress, int min, int max, String labels, int settingId, boolean enabled)
	{
		this.title = title;
		this.progress = progress;
		this.min = min;
		this.max = max;
		// The unit shown with the value, e.g. "s" or "ms".
		this.labels = labels;
		// The seek id that onSeekChanged dispatches on.
		this.settingId = settingId;
		this.enabled = enabled;
		// A row that is not enabled is a locked one and gets the "pro" corner.
		this.visible = enabled;
	}

	public int getType()
	{
		// Literal type code 2, the seek bar row.
		return 2;
	}
}
