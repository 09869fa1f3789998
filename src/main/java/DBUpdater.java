/*
 * Builds and runs the Swing window for merging a downloaded list of papers into the local papers
 * database and editing it. The constructor ensures the local folder exists, loads the local
 * papers.xml and a freshly downloaded newpapers.xml, and hands both to an Import tab and an Edit
 * tab that share the same PapersDB objects. Each tab supplies its own menu bar, which is swapped
 * in when the tab changes. Saving writes the current database back to papers.xml after keeping the
 * old file as a backup, and quitting prompts to save only when the database is marked changed.
 */
import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DBUpdater {

    private JFrame frame;
    private PapersDB newPapersDB;
    private PapersDB currentPapersDB;
    private PaperDownloader downloader;
    /**
     * Set by the constructor; panel actions reach the running application through getInstance.
     */
    private static DBUpdater instance;

    public static final String PAPERS_DB_FOLDER = System.getProperty("papersDB.folder", "c:/papersDB/");
    public static final String PAPERS_DB_FILENAME = new File(PAPERS_DB_FOLDER, "papers.xml").toString();
    /**
     * Read from the same property and default as PAPERS_DB_FOLDER, so both resolve to one folder.
     */
    public static final String PDFS_DB_FOLDER = System.getProperty("papersDB.folder", "c:/papersDB/");
    public static final String NEW_PAPERS_DB_FILENAME = new File(PAPERS_DB_FOLDER, "newpapers.xml").toString();
    public static final String NEW_PAPERS_DB_URL_FOLDER = System.getProperty("papersDB.url", "http://www.papers-archive.example/papers/");
    public static final String NEW_PAPERS_DB_URL = NEW_PAPERS_DB_URL_FOLDER + "newpapers.xml";

    public DBUpdater() {
        // Runs first so that papers.xml is in place before loadCurrentPapersDB reads it.
        checkLocalInstall();

        Util.getLogger("developer").setLevel(Level.SEVERE);

        // Assigned before the panels are built, so any code they run that calls getInstance finds
        // this object.
        instance = this;
        downloader = new PaperDownloader();

        System.setProperty("apple.laf.useScreenMenuBar","true");

        // create the frame
        frame = new JFrame("Update Papers Database");

        // Closing the window does nothing by itself; the listener routes it through quit so
        // unsaved changes can be saved.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) { 
                quit(); 
            }
        });


        JTabbedPane tabbedPane= new JTabbedPane();
        
        currentPapersDB= loadCurrentPapersDB();
        newPapersDB= loadNewPapersDB();
        // Must follow both loads; ImportPanel then strips papers already in the current database
        // from the new one.
        currentPapersDB.updateWith(newPapersDB);
        
        ImportPanel importPanel= new ImportPanel(this, newPapersDB, currentPapersDB );
        frame.setJMenuBar(importPanel.menuBar());
        tabbedPane.addTab("Import", importPanel);

        tabbedPane.addTab("Edit", new EditPanel(this, currentPapersDB));

        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged( ChangeEvent e ) {
                // Both tabs implement MenuBarProvider, so the cast holds; the frame starts with
                // the Import tab's menu bar, set above.
                MenuBarProvider menuBarProvider= (MenuBarProvider) tabbedPane.getSelectedComponent();
                if ( menuBarProvider != null ) {
                    frame.setJMenuBar( menuBarProvider.menuBar() );
                }
            }
        });
        
        // set up the content pane
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(tabbedPane, BorderLayout.CENTER);

        // Built on the root logger, the one that loadDB, loadNewPapersDB and reportDBStatus write
        // to.
        LoggerPanel loggerPanel= LoggerPanel.create(Util.getLogger(""));
        frame.getContentPane().add(loggerPanel, BorderLayout.SOUTH);

        frame.pack();
        frame.setVisible(true);
        
        // Both databases are loaded by now, which this method needs.
        reportDBStatus();
    }

    /**
     * Handles requests to quit.  If the database has unsaved changes, prompt to save.
     */
    public void quit() {
        reportDBStatus();
        if ( currentPapersDB.isChanged() ) {
            int choice= JOptionPane.showConfirmDialog(null, "Save changes to database?", "Save changes to database?", JOptionPane.YES_NO_OPTION );
            // OK_OPTION has the same value as YES_OPTION, so answering Yes saves; No exits without
            // saving.
            if ( choice == JOptionPane.OK_OPTION ) {
                save();
            }
        }
        System.exit(0);

    }

    /**
     * save the database to the disk.  Backup the previous file first.
     */
    public void save() {
        try {
            File saveFile= new File(PAPERS_DB_FILENAME);
            
            if ( saveFile.exists() ) {
                // With the default folder, c:/papersDB/papers.xml becomes c:/papersDB/papers.xml~
                // before the new file is written.
                saveFile.renameTo( new File(PAPERS_DB_FILENAME+"~" ) );
            
            }
            currentPapersDB.serializeTo(PAPERS_DB_FILENAME);
            currentPapersDB.setChanged(false);
            List papers= currentPapersDB.papers();
            // Per-paper changed flags are cleared too, not just the database flag, once the file
            // is written.
            for ( int i=0; i<papers.size(); i++ ) {
                Paper p= (Paper)papers.get(i);
                if ( p.isChanged() ) {
                    p.setChanged(false);
                }
            }
            reportDBStatus();
        } catch ( IOException ioe) {
            WTools.warnUserOf(ioe);
        }       
    }

    /**
     * build a PapersDB based on the set of papers from the server.
     * @return PapersDB
     */
    private PapersDB loadNewPapersDB() {
        try {
            Util.getLogger("").info("Downloading new papers file");
            // Overwrites any earlier newpapers.xml in the local folder; any failure is rethrown
            // and aborts construction.
            OsUtil.wget( new URL(NEW_PAPERS_DB_URL), new File(NEW_PAPERS_DB_FILENAME) );            
            return loadDB(NEW_PAPERS_DB_FILENAME);
        } catch ( Exception e ) {
            throw new RuntimeException(e);
        }
    }

    /**
     * if the local database folder doesn't exist, create it and fetch papers.xml.
     */
    private void checkLocalInstall() {
        try {
            File f= new File(PAPERS_DB_FOLDER);
            if ( !f.exists() ) {
                // Only a missing folder triggers setup; an existing folder is used as is. Failures
                // are shown to the user and construction carries on.
                f.mkdir();
                OsUtil.wget( new URL( NEW_PAPERS_DB_URL_FOLDER + "papers.xml" ), new File( PAPERS_DB_FOLDER, "papers.xml" ) );
                new File(f,"PDFs").mkdir();
                new File(f,"html").mkdir();
            }
        } catch ( Exception e ) {
            WTools.warnUserOf(e);
        }
    }

    /**
     * load the papers.xml from the local disk.
     * @return PapersDB
     */    
    private PapersDB loadCurrentPapersDB() {
        return loadDB(PAPERS_DB_FILENAME);
    }

    /**
     * load the XML file to a PapersDB, indicating that we're doing this to the logger.
     * @param file
     * @return PapersDB
     */
    private PapersDB loadDB( String file ) {
        try {
            Util.getLogger("").info("loading "+file);
            return new PapersDB( file );
        } catch ( Exception e ) {
            // The user sees the error first; the rethrow then stops the constructor, since there
            // is no database to work on.
            WTools.warnUserOf(e);
            throw new RuntimeException(e);
        }
    }

    public static DBUpdater getInstance() {
        return instance;
    }

    public PaperDownloader getDownloader() {
        return downloader;
    }

    public void reportDBStatus() {
        // For example "new papers: 12  current papers: 340*", where the asterisk means unsaved
        // changes.
        Util.getLogger("").info( "new papers: " +newPapersDB.size() + "  current papers: " + currentPapersDB.size() + ( currentPapersDB.isChanged() ? "*" : "" ) );
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    /// main
    public static void main(String[] args) {
        // The window is built and shown on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new DBUpdater();
            }
        });
}
}
