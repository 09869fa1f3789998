/**
 * A local PDF of a paper, its path relative to the database folder, such as PDFs/x.pdf.
 */
public class Print extends TextObject {
    public Print(String path) {
        super("print", path);
    }

    public String getName() { return toString(); }
}
