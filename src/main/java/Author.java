/*
 * Models one author as a surname and first name, built by parsing "Surname, Firstname" text or by
 * reading a DOM node's firstname and surname children. It is written back out either as an author
 * element through asNode or as a styled text div through addTo. The fields have no setters, so the
 * cached "Surname, Firstname" description never goes stale. That description also drives hashCode,
 * which keeps hashing consistent with equals.
 */
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Author implements Nodeable {
    private String firstname;
    private String surname;
    private String description;

    public Author(String aSurname, String aFirstname) {
        surname = aSurname;
        firstname = aFirstname;
    }

    /**
     * Splits at the first comma only and trims both sides, so "Doe, Jane" gives surname "Doe" and
     * first name "Jane", while "Doe, Jane, Jr" keeps "Jane, Jr" as the first name; text without a
     * comma is rejected.
     */
    public static Author parseAuthor(String author) {
        int comma = author.indexOf(',');
        if (comma == -1) {
            throw new IllegalArgumentException("Missing comma: " + author);
        } else {
            return new Author(PaperUtilities.trim(author.substring(0, comma)), PaperUtilities.trim(author.substring(comma + 1)));
        }
    }

    /**
     * Only firstname and surname children are read and any other child is ignored, so a missing
     * child leaves that field null.
     */
    public Author(Node n) { 
            NodeList subNodes = n.getChildNodes();
            int size = subNodes.getLength();
            
            for (int i = 0; i < size; i++) {
                Node node = subNodes.item(i);
                String nodeName = node.getNodeName();
                if (nodeName.equals("firstname")) {
                    firstname = PaperUtilities.extractText(node);
                } else
                    if (nodeName.equals("surname")) {
                        surname = PaperUtilities.extractText(node);
                    }
            }
    }

    public Node asNode(Document owner) {
        Node author = owner.createElement("author");
        NodeUtilities.appendChildWithText( author, "firstname", getFirstname() );
        NodeUtilities.appendChildWithText( author, "surname", getSurname() );

        return author;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getSurname() {
        return surname;
    }

    public void addTo(Element authors) {
        // Appends "Surname, Firstname;" with the trailing semicolon as the separator in the
        // rendered list.
        PaperUtilities.appendTextInDivWithClass( authors, surname + ", " + firstname + ";", "author" );
    }

    public String toString() {
        if (description == null) {
            description = getSurname() + ", " + getFirstname();
        }
        
        return description;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Author)) return false;
        Author a = (Author) o;
        
        return getSurname().equals(a.getSurname()) && getFirstname().equals(a.getFirstname());
    }
    
    public int hashCode() { return toString().hashCode(); }
}
