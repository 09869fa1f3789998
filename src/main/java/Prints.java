/*
 * Keeps a paper's local PDF paths as Print objects in a TextObjectCollection that reads print
 * children, and writes them into an HTML paper record. Copying and merging go through the
 * collection's constructors. A merge keeps each path once, with this object's paths first.
 */
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A paper's local PDFs, written as &lt;prints&gt;&lt;print&gt;PDFs/x.pdf&lt;/print&gt;&lt;/prints&gt;.
 */
public class Prints extends TextObjectCollection {
    public Prints() {
        super("prints", new PrintFactory());
    }

    public Prints(Node n) {
        super(n, new PrintFactory());
    }

    public Prints(Prints aPrints) {
        super(aPrints);
    }

    /**
     * Used only by mergeWith; the union keeps p1's tag and factory.
     */
    private Prints(Prints p1, Prints p2) {
        super(p1, p2);
    }

    public void addPrint(String path) {
        addElement(path);
    }

    /**
     * The Print objects, in order.
     */
    public List printList() {
        return elements();
    }

    public Prints mergeWith(Prints aPrints) {
        return new Prints(this, aPrints);
    }

    /**
     * Links each file as seen from the pages in the folder's html/.
     */
    public void addTo(Element paperRecord) {
        Element div = paperRecord.getOwnerDocument().createElement("div");
        div.setAttribute("class", "prints");
        for (Iterator iter = printList().iterator(); iter.hasNext(); ) {
            String path = ((Print) iter.next()).getName();
            // The href gets a "../" prefix while the link text keeps the stored path, so
            // PDFs/x.pdf links to ../PDFs/x.pdf.
            PageUtilities.appendAHref(div, "../" + path, path);
        }
        paperRecord.appendChild(div);
    }
}
