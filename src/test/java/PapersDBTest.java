/*
 * Exercises PapersDB, Paper, PaperDate, Author and CategoryMap on small XML databases written to
 * temporary files. It covers round trips through serializeTo, merging of repeated titles on load,
 * BibTeX output, sort orders and category queries, grouping into pages, parsing of dates and
 * authors, and the two main methods. The helpers build papers and dates as XML strings and turn
 * raw paper lists into titles for comparison.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * PapersDB and the papers it holds, read from and written to files.
 */
public class PapersDBTest {
    /**
     * One paper using every element and both attributes; its trash element also keeps it out of
     * the BibTeX in bibTeXLeavesTrashOut.
     */
    static final String FULL_PAPER = "<paper priority=\"7\" selected=\"false\">"
        + "<links><link>http://www.example.org/a</link></links>"
        + "<title>Everything at once</title><bibcode>2004JGRA..109.0001E</bibcode>"
        + "<authors><author><firstname>John</firstname><surname>Smith</surname></author></authors>"
        + "<cites>12</cites><ecopyAvailable>http://articles.example/2004JGRA..109.0001E</ecopyAvailable><trash/>"
        + "<prints><print>PDFs/a.pdf</print><print>PDFs/b.pdf</print></prints>"
        + "<categories><category>Cusp</category><category>Polar Rain</category></categories>"
        + "<citation><journal>J. Geophys. Res.</journal><volume>109</volume><date><month>March</month><year>2004</year></date></citation>"
        + "<submitted><journal>Geophys. Res. Lett.</journal><date><month>Sep</month><year>2003</year></date></submitted>"
        + "<date><month>April</month><year>2004</year></date></paper>";

    /**
     * Wraps papers in a papers root with an XML declaration and writes them to a new temporary
     * file.
     */
    static File xml(String papers) throws Exception {
        File f = File.createTempFile("papers", ".xml");
        Files.writeString(f.toPath(), "<?xml version=\"1.0\"?><papers>" + papers + "</papers>");
        return f;
    }

    /**
     * A minimal paper with a title and empty authors; more goes in before the closing tag, so it
     * has no date unless one is passed.
     */
    static String paper(String title, String more) {
        return "<paper><title>" + title + "</title><authors/>" + more + "</paper>";
    }

    static String date(String month, int year) {
        return "<date><month>" + month + "</month><year>" + year + "</year></date>";
    }

    /**
     * Takes raw lists, as the Paper API returns them.
     */
    static List titles(List papers) {
        List titles = new ArrayList();
        for (int i = 0; i < papers.size(); i++) titles.add(((Paper) papers.get(i)).getTitle());
        return titles;
    }

    @Test
    public void paperWithEveryElementReadsBackTheSame() throws Exception {
        File first = xml(FULL_PAPER);
        File second = File.createTempFile("papers", ".xml");
        // Reads the first file, writes it to second and reads that back; the end of the test
        // writes again and compares second with third.
        new PapersDB(first.getPath()).serializeTo(second.getPath());
        PapersDB db = new PapersDB(second.getPath());
        Paper p = (Paper) db.papers().get(0);
        assertEquals(7, p.getPriority());
        assertFalse(p.isSelected());
        assertTrue(p.isTrash());
        assertEquals("2004JGRA..109.0001E", p.getBibcode());
        assertEquals("Smith, John", p.getAuthors().toString());
        assertEquals(12, p.getNumCites());
        assertEquals("http://articles.example/2004JGRA..109.0001E", p.getAvailableECopyUrl().toString());
        assertEquals("PDFs/a.pdf, PDFs/b.pdf", p.getPrints().toString());
        assertEquals("Cusp, Polar Rain", p.getCategories().toString());
        assertEquals("March 2004", p.getCitation().getDate().toString());
        // "Sep" in the file reads back as the full month name.
        assertEquals("September 2003", p.getSubmission().getDate().toString());
        assertEquals("Geophys. Res. Lett.", p.getSubmission().getJournal());
        assertEquals("April 2004", p.getDate().toString());
        // The HTML record holds three anchors, with the first print first and the link last; print
        // hrefs get a "../" prefix.
        org.w3c.dom.NodeList anchors = p.getPaperRecord(new org.apache.xerces.dom.DocumentImpl()).getElementsByTagName("a");
        assertEquals(3, anchors.getLength());
        assertEquals("../PDFs/a.pdf", ((org.w3c.dom.Element) anchors.item(0)).getAttribute("href"));
        assertEquals("http://www.example.org/a", ((org.w3c.dom.Element) anchors.item(2)).getAttribute("href"));

        File third = File.createTempFile("papers", ".xml");
        db.serializeTo(third.getPath());
        assertEquals(Files.readString(second.toPath()), Files.readString(third.toPath()));
    }

