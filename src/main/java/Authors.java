/*
 * Keeps an ordered list of Author objects for one paper, alongside a lowercase surname set for
 * case-insensitive lookup and a cached "; "-joined description. Every mutator (addAuthor,
 * setAuthor, remove) clears the cache and keeps the surname set in step with the list. The list
 * can be rebuilt from a DOM node, written back out through asNode, or rendered as a div of author
 * entries. Ordering compares the joined descriptions.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Authors implements Comparable, Nodeable {
    /**
     * Holds Author objects in display order, so row indices in the table model map straight onto
     * it.
     */
    private List authorList;
    /**
     * Lowercased surnames, kept so hasAuthorWithSurname can match without regard to case.
     */
    private Set authorSurnames;
    /**
     * Lazily built text for toString; null means it must be rebuilt, which is why each mutator
     * sets it to null.
     */
    private String description;
    
    /**
     * Copies the list and the set but not the description, which is rebuilt on the first toString
     * call.
     */
    public Authors(Authors anAuthors) { 
        authorList = new ArrayList(anAuthors.authorList);
        authorSurnames = new HashSet(anAuthors.authorSurnames);
    }

    public Authors() { 
        authorList = new ArrayList();
        authorSurnames = new HashSet();
    }

    public Authors(Node n) { 
        authorList = new ArrayList();
        authorSurnames = new HashSet();
        
            NodeList subNodes = n.getChildNodes();
            int size = subNodes.getLength();
            
            for (int i = 0; i < size; i++) {
                Node node = subNodes.item(i);
                String nodeName = node.getNodeName();
                if (nodeName.equals("author")) {
                    Author author = new Author(node);
                    authorList.add(author);
                    authorSurnames.add(author.getSurname().toLowerCase() );
                }
            }
    }

    /**
     * Parses before touching any state, so text without a comma throws and leaves the list, set
     * and cache unchanged.
     */
    public void addAuthor(String author) {
        Author newAuthor = Author.parseAuthor(author);
        description = null;
        authorList.add(newAuthor);
        authorSurnames.add(newAuthor.getSurname().toLowerCase());
    }    

    public void setAuthor(int i, String author) {
        authorList.set(i, Author.parseAuthor(author));
        description = null;
        // The set is rebuilt rather than edited, because the replaced author's surname may still
        // belong to another author in the list.
        updateSurnamesSet();
    }

    /**
     * Works on a sorted copy, so the caller's array is not reordered. Removing from the highest
     * index down keeps earlier removals from shifting later targets: indices {2, 0} on [A, B, C]
     * remove C and then A, which leaves [B].
     */
    public void remove(int[] indeces) {
        int[] myIndeces = indeces.clone();
        Arrays.sort(myIndeces);
        for (int i = myIndeces.length - 1; i >= 0; i--) {
            authorList.remove(myIndeces[i]);
        }
        description = null;
        updateSurnamesSet();
    }

    public Author getAuthor(int i) {
        return (Author) authorList.get(i);
    }

    public int size() { return authorList.size(); }

    private void updateSurnamesSet() {
        authorSurnames = new HashSet();
        for (Iterator iter = authors().iterator(); iter.hasNext(); ) {
            authorSurnames.add(((Author) iter.next()).getSurname().toLowerCase());
        }
    }
    
    /**
     * Returns the live list, so changes made through it bypass the surname set and the cached
     * description.
     */
    public List authors() {
        return authorList;
    }
    
    public Node asNode(Document owner) {
        return NodeUtilities.nodeWithChildren(owner, "authors", authors() );
    }
    
    public boolean hasAuthorWithSurname(String surname) {
        return authorSurnames.contains(surname.toLowerCase());
    }
    
    public int compareTo(Object o) {
        Authors authors = (Authors)o;
        
        // Compares the joined "Surname, Firstname; ..." strings, so author lists sort by their
        // first surname and then onward.
        return toString().compareTo(authors.toString());
    }

    public void addTo(Element paperRecord) {
        Document doc = paperRecord.getOwnerDocument();
        Element div = doc.createElement("div");
        div.setAttribute("class", "authors");
        for (Iterator l = authorList.iterator(); l.hasNext(); ) {
            Author a = (Author) l.next();
            a.addTo(div);
        }

        paperRecord.appendChild(div);
    }
    
    /**
     * Joins each author's "Surname, Firstname" with "; ", for example "Doe, Jane; Roe, Rick", and
     * an empty list gives "".
     */
    public String toString() {
        if (description == null) {
            StringBuffer buffer = new StringBuffer();
            for (Iterator iter = authorList.iterator(); iter.hasNext(); ) {
                buffer.append( iter.next().toString() );
                if (iter.hasNext()) {
                    buffer.append("; ");
                }
            }
            description = buffer.toString();
        }
        
        return description;
    }
    
    
}
