/**
 * Abstract Widget whose subclasses report a name and a value as strings; its static block resolves
 * its own class by name, rethrowing any failure as an Error.
 */
public abstract class AbstractWidget extends Widget {

    public static final Class classRef;
    static {
        try {
            classRef = Class.forName("AbstractWidget");
        } catch (Exception e) {
            throw new Error(e.getMessage());
        }
    }

    public AbstractWidget(Widget parent, int widgetClass) {
        super(parent, widgetClass);
    }

    public abstract String getName();
    public abstract String getValue();

}
