import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class PaperUtilities {
    /**
     * Calendar order, so January is 0.
     */
    private static final String[] MONTHS = { "January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December" };

    private PaperUtilities() {
    }

    public static String extractText(Node n) {
        return trim(n.getTextContent());
    }

    public static int extractInt(Node n) {
        return Integer.parseInt(extractText(n));
    }

    public static String trim(String s) {
        return s.trim();
    }

    public static String numToMonth(int month) {
        return MONTHS[month];
    }

    /**
     * The inverse of numToMonth; a name that is not a full month name gives -1.
     */
    public static int monthToNum(String month) {
        for (int i = 0; i < MONTHS.length; i++) {
            if (MONTHS[i].equals(month)) {
                return i;
            }
        }
        return -1;
    }

    public static void addTextToDiv(String text, String cssClass, Element parent) {
        appendTextInDivWithClass(parent, text, cssClass);
    }

    /**
     * Appends &lt;div class="cssClass"&gt;text&lt;/div&gt; to parent.
     */
    public static void appendTextInDivWithClass(Element parent, String text, String cssClass) {
        Document doc = parent.getOwnerDocument();
        Element div = doc.createElement("div");
        div.setAttribute("class", cssClass);
        div.appendChild(doc.createTextNode(text));
        parent.appendChild(div);
    }

    /**
     * Lower-cases and turns spaces into underscores: "Ten Most Recent" gives "ten_most_recent".
     */
    public static String spaceToUnderscore(String s) {
        return s.toLowerCase().replace(' ', '_');
    }
}
