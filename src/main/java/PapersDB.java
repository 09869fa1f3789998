/*
 * Holds a list of papers read from an XML file, or given directly, and offers merging, removal,
 * sorting, selection and export to BibTeX, XML and HTML pages. The file constructor parses every
 * "paper" element, skips papers whose journal is on the static exclude list, and merges the rest
 * without notifying anyone, then clears the changed flag. The public mutators (updateWith,
 * removeAll and mergeWith) set the changed flag and notify PapersDBListeners only when something
 * actually changed. Several getters sort the one shared paperList in place, so the order seen
 * through papers() depends on which getter ran last.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
   Represents a database of papers.
**/

public class PapersDB implements Nodeable {

    private List listeners;
    private String fileName;
    /**
     * Starts sorting by weight; setComparator can replace it with one of the comparisons.
     */
    private Comparator compare = SortByWeight.instance();
    /**
     * The order of this array matches the SORT_BY_* indices, so SORT_BY_DATE (2) selects
     * SortByDate.
     */
    private Comparator [] comparisons = { SortByCiteRate.instance(), SortByCites.instance(),
					  SortByDate.instance(),SortByWeight.instance()};
    public final int SORT_BY_CITE_RATE = 0;
    public final int SORT_BY_CITES = 1;
    public final int SORT_BY_DATE = 2;
    public final int SORT_BY_WEIGHT = 3;
    // List of Paper objects.
    private ArrayList paperList = new ArrayList();
    /**
     * Package-visible flag that fireDatabaseChanged sets; the constructors and setChanged clear
     * it.
     */
    boolean changed;

    /**
       Creates a papers database read from the given XML file.
    **/
    public PapersDB(String file) throws IOException, SAXException  {
    	// Every constructor adds this journal to the static exclude list.
    	journalExcludeList.add("American Geophysical Union");
    	listeners = new ArrayList();
    	fileName = file;
    	DOMParser parser = new DOMParser();
    	// Turns off both kinds of external entity, so parsing reads only the given file.
    	parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	Util.getLogger("").info("reading file " + new File(file).getAbsoluteFile());
    	parser.parse(file);

    	Document doc = parser.getDocument();
    	NodeList paperNodes = doc.getElementsByTagName("paper");

    	int size = paperNodes.getLength();

    	for (int i = 0; i < size; i++) {
    	    Paper p = new Paper(paperNodes.item(i));

    	    if (isAcceptablePaper(p)) {
    	    	// Uses the private single-paper merge, which fires no event; a paper equal to one
    	    	// already loaded updates that one instead of being added twice.
    	    	mergeWith(p);
    	    }
    	}

    	// Cleared after loading, so a freshly read database does not count as changed.
    	this.changed = false;

    }

    public PapersDB(List listOfPapers) {
	journalExcludeList.add("American Geophysical Union");
	this.listeners = new ArrayList();
	this.paperList = new ArrayList(listOfPapers);
	this.changed = false;
    }

    static List journalExcludeList = new ArrayList();
    /**
     * Compares the paper's journal with List.contains, that is by equals, against the shared
     * exclude list.
     */
    private boolean isAcceptablePaper(Paper p) {
	    if (journalExcludeList.contains(p.getJournal())) {
		return false;
	    }
    	return true;
    }

    public void addPapersDBListener(PapersDBListener aListener) {
	this.listeners.add(aListener);
    }

    public void removePapersDBListener(PapersDBListener aListener) {
	this.listeners.remove(aListener);
    }

    private void fireDatabaseChanged() {
	// Set before listeners run, so they already see isChanged() as true.
	setChanged(true);
	Iterator iter = this.listeners.iterator();
	while (iter.hasNext()) {
	    PapersDBListener listener = (PapersDBListener) iter.next();
	    listener.databaseChanged(this);
	}
    }

    /**
       Returns the name of the file this database was read from.
    **/
    public String fileName() {
    	return this.fileName;
    }

    public int size() {
	return this.paperList.size();
    }

    public String toString() {
	return "PapersDB w/" + this.size() + " papers";
    }

    public String toBibTeX() {
    	StringBuffer result = new StringBuffer();
    	Iterator iter = this.papers().iterator();

    	while (iter.hasNext()) {
    	    Paper paper = (Paper) iter.next();
    	    // Papers marked as trash are left out of the BibTeX output.
    	    if (!paper.isTrash()) {
    	    	result.append(paper.toBibTeX());
    	    }
    	}

    	return result.toString();
    }

