/**
 * A factory that makes Print objects from print element text, so a Prints collection reads its
 * files as Print.
 */
public class PrintFactory extends TextObjectFactory {
    public PrintFactory() { super("print"); }

    public Object objectFromText(String text) {
        return new Print(text);
    }
}
