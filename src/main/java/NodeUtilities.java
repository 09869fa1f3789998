/*
 * Static helpers that build DOM elements under a parent node. They append text children, integers
 * written as decimal text, and wrapper elements whose children come from Nodeable objects.
 */
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class NodeUtilities {
    private NodeUtilities() {
    }

    /**
     * Appends &lt;name&gt;text&lt;/name&gt; to parent.
     */
    public static void appendChildWithText(Node parent, String name, String text) {
        // New nodes must be created by the parent's own document, or the DOM's appendChild rejects
        // them.
        Document doc = parent.getOwnerDocument();
        Element child = doc.createElement(name);
        child.appendChild(doc.createTextNode(text));
        parent.appendChild(child);
    }

    public static void appendChildWithInt(Node parent, String name, int value) {
        appendChildWithText(parent, name, String.valueOf(value));
    }

    /**
     * An element &lt;name&gt; holding the node of each Nodeable in children, in order.
     */
    public static Node nodeWithChildren(Document owner, String name, List children) {
        Element node = owner.createElement(name);
        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            // Each item must implement Nodeable, or the cast throws ClassCastException; an empty
            // list gives an empty element.
            node.appendChild(((Nodeable) iter.next()).asNode(owner));
        }
        return node;
    }
}
