package unnamed;

public abstract class aa extends Component {

	/**
	 * A failed lookup becomes an Error, so the class fails to initialise.
	 */
	public static final Class selfClass;
	static {
		try {
			selfClass = Class.forName("aa");
		} catch (Exception ex) {
			throw new Error(ex.getMessage());
		}
	}

	/**
	 * Subclasses supply a title and a label.
	 */
	public abstract String getTitle();

	public abstract String getLabel();

	public aa(Component parent, int typeId) {
		super(parent, typeId);
	}

}