    @Test
    public void repeatedTitleLoadsAsOneRecordAndRemoveAllMatchesTitles() throws Exception {
        // Titles that differ only in case and punctuation load as one paper; the record kept has 5
        // cites, from the later entry.
        PapersDB db = new PapersDB(xml(paper("Polar rain - Solar coronal electrons", "<cites>1</cites>" + date("May", 2001))
            + paper("Other", date("May", 2001))
            + paper("Polar rain: solar coronal electrons", "<cites>5</cites>" + date("May", 2001))).getPath());
        assertEquals(2, db.size());
        assertEquals(5, db.firstPaper().getNumCites());
        // Merging on load does not mark the database changed.
        assertFalse(db.isChanged());

        // removeAll matches titles by the same rule, so "POLAR RAIN, solar coronal electrons"
        // removes the merged paper and marks the database changed.
        db.removeAll(new PapersDB(Collections.singletonList(new Paper("POLAR RAIN, solar coronal electrons"))));
        assertEquals(List.of("Other"), titles(db.papers()));
        assertTrue(db.isChanged());
    }

    @Test
    public void bibTeXLeavesTrashOut() throws Exception {
        PapersDB db = new PapersDB(xml(FULL_PAPER + paper("Kept paper",
            "<citation><journal>Ann. Geophys.</journal><date><month>June</month><year>2005</year></date></citation>" + date("May", 2005))).getPath());
        // The trashed FULL_PAPER is left out. The month comes from the citation date, June, not
        // from the paper's own May date.
        String bibtex = db.toBibTeX();
        assertFalse(bibtex.contains("Everything at once"));
        assertTrue(bibtex.contains("title = {Kept paper}"));
        assertTrue(bibtex.contains("journal = {Ann. Geophys.}"));
        assertTrue(bibtex.contains("month = {June}"));
        assertTrue(bibtex.contains("year = {2005}"));
    }

    @Test
    public void sortOrdersAndQueries() throws Exception {
        // Priorities 3, 1, 1 and none; cites 10, 8, 1 and none; Old and Middle are dated by
        // citation (2000, 2010), New only by submission (2020), and Undated has no dates.
        PapersDB db = new PapersDB(xml(
            "<paper priority=\"3\"><title>Old</title><authors/><cites>10</cites><categories><category>Cusp</category></categories>"
                + "<citation><date><month>January</month><year>2000</year></date></citation>" + date("May", 2000) + "</paper>"
            + "<paper priority=\"1\"><title>Middle</title><authors/><cites>8</cites>"
                + "<citation><date><month>January</month><year>2010</year></date></citation>" + date("May", 2010) + "</paper>"
            + "<paper priority=\"1\"><title>New</title><authors/><cites>1</cites><categories><category>Cusp</category></categories>"
                + "<submitted><date><month>January</month><year>2020</year></date></submitted>" + date("May", 2020) + "</paper>"
            + paper("Undated", "")).getPath());
        // The default order, which SORT_BY_WEIGHT later restores: Old with priority 3 first,
        // Undated last.
        assertEquals(List.of("Old", "New", "Middle", "Undated"), titles(db.getPapers()));
        db.setComparator(db.SORT_BY_DATE);
        // Newest first: 2020, 2010, 2000, then the undated paper.
        assertEquals(List.of("New", "Middle", "Old", "Undated"), titles(db.getPapers()));
        db.setComparator(db.SORT_BY_CITES);
        // Cites in descending order: 10, 8, 1, then none.
        assertEquals(List.of("Old", "Middle", "New", "Undated"), titles(db.getPapers()));
        db.setComparator(db.SORT_BY_CITE_RATE);
        // Middle's 8 cites since 2010 outrank Old's 10 since 2000 by this order.
        assertEquals(List.of("Middle", "Old", "New", "Undated"), titles(db.getPapers()));
        // An unknown sort code leaves the previous order in place.
        db.setComparator(99);
        assertEquals(List.of("Middle", "Old", "New", "Undated"), titles(db.getPapers()));
        // A paper with no date and no citation still yields an HTML record.
        assertNotNull(((Paper) db.getPapers().get(3)).getPaperRecord(new org.apache.xerces.dom.DocumentImpl()));
        db.setComparator(db.SORT_BY_WEIGHT);

        assertEquals(List.of("Old", "New"), titles(db.getPapersOfCategory("Cusp")));
        // The second argument caps the count, keeping the first Cusp paper in weight order.
        assertEquals(List.of("Old"), titles(db.getPapersOfCategory("Cusp", 1)));
        // preprints holds only New, the paper with a submission and no citation; Undated, with
        // neither, is not included.
        assertEquals(List.of("New"), titles(db.getPapersOfCategory("preprints")));
        // Newest first by date; asking for 10 of four papers returns all four, Undated included.
        assertEquals(List.of("New", "Middle"), titles(db.getNMostRecentPapers(2)));
        assertEquals(4, db.getNMostRecentPapers(10).size());
    }

