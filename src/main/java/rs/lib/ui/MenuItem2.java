package rs.lib.ui;

/**
 * Item of a menu list
 */
public class MenuItem2 {
	
	/**
	 * Text label for menu item
	 */
	public String label;
	 
	/**
	 * Additional text label for menu item.
	 */
	public String subtitle;
	
	/**
	 * Icon for menu item.
	 */
	public String iconUrl;
	
	/**
	 * Menu item tag
	 */
	public String tag;
	
	/**
	 * Not set by the constructor, so it starts false.
	 */
	public boolean enabled;
	
	public MenuItem2(String _label, String _subtitle){
		this.label = _label;
		this.subtitle = _subtitle;
	}
}
