/*
 * Builds XHTML pages from template files and writes them back out as files. Everything runs on
 * static state, so the setters must be called first: basePath locates both the templates and the
 * output files, and baseStyle goes into each page's stylesheet import. pageFromPapers starts from
 * a deep copy of the cached general template. It then fills the elements with ids left, header and
 * center with a navigation bar, a timestamp, a title bar and one record per paper. serializePapers
 * names the file after the title and writes the page with the shared xhtmlOut format.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public final class PageUtilities {

    /**
     * A null value makes pathForFile resolve names against the working directory, because
     * java.io.File ignores a null parent.
     */
    private static String basePath; //Where to find local files.

    private static String basePage;

    private static String baseStyle;

    /**
     * Every page written by serializePage is formatted with this. It declares the XHTML Strict
     * doctype, drops comments, indents, and leaves the contents of style elements unescaped.
     */
    public static OutputFormat xhtmlOut = new OutputFormat();
    static {
        xhtmlOut.setDoctype("-//W3C//DTD XHTML 1.0 Strict//EN",
            "http://www.w3.org/TR/WD-html-in-xml/DTD/xhtml1-strict.dtd");
        xhtmlOut.setOmitComments(true);
        xhtmlOut.setIndenting(true);
        addNonEscapedTag(xhtmlOut, "style");
    }

    /**
     * Adds an element name to an OutputFormat,so that that tag's contents are
     * not escaped upon serialization. This can be useful in cases where you
     * use, for example, &#38; in a script, you don't want it serialized to
     * &amp;&#35;38;. If you
     * put this in normal source, you probably would have had to put <code>&amp;#38;</code>
     * in the source.
     *
     * If the tag-name already exists in the list of non-escaping elements, we
     * don't append it multiple times. Variable names are lazy because no one
     * should read this method anyway...
     */
    public static void addNonEscapedTag(OutputFormat aFormat, String tag) {
        // A null array means no tags are registered yet. Otherwise the tag is looked for by a
        // linear scan. For example, {"script"} plus "style" becomes {"script","style"}, and adding
        // "style" again leaves the array unchanged.
        String[] tags = aFormat.getNonEscapingElements();
        if (tags != null) {
            int length = tags.length;
            for (int i = 0; i < length; ++i) {
                if (tag.equals(tags[i])) {
                    return; // tag already exists
                }
            }
            String[] newTags = new String[length + 1];
            System.arraycopy(tags, 0, newTags, 0, length);
            newTags[length] = tag;
            tags = newTags;
        } else {
            tags = new String[] { tag };
        }
        // The format gets a new array rather than one changed in place.
        aFormat.setNonEscapingElements(tags);
    }

    private PageUtilities() {
    }

    private static String pathForFile(String fileName) {
        return new File(basePath, fileName).getAbsolutePath();
    }

    private static Element firstElementNamed(Document doc, String tag) {
        // Returns null when the document has no such element, so the template must contain title
        // and style for getBasePage to work.
        return (Element)doc.getElementsByTagName(tag).item(0);
    }

    public static Document getBasePage(String theTitle)
        throws SAXException, IOException {
        // Each call works on its own clone, so changes to one page never reach the cached template
        // or other pages.
        Document doc = categoryPageTemplate();
        firstElementNamed(doc, "title").appendChild(doc.createTextNode(theTitle));
        Element style = firstElementNamed(doc, "style");
        // For a baseStyle of site.css, the style element gets the text  @import url("site.css"); .
        style.appendChild(doc.createTextNode(" @import url(\"" + baseStyle + "\"); "));
        style.setAttribute("type", "text/css");
        return doc;
    }

    private static Document generalPageTemplate;

    private static Document categoryPageTemplate()
        throws SAXException, IOException {
        // Parsed once and then kept: a later change to basePath does not reload the general
        // template. The index template, by contrast, is parsed again on every call.
        if (generalPageTemplate == null) {
            generalPageTemplate = getPage("general_template.html");
        }
        // A deep clone copies the whole tree, so the new page gets all of the template's content.
        return (Document)generalPageTemplate.cloneNode(true);
    }

    public static Document indexPageTemplate()
        throws SAXException, IOException {
        return getPage("index_template.html");
    }

    private static Document getPage(String filename)
        throws SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Validation is off, so the parser does not check the template against its doctype.
        factory.setValidating(false);
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
            return builder.parse(pathForFile(filename));
        } catch (ParserConfigurationException pce) {
            // Should never get here, w/ basic configuration
            throw new RuntimeException(pce);
        }
    }

    public static void setBasePath(String uri) {
        basePath = uri;
    }

    public static void setBasePage(String uri) {
        basePage = uri;
    }

    public static void setBaseStyle(String uri) {
        baseStyle = uri;
    }

    public static Document pageFromPapers(String theTitle, List papers)
        throws SAXException, IOException {
        Document html = getBasePage(theTitle);

        //Create the nav div
        Element nav = makeNavBar(html);
        // The nav bar is appended before the timestamp, so the left column shows the links first
        // and the update date under them.
        html.getElementById("left").appendChild(nav);

        // Create the timestamp div
        Element timestamp = html.createElement("div");
        makeTimestamp(timestamp);
        html.getElementById("left").appendChild(timestamp);

        // Create the header.
        Element titleBar = html.createElement("div");
        titleBar.setAttribute("id", "title_bar");
        Element hTitle = html.createElement("h1");
        hTitle.appendChild(html.createTextNode(theTitle));
        hTitle.setAttribute("id", "title");
        titleBar.appendChild(hTitle);
        titleBar.appendChild(html.createElement("hr"));
        html.getElementById("header").appendChild(titleBar);
        //Create the main area
        Element main = html.createElement("div");
        main.setAttribute("id", "main");
        // Each list item must be a Paper, or the cast throws. Records are appended in list order.
        ListIterator l = papers.listIterator();
        while (l.hasNext()) {
            main.appendChild(((Paper)l.next()).getPaperRecord(html));
        }
        //Add div before first <hr> in center column.
        html.getElementById("center").insertBefore(main,
            html.getElementById("center").getElementsByTagName("hr").item(0));

        return html;
    }

    public static void serializePage(Document html, String filename)
        throws SAXException, IOException, DOMException {
        String path = pathForFile(filename);
        // Closing the writer in the try-with-resources flushes the buffered output. The file at
        // the path is overwritten.
        try (Writer webPage = new BufferedWriter(new FileWriter(path))) {
            XMLSerializer serializer = new XMLSerializer(webPage, xhtmlOut);
            serializer.serialize(html); // Document and Element are Nodes
        }
    }

    public static void serializePapers(String theTitle, List papers)
        throws SAXException, IOException, DOMException {
        // The same title heads the page and gives its file name.
        String filename = PaperUtilities.spaceToUnderscore(theTitle) + ".html";
        serializePage(pageFromPapers(theTitle, papers), filename);
    }

    public static Element makeAHref(Document doc, String href, String text) {
        Element anchor = doc.createElement("a");
        anchor.setAttribute("href", href);
        anchor.appendChild(doc.createTextNode(text));
        return anchor;
    }

    public static void appendAHref(Node aNode, String href, String text) {
        Document doc = aNode.getOwnerDocument();
        aNode.appendChild(makeAHref(doc, href, text));
    }

    public static Element makeNavBar(Document doc) {
        Element nav = doc.createElement("div");
        nav.setAttribute("id", "nav");
        Iterator iter = CategoryMap.categoriesIterator();
        String category;
        while (iter.hasNext()) {
            // Each link's text is the category name, and its target is the value the category maps
            // to plus .html. Other pages use that same naming when they are written.
            category = iter.next().toString();
            appendAHref(nav, CategoryMap.get(category) + ".html", category);
        }
        // Always last, after all category links.
        appendAHref(nav, "ten_most_recent.html", "Ten Most Recent");

        return nav;
    }

    private static void makeTimestamp(Element time) {
        time.setAttribute("id", "timestamp");
        Document doc = time.getOwnerDocument();
        time.appendChild(doc.createElement("hr"));
        Element label = doc.createElement("div");
        label.appendChild(doc.createTextNode("Last Updated: "));
        time.appendChild(label);
        Element date = doc.createElement("div");
        // Calendar.MONTH counts from zero (January is 0), so numToMonth receives that zero-based
        // index. The text reads month, day, then year.
        date.appendChild(doc.createTextNode(PaperUtilities.numToMonth(
                GregorianCalendar.getInstance().get(Calendar.MONTH)) + " "
                + GregorianCalendar.getInstance().get(Calendar.DATE) + ", "
                + GregorianCalendar.getInstance().get(Calendar.YEAR)));
        time.appendChild(date);
    }

}// Page Utilities
