/*
 * Reads a paper's link children from a DOM node and writes them into an HTML paper record as a div
 * of class links. Each URL becomes one anchor whose visible text is the URL itself.
 */
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A paper's web links, written as &lt;links&gt;&lt;link&gt;URL&lt;/link&gt;&lt;/links&gt;.
 */
public class Links extends TextObjectCollection {
    public Links(Node n) {
        super(n, new TextObjectFactory("link"));
    }

    public void addTo(Element paperRecord) {
        Element div = paperRecord.getOwnerDocument().createElement("div");
        div.setAttribute("class", "links");
        for (Iterator iter = elements().iterator(); iter.hasNext(); ) {
            String url = iter.next().toString();
            PageUtilities.appendAHref(div, url, url);
        }
        paperRecord.appendChild(div);
    }
}
