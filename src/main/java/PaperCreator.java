/*
 * Declares a database field and a Swing text field, both left null.
 */
import javax.swing.JTextField;

public class PaperCreator
{
	private PapersDB database;
	private JTextField titleField;  

	public PaperCreator( PapersDB aPapersDB )
	{
	}
}