    private Set titles() {
	HashSet titles = new HashSet();
	Iterator iter = this.papers().iterator();
	while (iter.hasNext()) {
	    Paper paper = (Paper) iter.next();
	    titles.add(paper.getTitle());
	}
	return titles;
    }

    private List listOfTitles() {
    	List titles = new ArrayList();
    	Iterator iter = this.papers().iterator();
    	while (iter.hasNext()) {
    	    Paper paper = (Paper) iter.next();
    	    titles.add(paper.getTitle());
    	}
    	return titles;
    }

    /**
       @param aPapersDB PapersDB possibly with updated fields
       for the same papers.
       Updates each paper of this database with the paper
       of the same title in aPapersDB.
    **/
    public void updateWith(PapersDB aPapersDB) {
	// If two papers here share a title, the later one replaces the earlier in the map, so only
	// that one gets updated.
	Map byTitle = new HashMap();
	Iterator iter1 = this.papers().iterator();
	while (iter1.hasNext()) {
	    Paper paper = (Paper) iter1.next();
	    byTitle.put(paper.getTitle(), paper);
	}

	boolean changed = false;

	Iterator iter2 = aPapersDB.papers().iterator();
	while (iter2.hasNext()) {
	    Paper p2 = (Paper) iter2.next();
	    Paper p1 = (Paper) byTitle.get(p2.getTitle());
	    if (p1 != null) {
		// The or-assignment keeps true once any paper reports a change, so listeners get at most
		// one event for the whole batch.
		changed |= p1.updateWith(p2);
	    }
	}

	if (changed) {
	    this.fireDatabaseChanged();
	}
    }

    /**
       Remove all of the entries in the PapersDB aPapersDB from list.
    **/
    public void removeAll(PapersDB aPapersDB) {
	List papers = aPapersDB.papers();
	// Removes through the list iterator so the live list can shrink during the loop without a
	// ConcurrentModificationException; matching is by Paper's equals.
	ListIterator myiter = this.papers().listIterator();
	boolean changed = false;
	while (myiter.hasNext()) {
	    Paper mypaper = (Paper) myiter.next();
	    if (papers.contains(mypaper)) {
		changed = true;
		myiter.remove();
	    }
	}
	if (changed) {
	    this.fireDatabaseChanged();
	}
    }

    private void mergeWith(List papers) {
	Iterator iter = papers.iterator();
	boolean changed = false;
	while (iter.hasNext()) {
	    Paper paper = (Paper) iter.next();
	    changed |= this.mergeWith(paper);
	}
	if (changed) {
	    this.fireDatabaseChanged();
	}
    }

    private boolean mergeWith(Paper paper) {
	boolean changed = false;
	// contains and indexOf use Paper's equals, so an equal paper is folded into the existing
	// record and never stored twice.
	if (!paperList.contains(paper)) {
	    changed = true;
	    paperList.add(paper);
	} else {
	    Paper oldRecord = (Paper)paperList.get(paperList.indexOf(paper));
	    changed = oldRecord.updateWith(paper);
	    Util.getLogger("developer").info("merging paper " + paper);
	}
	return changed;
    }

    public void mergeWith(PapersDB aPapersDB) {
	// getPapers also sorts the source database's list in place with that database's comparator.
	this.mergeWith(aPapersDB.getPapers());
    }

    /**
       Adds a paper at the front of the list without notifying listeners.
    **/
    public void addPaperQuietly(Paper aPaper) {
	// Neither notifies listeners nor sets the changed flag.
	paperList.add(0, aPaper);
    }

    /**
       Returns a node representation of this object.
    **/
    public Node asNode(Document owner) {
    	// Writes the papers in their current list order, whichever getter last sorted them.
    	return NodeUtilities.nodeWithChildren(owner, "papers", this.papers());
    }

    public Document asDocument() {
    	Document doc = new DocumentImpl();
    	doc.appendChild(this.asNode(doc));
    	return doc;
    }

    /**
       Writes out the xml representation of this to file.
    **/
    public void serializeTo(String file) throws IOException {
    	Util.getLogger("").info("writing " + this + " to " + file);

    	// The stream is closed in the finally block even when building or serializing the document
    	// fails.
    	OutputStream out = new FileOutputStream(file);
    	try {
    	    Document document = this.asDocument();
    	    OutputFormat format = new OutputFormat();
    	    format.setIndenting(true);
    	    format.setEncoding("UTF-8");
    	    format.setLineWidth(0);      //impose no line wrap

    	    //serialize the document into the file
    	    XMLSerializer serializer = new XMLSerializer( out, format );
    	    serializer.serialize( document );
    	} finally {
    	    if (out != null) {
    		out.close();
    	    }
    	}
    }

