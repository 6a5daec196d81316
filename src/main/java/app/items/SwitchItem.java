package app.items;

public class SwitchItem extends MenuItem2
{
	public String label;
	public boolean checked;
	public int sortOrder;
	public boolean editable;

	public SwitchItem(String label, boolean checked, int sortOrder, boolean editable)
	{
		this.label = label;
		this.checked = checked;
		// The switch id that onSwitchToggled dispatches on.
		this.sortOrder = sortOrder;
		this.editable = editable;
		// A row that is not editable is a locked one and gets the "pro" corner.
		this.visible = editable;
	}

	public int getType()
	{
		// Literal type code 1, the switch row.
		return 1;
	}
}