    @Test
    public void categorizeKeepsSelectedNonTrashPapersNewestFirst() throws Exception {
        StringBuffer papers = new StringBuffer();
        // Twelve selected Shocks papers dated 1991 to 2002, plus 2030 papers that are trashed or
        // unselected and must not count.
        for (int i = 1; i <= 12; i++) {
            papers.append(paper("Paper " + i, "<categories><category>Shocks</category></categories>" + date("May", 1990 + i)));
        }
        papers.append(paper("Trashed", "<trash/><categories><category>Shocks</category></categories>" + date("May", 2030)));
        papers.append("<paper selected=\"false\"><title>Unselected</title><authors/><categories><category>Waves</category></categories>"
            + date("May", 2030) + "</paper>");
        Map pages = CategoryMap.categorize(new PapersDB(xml(papers.toString()).getPath()));
        List recent = (List) pages.get("Ten Most Recent");
        // Ten papers, newest first: Paper 12 from 2002 down to Paper 3 from 1993; the 2030 papers
        // are excluded.
        assertEquals(10, recent.size());
        assertEquals("Paper 12", ((Paper) recent.get(0)).getTitle());
        assertEquals("Paper 3", ((Paper) recent.get(9)).getTitle());
        assertEquals(12, ((List) pages.get("Shocks")).size());
        // Waves still gets a page, empty because its only paper is unselected.
        assertEquals(0, ((List) pages.get("Waves")).size());
        // Page names map to file names: "Ten Most Recent" gives "ten_most_recent".
        assertEquals("ten_most_recent", CategoryMap.get("Ten Most Recent"));
        assertEquals("ten_most_recent", CategoryMap.normalizedNameFor("Ten Most Recent"));
    }

    @Test
    public void parsesDatesAndAuthors() {
        // A lowercase "sept" is accepted and reads back as September.
        assertEquals("September 2004", PaperDate.parseDate("sept 2004").toString());
        assertEquals("May 1999", PaperDate.parseDate("May 1999").toString());
        assertEquals(PaperDate.today().toString(), PaperDate.parseDate("Today").toString());
        // Each of these must throw IllegalArgumentException: no month, a wrong month name, a
        // two-digit year, a doubled space or a non-digit year.
        for (String bad : new String[] { "2004", "Ma 2004", "Mayday 2004", "Foo 2004", "May 04", "May  2004", "May 20x4" }) {
            try {
                PaperDate.parseDate(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        assertTrue(PaperDate.parseDate("March 2004").compareTo(PaperDate.parseDate("February 2004")) > 0);
        // NULL_DATE sorts before a real date.
        assertTrue(PaperDate.parseDate("May 1965").compareTo(PaperDate.NULL_DATE) > 0);

        // Spaces around the comma and at the ends are trimmed, but the space inside "John Q." is
        // kept; a name with no comma is rejected.
        Author author = Author.parseAuthor(" Smith ,  John Q. ");
        assertEquals("Smith", author.getSurname());
        assertEquals("John Q.", author.getFirstname());
        try {
            Author.parseAuthor("John Smith");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void mainsRewriteNewPapersAndPrintTitleHashes() throws Exception {
        // main reads newpapers.xml from the working directory and writes newpapers.fault.xml; the
        // old output is deleted first so the size check reads a new file.
        Files.copy(new File(System.getProperty("basedir"), "stubs/archive/newpapers.xml").toPath(),
                   new File("newpapers.xml").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        new File("newpapers.fault.xml").delete();
        PapersDB.main(new String[0]);
        assertEquals(4, new PapersDB("newpapers.fault.xml").size());

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Paper.main prints four hashes: the first two must be equal and the last two
            // different, split on whitespace below.
            Paper.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] hashes = printed.toString().trim().split("\\s+");
        assertEquals(hashes[0], hashes[1]);
        assertNotEquals(hashes[2], hashes[3]);
    }
}
