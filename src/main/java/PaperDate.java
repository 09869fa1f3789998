/*
 * Holds a month and year parsed from text or a date element, and converts them to a millisecond
 * value used for sorting and comparison. Each public constructor goes through init, which
 * normalizes the month name and fixes the instant at day 12 of that month. NULL_DATE stands for an
 * unknown date: it returns -1 against any other date, and real dates return 1 against it. asNode
 * writes the month and year children that the Node constructor reads back.
 */
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PaperDate implements Comparable, Nodeable
{
	// Placeholder for an unknown date; it compares as less than any
	// other date and prints as an empty string.
	public static final PaperDate NULL_DATE =
	new PaperDate()
	{
		public int compareTo( Object o )
		{
			if ( o == this )
				return 0;
			else
				return -1;
		}

		public String toString()
		{
			return "";
		}
	};

	public static PaperDate today()
	{
		// Takes the current month and year from the default calendar and time zone; the day is
		// dropped.
		GregorianCalendar calendar = new GregorianCalendar();
		return new PaperDate( PaperUtilities.numToMonth( calendar.get( Calendar.MONTH ) ),
		                      calendar.get( Calendar.YEAR ) );
	}

	private static String normalizeMonth( String aMonth )
	{
		// Names shorter than three letters are rejected before any prefix match, so "Ju" cannot
		// choose between June and July.
		if ( aMonth.length() < 3 )
			throw new IllegalArgumentException( "Unknown month: " + aMonth );

		String month = aMonth.toLowerCase();

		// Accepts any case-insensitive prefix of a month name, and the first match in calendar
		// order wins. Example: "SEPT" lowercases to "sept", a prefix of "september", giving
		// "September"; "Januaryx" matches nothing and throws.
		if ( "january".startsWith( month ) )
			return "January";
		else if ( "february".startsWith( month ) )
			return "February";
		else if ( "march".startsWith( month ) )
			return "March";
		else if ( "april".startsWith( month ) )
			return "April";
		else
		// Month is not abbreviated.
			if ( "may".equals( month ) )
				return "May";
			else if ( "june".startsWith( month ) )
				return "June";
			else if ( "july".startsWith( month ) )
				return "July";
			else if ( "august".startsWith( month ) )
				return "August";
			else if ( "september".startsWith( month ) )
				return "September";
			else if ( "october".startsWith( month ) )
				return "October";
			else if ( "november".startsWith( month ) )
				return "November";
			else if ( "december".startsWith( month ) )
				return "December";
			throw new IllegalArgumentException( "Unknown month: " + aMonth );
	}


	/**
	 * Allow formats such as "February 1999" or "today".
	 * @throws IllegalArgumentException if invalid format.
	 **/
	public static PaperDate parseDate( String date )
	{
		if ( "today".equalsIgnoreCase( date ) )
			return today();

		// The month is everything before the first space and the year everything after it.
		// Example: "February  1999" with two spaces fails as an invalid year.
		int space = date.indexOf( ' ' );
		if ( space == -1 )
			throw new IllegalArgumentException( "Missing space: " + date );
		String month = date.substring( 0, space );
		int year = -1666;
		try
		{
			year = Integer.parseInt( date.substring( space + 1, date.length() ) );
		}
		catch ( NumberFormatException nfe )
		{
			throw new IllegalArgumentException( "Invalid year: " + date );
		}

		return new PaperDate( month, year );
	}

	private String month;

	private int year;
	private long milliseconds;   

	public PaperDate( String aMonth, int aYear )
	{
		init( aMonth, aYear );
	}


	public PaperDate( Node n )
	{
		NodeList subNodes = n.getChildNodes();
		String aMonth = null;
		int    aYear  = -1666;
		// A separate flag is needed because any int could be a parsed year, so the initial value
		// cannot signal absence.
		boolean missingYear = true;

		int size = subNodes.getLength();
		for ( int i = 0; i < size; i++ )
		{
			Node node   = subNodes.item( i );
			String nodeName = node.getNodeName();

			if ( nodeName.equals( "month" ) )
				aMonth = PaperUtilities.extractText( node );
			else if ( nodeName.equals( "year" ) )
			{
				aYear = PaperUtilities.extractInt( node );
				missingYear = false;
			}
		}

		if ( aMonth == null )
			throw new IllegalArgumentException( "Missing month" );
		if ( missingYear )
			throw new IllegalArgumentException( "Missing year" );

		init( aMonth, aYear );
	}

	private void init( String aMonth, int aYear )
	{
		// Years are checked before the month. Example: 999 throws even with a valid month.
		if ( aYear < 1000 )
			throw new IllegalArgumentException( "aYear < 1000: " + aYear );
		month = normalizeMonth( aMonth );
		year = aYear;
		// Day 12 is fixed so only month and year affect ordering; the instant uses the default
		// time zone.
		GregorianCalendar calendar = new GregorianCalendar( year, PaperUtilities.monthToNum( month ), 12 );
		milliseconds = calendar.getTimeInMillis();
	}

	/**
	 * Leaves every field at its default, so an instance made here, such as NULL_DATE, has a null
	 * month, year 0 and time 0; getSortDate uses that 0 for undated papers.
	 */
	protected PaperDate()
	{
	}


	public Node asNode( Document owner )
	{
		Node date = owner.createElement( "date" );
		NodeUtilities.appendChildWithText( date, "month", getMonth() );
		NodeUtilities.appendChildWithInt( date, "year", getYear() );

		return date;
	}
	

	public long getTimeInMillis()
	{
		return milliseconds;
	}

	public String getMonth()
	{
		return month;
	}

	public int getYear()
	{
		return year;
	}

	public int compareTo( Object o )
	{
		PaperDate date = (PaperDate)o;
		// Every real date, even one before 1970, is greater than the placeholder.
		if ( date == NULL_DATE )
			return 1;
		// Compares by the sign of the long difference instead of casting it to int, which would
		// lose the sign for gaps over about 24 days.
		long diff = getTimeInMillis() - date.getTimeInMillis();

		if ( diff < 0 )
			return -1;
		else if ( diff > 0 )
			return 1;
		return 0;
	}

	public void addTo( Element paperRecord )
	{
		PaperUtilities.appendTextInDivWithClass( paperRecord, month + " " + year, "date" );
	}

	public String toString()
	{
		return getMonth() + " " + getYear();
	}
}
