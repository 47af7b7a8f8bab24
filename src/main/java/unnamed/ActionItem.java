package unnamed;

public abstract class ActionItem extends Component {

	/**
	 * A failed lookup becomes an Error, so the class fails to initialise.
	 */
	public static final Class selfClass;
	static {
		try {
			selfClass = Class.forName("unnamed.ActionItem");
		} catch (Exception ex) {
			throw new Error(ex.getMessage());
		}
	}

	/**
	 * Subclasses supply the name and the value a form sends.
	 */
	public abstract String getName();

	public abstract String getValue();

	public ActionItem(Component parent, int typeId) {
		super(parent, typeId);
	}

}
