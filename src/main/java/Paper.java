/*
 * Represents one paper record that is read from and written back to an XML DOM node, merged with a
 * newly fetched copy of the same paper, and rendered as an HTML div or a BibTeX entry. The Node
 * constructor fills fields through crackAttributes and then crackData. asNode writes them back
 * under the same element names, so the reading and writing code must change together. Equality and
 * hashing rest only on a normalized title, so titles that differ only in case, spacing or
 * punctuation count as the same paper. updateWith folds another paper's data into this one, tracks
 * whether anything changed in the changed flag, and queues newly seen print files with the
 * downloader.
 */
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Paper implements Nodeable
{
	/**
	 * Priority is an arbitrary integer value to allow manual sorting of papers.
	 * Papers without a priority attribute keep the default of -1.
	 **/
	private int priority = -1;
	/**
	 * Set only when a priority attribute was read, so asNode writes the attribute back only for
	 * papers that had one.
	 */
	private boolean hasPriority;
	
	/**
	 * True once a count was read or set; it separates a real count of 0 from no count, which
	 * toString and asNode rely on.
	 */
	private boolean hasCitationCount;
	private int numCites;
	private String title;
	private String uri;
	private PaperDate addedDate;
	private Citation citation;
	private Submission submission;
	private Authors authors;
	private Categories categories;
	private Prints prints;
	private Links links;
	/**
	 * Set from an ecopyAvailable element and reset when its text does not parse as a URL, so
	 * whenever it is true availableECopyUrl is non-null.
	 */
	private boolean isECopyAvailable;
	private URL availableECopyUrl;
	private String bibcode;
	/**
	 * Papers start selected; only a selected attribute of "false" or one of the selection methods
	 * clears it.
	 */
	private boolean isSelected = true;
	private boolean trash = false;
	/**
	 * Raised by setCitation, setPrint, setPrints and updateWith; both constructors end with it
	 * false, so a freshly built or loaded paper reads as unchanged.
	 */
	private boolean changed;
        private List changedList;

	/**
	 * Starts with today's month as the added date and an empty author list; categories, prints,
	 * citation, submission, links and bibcode stay null until set.
	 */
	public Paper( String aTitle )
	{
		title = aTitle;
		addedDate = PaperDate.today();
		authors = new Authors();
		changed = false;
                changedList = new ArrayList();
	}

	public Paper( Node paperNode )
	{
		// Attributes are read before child elements; each step only overwrites the fields it
		// finds, so anything without a matching attribute or element keeps its default.
		crackAttributes( paperNode );
		crackData( paperNode );
		changed = false;
                changedList = new ArrayList();
	}

	private Paper( Paper aPaper )
	{
		// Should not be used.
		throw new IllegalArgumentException( "this is not used" );
	}

	public Node asNode( Document owner )
	{
		// Children are written in a fixed order, but crackData matches them by name, so the order
		// is not needed to read the element back.
		Element paper = owner.createElement( "paper" );

		if ( hasPriority() )
			paper.setAttribute( "priority", String.valueOf( getPriority() ) );
			
		// Written for every paper, unlike priority, so a deselected paper is read back as
		// deselected.
		paper.setAttribute( "selected", ( isSelected() ? "true" : "false" ) ); 
		
		if ( links != null )
			paper.appendChild( links.asNode( owner ) );
		
		NodeUtilities.appendChildWithText( paper, "title", getTitle() );
		
		if ( bibcode != null )
			NodeUtilities.appendChildWithText( paper, "bibcode", getBibcode() );
			
		paper.appendChild( authors.asNode( owner ) );

		if ( hasCitationCount() )
			NodeUtilities.appendChildWithInt( paper, "cites", getNumCites() );

		if ( isElectronicCopyAvailable() )
		{
			// The URL is non-null here because crackData leaves isECopyAvailable true only after
			// the URL parsed.
			NodeUtilities.appendChildWithText( paper,
			                           "ecopyAvailable",
			                           getAvailableECopyUrl().toString() );
		}

		// Trash is stored as an empty marker element; crackData sets trash on seeing it, whatever
		// its content.
		if ( trash )
			paper.appendChild( owner.createElement( "trash" ) );
		
		if ( prints != null )   
			paper.appendChild( prints.asNode( owner ) );

		if ( categories != null )
			paper.appendChild( categories.asNode( owner ) );

		// getCitation and getSubmission create empty objects on demand, so the isEmpty checks keep
		// those placeholders out of the written XML.
		if ( citation != null && ! citation.isEmpty() )
			paper.appendChild( citation.asNode( owner ) );

		if ( submission != null && ! submission.isEmpty() )
			paper.appendChild( submission.asNode( owner ) );

		if ( addedDate != null )
			paper.appendChild( addedDate.asNode( owner ) );
		
		return paper;
	}
	
	/**
	 * updateWith reviews the state of the current paper with that of the paper
         * with which it's being compared, updates the paper appropriately, and
         * returns true if the paper was changed by the update.  That is, if it
         * returns false, the paper can be assumed to be unchanged.
	 **/
	public boolean updateWith( Paper aPaper )
	{
		// Only this update's changes are reported; an earlier change stays marked afterwards.
		boolean changedBefore = changed;
		// Cleared so the checks below record only what this merge changes; setCitation and
		// setPrints also raise it when called.
		changed = false;
		if ( title.startsWith( "Correction to ``Cusp energetic ions: A bow shock sourc" ) )
			System.out.println( "move pdf file" );
		// Take the other paper's citation count whenever it has one.
		if ( aPaper.hasCitationCount() )
		{
			setNumCites( aPaper.getNumCites() ); 
			changed = true;
                        changedList.add("citations");
		}
		
		Categories newCategories = aPaper.getCategories();	
		// Categories are merged only when both papers have them and the incoming set has a name
		// this paper lacks; if this paper has none, the other paper's categories are ignored.
		// Example: own {a, b} against incoming {b, c} triggers a merge.
		if ( newCategories != null && categories != null )
		{
			if ( ! categories.getCategories().containsAll( newCategories.getCategories() ) )
			{
				newCategories = newCategories.mergeWith( categories );
				setCategories( newCategories );
				changed = true;
                                changedList.add("categories");
			}
		}
		
		Prints newPrints = aPaper.getPrints();
		if ( newPrints != null ) 
		{
			// With existing prints, a merge happens only when the incoming list holds a print not
			// already present, and merged prints are not queued for download.
			if ( prints != null )
			{
				List printList = prints.printList();
				if ( ! printList.containsAll( newPrints.printList() ) )
				{
					newPrints = newPrints.mergeWith( prints ); 
					setPrints( newPrints );
					changed = true;
                                        changedList.add("prints");
				}
			}
			else
			{
				// A paper with no prints adopts a non-empty incoming list and queues every print
				// name with the shared downloader, which fetches files missing from the local
				// folder.
				if ( newPrints.printList().size() > 0 )
				{
					setPrints( newPrints );
					changed = true;
                                        changedList.add("prints");
					// Iterates a separate list built from printList; inside this block the local
					// name hides the prints field.
					List prints = new ArrayList(newPrints.printList());
					for (int i=0; i<prints.size(); i++) {
						DBUpdater.getInstance().getDownloader().add(((Print) prints.get(i)).getName());
					}
				}
			}
		}

		// An existing citation is never replaced. aPaper.getCitation creates an empty citation on
		// aPaper when it has none, so newCitation is not null here, and a paper without a citation
		// takes the other's even when it is empty.
		if ( citation == null )
		{
			Citation newCitation = aPaper.getCitation();
			if ( newCitation != null )
			{
				setCitation( newCitation );
				changed = true;
                                changedList.add("citation");
			}
		}
		
		// Links and bibcode are taken only when missing here; the Links object is shared with
		// aPaper rather than rebuilt.
		if (links == null && aPaper.links != null) {
			links = aPaper.links;
			changed = true;
                        changedList.add("links");
		}

		if ( bibcode == null && aPaper.bibcode != null ) {
			bibcode = aPaper.bibcode;
			changed = true;
                        changedList.add("bibcode");
		}
		
		if (changed) {
			Util.getLogger("").info( "updating " + this );
		}

		boolean updated = changed;
		changed |= changedBefore;
                return updated;
	}


	/**
	 * Hashes the title after lowercasing it and dropping the filtered bytes, so case, spaces and
	 * punctuation do not matter. Kept bytes are compacted to the front of buf, and free marks the
	 * end of the kept prefix. Example: "Polar rain - Solar ..." and "Polar rain: Solar ..." both
	 * reduce to "polarrainsolar..." and hash alike.
	 */
	static int titleHashCode(String title) {
		int i;
		byte[] buf = title.toLowerCase().getBytes();
		int free = 0;
		for (i=0; i< buf.length; i++) {
			if ( buf[i] < 48 || buf[i] >= 128 || (buf[i] >= 58 && buf[i] < 96) ) {
				// Only digits and the bytes from '`' upwards (lowercase
				// letters included) count towards the hash.
				continue;
			}
			buf[free] = buf[i];
			free++;
		}
		return (new String(buf, 0, free)).hashCode();
	}

	/**
	 * Kept consistent with equals, which compares these title hashes.
	 */
	public int hashCode() {
		return titleHashCode(title);
	}

	/**
	 * Two papers are equal when their title hashes match, even if the titles differ in case or
	 * punctuation. Titles equal to "reply" in any case also need the same added date, and two such
	 * papers with no added date count as equal.
	 */
	public boolean equals(Object o) {
		if (o == null) return false;
		if (o == this) return true;
		if (title.toLowerCase().equals("reply")) {
			if (o.hashCode()!=hashCode()) return false;
			Paper op = (Paper) o;
			if (this.getDate() == null && op.getDate() == null) {
				return true;
			} else if (this.getDate() != null) {
				return this.getDate().equals(op.getDate());
			} else {
				return false;
			}
		}
		return o.hashCode() == hashCode();
	}

	/**
	 * Returns priority for this paper, or -1 if no priority was set.
	 **/
	public int getPriority()
	{
		return priority;
	}

	public boolean hasPriority()
	{
		return hasPriority;
	}
	
	public boolean isSelected()
	{
		return isSelected;
	}
	
	public void setIsSelected( boolean selected )
	{
		isSelected = selected;
	}

	// arg should be a Boolean
	public void setIsSelected( Object selected )
	{
		// Only a Boolean equal to TRUE selects; null or any other object deselects.
		setIsSelected( Boolean.TRUE.equals( selected ) );
	}
	
	/**
	 * Selects paper iff there's no electronic copy available.
	 **/
	public void selectIffNoECopy()
	{
		isSelected =  ( ! haveElectronicCopy() );            
	}
	
	/**
	 * Selects paper iff the author's surname appears in its author list.
	 **/
	public void selectIffHasAuthor( String surname )
	{
		isSelected = hasAuthorWithSurname( surname );
	}
	
	public void invertIsSelected()
	{
		isSelected = ! isSelected;
	}
	
	

	// Used to sort papers by add date if the paper is new, or
	// the citation or submission date if we know them. 
	public long getSortDate()
	{
		// Order of preference: citation date, then submission date, then added date. The
		// isPublished and isSubmitted checks keep null or empty objects out of reach. A paper read
		// without any date sorts as the unknown date.
		if ( isPublished() && citation.hasDate() )
			return citation.getDate().getTimeInMillis();
		else if ( isSubmitted() && submission.hasDate() )
			return submission.getDate().getTimeInMillis();
		else if ( addedDate != null )
			return addedDate.getTimeInMillis();
		else
			return PaperDate.NULL_DATE.getTimeInMillis();
	}

	public String getTitle()
	{
		return title;
	}

	public String getUri()
	{
		return uri;
	}

	public void setNumCites( int citesCount )
	{
		numCites = citesCount;
		hasCitationCount = true;
	}

	public int getNumCites()
	{
		return numCites;
	}

        public boolean hasCitationCount()
	{
		return hasCitationCount;
	}

	
	/**
	 * Returns true if this paper has a non-empty citation.
	 **/
	public boolean isPublished()
	{
		return citation != null && ! citation.isEmpty();
	}
	
	/**
	 * Returns true if this paper has a non-empty submission.
	 **/
	public boolean isSubmitted()
	{
		return submission != null && ! submission.isEmpty();
	}

	public boolean isSubmittedButNotPublished()
	{
		return isSubmitted() && ! isPublished();
	}

	/**
	 * Returns date on which this paper was added to the database.
	 **/
	public PaperDate getDate()
	{
		return addedDate;
	}

	public PaperDate getPublicationDate()
	{
		// getCitation creates an empty citation when none exists, so this call can add one to the
		// paper as a side effect.
		Citation cite = getCitation();
		if ( cite != null )
			return cite.getDate();
		else
			return null;
	}

	public String getBibcode()
	{
		return bibcode;
	}

	public boolean isElectronicCopyAvailable()
	{
		// Reflects only the ecopyAvailable element read from XML; haveElectronicCopy instead
		// checks the stored prints.
		return isECopyAvailable;
	}

	public URL getAvailableECopyUrl()
	{
		return availableECopyUrl;
	}

	/**
	 * Returns true if this paper has at least one print.
	 **/
	public boolean haveElectronicCopy()
	{
		Prints prints = getPrints();
		return prints != null && ! prints.printList().isEmpty();
	}

	public boolean hasAuthorWithSurname( String surname )
	{
		return authors.hasAuthorWithSurname( surname );
	}


	public Authors getAuthors()
	{
		return authors;
	}

	public Categories getCategories()
	{
		return categories;
	}

	public void setCategories( Categories aCategories )
	{
		// Stores a new Categories built from the argument rather than the argument itself.
		categories = new Categories( aCategories );
	}


	public Citation getCitation()
	{  
		// Force the citation object to be created.
		if ( citation == null )
			citation = new Citation();   
		
		return citation;
	}
	
	public String getJournal()
	{
		String journal = null;
		// Reads the field directly only when isPublished, so no citation is created here, and a
		// missing journal yields an empty string rather than null.
		if ( isPublished() )
			journal = citation.getJournal();
		if ( journal != null )
			return journal;
		else
			return "";
	}
	

	public void setCitation( Citation aCitation )
	{    
		// Raises changed on every call, even when the new citation matches the old one.
		citation = new Citation( aCitation );  

		changed = true;
                changedList.add("setCitation");
	}


	public void setPrint( String path )
	{
		// Null or empty paths are ignored; otherwise any existing prints are replaced by a list
		// holding only this path.
		if (path==null || path.length()==0) return;
		prints = new Prints();
		prints.addPrint( path );
        setChanged(true);
        changedList.add("setPrint");

	}

	public void setPrints( Prints aPrints )
	{
		prints = new Prints( aPrints );
                setChanged(true);
                changedList.add("setPrints");
	}

	public String getFirstPrint() {
		// Returns an empty string rather than null when there are no prints.
		if (prints == null) return "";
		List paths = prints.elements();
		if (paths.isEmpty()) return "";
		return paths.get(0).toString();
	}

	public Prints getPrints()
	{
		return prints;
	}


	public Submission getSubmission()
	{
		// Force the submission object to be created.
		if ( submission == null )
			submission = new Submission();   
                
		return submission;
	}


	public void setIsInCategory( String aCategory, boolean isMember )
	{
		if ( isMember )
			addCategory( aCategory );
		else
			removeCategory( aCategory );
	}


	public void addCategory( String aCategory )
	{
		// The categories object is created on the first add; removeCategory leaves a missing one
		// null.
		if ( categories == null )
			categories = new Categories();

		categories.addCategory( aCategory );
	}


	public void removeCategory( String aCategory )
	{
		if ( categories == null )
			return;

		categories.removeCategory( aCategory );
	}


	public boolean isInCategory( String aCategory )
	{
		// "preprints" in any case is not a stored category: it is computed as submitted but not
		// published, whatever categories holds.
		if ( aCategory.equalsIgnoreCase( "preprints" ) )
			return isSubmitted() && ! isPublished();

		if ( categories == null )
			return false;

		return categories.hasCategory( aCategory );
	}

	// This is a helper method for toBibTeX.
	private static void appendField( StringBuffer buffer, String name, Object value )
	{
		// Writes one line such as "    title = {Polar rain}," and a newline. Every field ends with
		// a comma, including the last one before the closing brace.
		buffer.append( "    " );
		buffer.append( name );
		buffer.append( " = {" );
		buffer.append( value );
		buffer.append( "},\n" );
	}

	public String toString()
	{
		// Example: title "X" with 3 cites gives "X (3 cites)"; with no count, only the title.
		return title +
			( hasCitationCount() ?
			" (" + numCites + " cites)" : "" );
	}

	public String toBibTeX()
	{
		StringBuffer result = new StringBuffer();
		result.append( "@article{" );
		// Object.toString calls the overridden hashCode, so the key is "Paper", then "n", then the
		// title hash in hex. The key is therefore stable across runs and shared by papers whose
		// titles normalize alike. Example: a title hash of 0x1f gives the key "Papern1f".
		result.append( super.toString().replace( '@', 'n' ) );
		result.append( ",\n" );
		appendField( result, "title", getTitle() );
		appendField( result, "author", getAuthors() );
		appendField( result, "journal", getJournal() );

		// Month and year come only from a dated citation; the added date is never used here.
		if ( citation != null && citation.hasDate() )
		{
			PaperDate date = citation.getDate();
			appendField( result, "month", date.getMonth() );
			appendField( result, "year", new Integer( date.getYear() ) );
		}

		result.append( "}\n" );
		return result.toString();
	}

	public Element getPaperRecord( Document html )
	{
		Element paperRecord = html.createElement( "div" );

		paperRecord.setAttribute( "class", "paper" );

		PaperUtilities.addTextToDiv( title, "title", paperRecord );
		authors.addTo( paperRecord );

		// Shows a single date line, with the same order of preference as getSortDate, but without
		// checking hasDate.
		if ( isPublished() )
			citation.addTo( paperRecord );
		else if ( isSubmitted() )
			submission.addTo( paperRecord );
		else if ( addedDate != null )
			addedDate.addTo( paperRecord );

		// A paper with no citation count has numCites 0 and shows no line. Example: 5 gives "This
		// paper has been cited 5 times."; negative values also reach default.
		switch ( numCites )
		{
			case 0:
				break;

			case 1:
				PaperUtilities.addTextToDiv( "This paper has been cited once.", "cites", paperRecord );
				break;

			default:
				PaperUtilities.addTextToDiv( "This paper has been cited " + numCites + " times.", "cites", paperRecord );
		}

		if ( prints != null )
			prints.addTo( paperRecord );
			
		if ( links != null )
			links.addTo( paperRecord );

		return paperRecord;
	}

	private void crackAttributes( Node paperNode )
	{
		NamedNodeMap paperAtts = paperNode.getAttributes();
		int size = paperAtts.getLength();
		for ( int i = 0; i < size; i++ )
		{
			Node att = paperAtts.item( i );
			String attName = att.getNodeName();
			String attVal = att.getNodeValue();

			if ( "priority".equals( attName ) )
			{
				// A non-numeric priority makes parseInt throw NumberFormatException, which escapes
				// the Node constructor.
				priority = Integer.parseInt( attVal );
				hasPriority = true;
			}
			else if ( "selected".equals( attName ) )
			{
				// Papers stay selected unless the attribute is "false".
				isSelected = ( ! "false".equals( attVal ) );
			}
		}
	}


	private void crackData( Node paperNode )
	{
		// Child elements are matched by name. Unrecognized names, including text nodes, are
		// skipped, and a repeated element overwrites the earlier one.
		NodeList paperData = paperNode.getChildNodes();
		int size = paperData.getLength();
		for ( int i = 0; i < size; i++ )
		{
			Node node   = paperData.item( i );
			String nodeName = node.getNodeName();

			if ( nodeName.equals( "title" ) )
				title = PaperUtilities.extractText( node );
			else if ( nodeName.equals( "authors" ) )
				authors = new Authors( node );
			else if ( nodeName.equals( "categories" ) )
				categories = new Categories( node );
			else if ( nodeName.equals( "submitted" ) )
				submission = new Submission( node );
			else if ( nodeName.equals( "citation" ) )
				citation = new Citation( node );
			else if ( nodeName.equals( "prints" ) )
				prints = new Prints( node );
			else if ( nodeName.equals( "cites" ) )
			{
				hasCitationCount = true;
				numCites = PaperUtilities.extractInt( node );        
			}
			else if ( nodeName.equals( "ecopyAvailable" ) )
			{
				// Flagged first and reset if the text is not a valid URL, so a bad URL leaves the
				// paper with no e-copy.
				isECopyAvailable = true;
				try
				{
					String urlString = PaperUtilities.extractText( node );
					availableECopyUrl = new URL( urlString );
				}
				catch ( MalformedURLException e )
				{
					isECopyAvailable = false;
					availableECopyUrl = null;
				}
			}
			else if ( nodeName.equals( "trash" ) )
				trash = true;
			else if ( nodeName.equals( "bibcode" ) )
				bibcode = PaperUtilities.extractText( node );
			else if ( nodeName.equals( "date" ) )
				addedDate = new PaperDate( node );
			else if ( nodeName.equals( "links" ) )
				links = new Links( node );
		}
	}
	
	
	public boolean isTrash()
	{
		return trash;
	}

	public boolean isChanged() {
		return changed ;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	
	public void setTrash( boolean trash )
	{
		this.trash = trash;
	}
	
	/**
	 * Prints the title hashes of two pairs. The first pair differs only in case and punctuation
	 * and prints the same number twice; the second pair's normalized titles differ in wording.
	 */
	public static void main( String[] args ) {
	    String title1 = "Polar rain - Solar coronal electrons in the earth's magnetosphere";
	    String title2 = "Polar rain: Solar coronal electrons in the Earth's magnetosphere";
	    System.out.println( Paper.titleHashCode(title1) );
	    System.out.println( Paper.titleHashCode(title2) );
            String title3 = "The resolved layer of a collisionless, high beta, supercritical, quasi-perpendicular shock wave. III - Vlasov electrodynamics";
            String title4 = "The resolved layer of a collisionless, high beta, supercritical, quasi-perpendicular shock wave. II - Dissipative fluid electrodynamics";
            System.out.println( Paper.titleHashCode(title3) );
            System.out.println( Paper.titleHashCode(title4) );
        }
}
