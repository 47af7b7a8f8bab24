public abstract class o extends Widget {

    public static final Class classRef;
    static {
        try {
            // A lookup failure becomes an Error, so class initialisation fails.
            classRef = Class.forName("o");
        } catch (Exception e) {
            throw new Error(e.getMessage());
        }
    }

    public o(Widget parent, int widgetClass) {
        super(parent, widgetClass);
    }

    public abstract String getText();
    public abstract String getLabel();

}