    /**
       @param path output path directory to write web pages.
    **/
    public void writeXhtml(String path) throws IOException, SAXException {
    	Util.getLogger("").warning("Writing HTML, this will take a while");
    	PageUtilities.setBasePath(path);
    	PageUtilities.setBasePage("general_template.html");
    	PageUtilities.setBaseStyle("stars.css");
    	// The map is keyed by category name and also holds a "Ten Most Recent" list, which is
    	// written after the per-category pages.
    	Map categories = CategoryMap.categorize(this);

    	Iterator iter = CategoryMap.categoriesIterator();
    	while (iter.hasNext()) {
    	    String theCat = iter.next().toString();
    	    Util.getLogger("").info("writing category " + theCat);
    	    PageUtilities.serializePapers(theCat, (List)categories.get(theCat));
    	}

    	Util.getLogger("").info("writing ten most recent");
    	PageUtilities.serializePapers("Ten Most Recent", (List)categories.get("Ten Most Recent"));

    	Util.getLogger("").info("writing index");
    	Document index = PageUtilities.indexPageTemplate();

    	Element navigator = PageUtilities.makeNavBar(index);
    	// The index template must contain elements with the ids "right" and "nav"; the new
    	// navigation bar replaces "nav" inside "right".
    	index.getElementById("right").replaceChild(navigator, index.getElementById("nav"));
    	try (FileWriter theIndex = new FileWriter(new File(path, "index.html"))) {
    	    XMLSerializer serializer = new XMLSerializer( theIndex, PageUtilities.xhtmlOut );
    	    serializer.serialize(index);
    	}
    	Util.getLogger("").warning("done writing HTML to directory \"" + path + "\"");
    }

    public void setComparator(int theIndex) {
    	// Indexes outside 0 to 3 are ignored, and the current comparator stays.
    	if ((theIndex >= 0) && (theIndex < this.comparisons.length)) {
    	    compare = this.comparisons[theIndex];
    	}
    }

    public Paper firstPaper() {
	List papers = papers();
	if (papers.isEmpty()) {
	    return null;
	} else {
	    return (Paper)papers.get(0);
	}
    }

    public Iterator selectedPapersIterator() {
    	return this.selectedPapers().iterator();
    }

    public List selectedPapers() {
	List selected = new ArrayList();
	Iterator iter = this.papersIterator();
	while (iter.hasNext()) {
	    Paper p = (Paper)iter.next();
	    if (p.isSelected()) {
		selected.add(p);
	    }
	}
	return selected;
    }

    public Iterator papersIterator() {
	return this.papers().iterator();
    }

    public List papers() {
	return this.paperList;
    }

    /**
       @return the complete list of papers
    **/
    public ArrayList getPapers() {
	Collections.sort(paperList, compare);
	return paperList;
    }

    /* returns the n most recently published papers
     */
    public ArrayList getNMostRecentPapers(int n) {

	// Reorders the shared list by date in place, then copies its first n entries; for example, n =
	// 10 with 4 papers returns all 4.
	Collections.sort(paperList, SortByDate.instance());
	int toIndex = Math.min(n,paperList.size());
	// get the n most recent papers
	ArrayList theList = new ArrayList(paperList.subList(0, toIndex));
	return theList;
    }

    public ArrayList getPapersOfCategory(String aCategory) {
	ArrayList theList = new ArrayList();
	Iterator iter = paperList.iterator();
	while (iter.hasNext()) {
	    Paper paper = (Paper) iter.next();
	    if (paper.isInCategory(aCategory)) {
		theList.add(paper);
	    }
	}
	Collections.sort(theList, compare);
	return theList;
    }

    public ArrayList getPapersOfCategory(String aCategory, int n) {
	ArrayList theList = new ArrayList();
	Iterator iter = paperList.iterator();
	while (iter.hasNext()) {
	    Paper paper = (Paper) iter.next();
	    if (paper.isInCategory(aCategory)) {
		theList.add(paper);
	    }
	}
	Collections.sort(theList, compare);
	// n must not be negative, since a negative bound makes subList throw; an n above the match
	// count returns every match.
	int toIndex = Math.min(n, theList.size());
	return new ArrayList(theList.subList(0, toIndex));
    }

    public boolean isChanged() {
	return this.changed;
    }

    public void setChanged(boolean changed) {
	this.changed = changed;
    }

    public static void main(String [] args) throws Exception {
	PapersDB test = new PapersDB("newpapers.xml");
	test.serializeTo("newpapers.fault.xml");
    }
}
