/*
 * A focusable link holding an href and a target. linkType is chosen from the href's scheme, and
 * getAddress returns the text after the first colon, such as the number in a tel: link.
 */
package unnamed;

public class LinkItem extends Component
{
	public static final Class selfClass;

	public String href;
	public String target;
	/**
	 * -1 for no href, 0 plain, 1 mailto or emailto, 2 tel, 3 javascript. setHref tests the trimmed
	 * href but stores it untrimmed.
	 */
	public int linkType = -1;

	public LinkItem (Component parent)
	{
		super(parent, 28);
		focusable = true;
	}

	public final void setHref (String href)
	{
		if (href == null) {
			this.href = null;
			linkType = -1;
			return;
		}

		String trimmed = href.trim();
		if (trimmed.startsWith("tel:")) {
			linkType = 2;
		}
		else if (trimmed.startsWith("emailto:")) {
			linkType = 1;
		}
		else if (trimmed.startsWith("mailto:")) {
			linkType = 1;
		}
		else if (trimmed.startsWith("javascript:")) {
			linkType = 3;
		}
		else {
			linkType = 0;
		}
		this.href = href;
	}

	public final String getAddress ()
	{
		if (href == null) {
			return null;
		}
		int colon = href.indexOf(':');
		if (colon == -1) {
			return null;
		}
		return href.substring(colon + 1);
	}

	static {
		try {
			selfClass = Class.forName("unnamed.LinkItem");
		}
		catch (Exception e) {
			throw new Error(e.getMessage());
		}
	}
}
