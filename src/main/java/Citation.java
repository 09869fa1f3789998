/*
 * Holds a paper's citation: journal, volume and an optional PaperDate. It can be read from a
 * citation DOM node, written back as one through asNode, or rendered into a "citation" div through
 * addTo. Null fields are left out of both outputs. isEmpty treats empty strings as absent.
 */
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Citation implements Nodeable {
    private String journal;
    private String volume;
    private PaperDate date;

    public Citation() {
    }
    
    /**
     * Copies field references, so both citations share the same PaperDate object.
     */
    public Citation(Citation aCitation) {
        journal = aCitation.getJournal();
        volume = aCitation.getVolume();
        date = aCitation.getDate();
    }

    public Citation(Node citationNode) { 
            NodeList subNodes = citationNode.getChildNodes();
            int size = subNodes.getLength();
            
            for (int i = 0; i < size; i++) {
                Node nu = subNodes.item(i);
                String nodeName = nu.getNodeName();
                if (nodeName.equals("journal")) {
                    journal = PaperUtilities.extractText(nu);
                } else
                    if (nodeName.equals("volume")) {
                        volume = PaperUtilities.extractText(nu);
                    } else 
                        if (nodeName.equals("date")) {
                            date = new PaperDate(nu);
                        }
            }
    }
    
    public Node asNode(Document owner) {
        Node citation = owner.createElement("citation");
        appendDataTo( citation );
        
        return citation;
    }
    
    /**
     * Protected so that subclasses can write these same children into their own element.
     */
    protected void appendDataTo(Node aNode) {
        if (getJournal() != null) {
            NodeUtilities.appendChildWithText( aNode, "journal", getJournal() );
        }
        if (getVolume() != null) {
            NodeUtilities.appendChildWithText( aNode, "volume", getVolume() );
        }
        if (hasDate()) {
            aNode.appendChild( getDate().asNode(aNode.getOwnerDocument()) );
        }
    }

    public boolean isEmpty() {
        // Empty and null strings count the same, so journal "" and volume "" with no date is
        // empty.
        return (journal == null || journal.length() <= 0) && (volume == null || volume.length() <= 0) && date == null;
    }
    
    public void setJournal(String aJournal) { journal = aJournal; }
    public String getJournal() { return journal; }
    public void setVolume(String aVolume) { volume = aVolume; }
    public String getVolume() { return volume; }
    /**
     * The editing panel catches IllegalArgumentException from this call, and when it is thrown the
     * field is not assigned and keeps its earlier date.
     */
    public void setDate(String aDate) { date = PaperDate.parseDate(aDate); }
    public PaperDate getDate() { return date; }
    public boolean hasDate() { return date != null; }
    
    public void addTo(Element paperRecord) {
        Document doc = paperRecord.getOwnerDocument();
        Element div = doc.createElement("div");
        div.setAttribute("class", "citation");
        
        // An empty journal still gets a div, while an empty volume is skipped.
        if (journal != null) {
            PaperUtilities.addTextToDiv( journal, "journal", div );
        }
        
        if (volume != null && volume.length() > 0) {
            PaperUtilities.addTextToDiv( volume, "volume", div );
        }
        
        if (hasDate()) {
            date.addTo(div);
        }
        
        paperRecord.appendChild(div);
    }
}
