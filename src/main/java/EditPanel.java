/*
 * Shows the current papers database as a table with an editor below it, for adding, deleting and
 * restoring papers and for exporting them. The table and the editor are linked through row
 * selection: highlighting rows loads the first highlighted paper into the editor. Its menu bar
 * saves or quits through the application, writes highlighted rows as XML or BibTeX, moves
 * highlighted papers to and from the trash through the table model, and writes the whole database
 * as XHTML on a background thread.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * creates a panel where the database can be edited, in particular it allows
 * deleting papers.
 */
public class EditPanel extends JPanel implements MenuBarProvider {

    private DBUpdater application;
    PapersDB database;
    PapersTable table;
    private JMenuBar menuBar;
    JMenuItem createHtmlMenuItem;
    PapersTableModel model;
    
    public EditPanel(DBUpdater application, PapersDB aPapersDB ) {
        this.application= application;
        // The menu is built before table and model are assigned; its listeners read those fields
        // only when fired, by which time they are set. It does need application, assigned just
        // above.
        this.menuBar= createMenuBar();

        this.database= aPapersDB;

        JPanel tablePanel= new JPanel(new BorderLayout());      

        // Wraps the same PapersDB the application saves, so deletions and edits here show up in
        // the saved file.
        model= new SelectedPapersTableModel( aPapersDB, 
                new PaperTransform[] { 
                        PaperTransform.CHANGED, 
                        PaperTransform.TITLE, 
                        PaperTransform.JOURNAL, 
                        PaperTransform.AUTHORS, 
                        PaperTransform.DATE, 
                        PaperTransform.CITATIONS, 
                        PaperTransform.CATEGORIES, 
                        PaperTransform.E_COPY
                      } );
        table= new PapersTable(model);
        tablePanel.add( new JScrollPane(table), BorderLayout.CENTER );

        JPanel buttonPanel= new JPanel( new FlowLayout(FlowLayout.LEFT) );
        JButton addPaper= new JButton("Add Paper...");
        addPaper.addActionListener( 
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        table.addNewPaper();
                    }
                } );
        buttonPanel.add(addPaper);
        tablePanel.add( buttonPanel, BorderLayout.NORTH );

        PaperEditorPanel editor= new PaperEditorPanel();        

        table.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) { 
                // Runs on every selection change, so the editor always shows the first highlighted
                // row's paper.
                editor.setPaper(table.firstHighlightedPaper());
            } } );        

        JSplitPane splitPane= new JSplitPane( JSplitPane.VERTICAL_SPLIT, tablePanel, new JScrollPane(editor) );
        // Gives the table the top 300 pixels; the editor takes the rest.
        splitPane.setDividerLocation(300);

        this.setLayout( new BorderLayout() );
        this.add( splitPane, BorderLayout.CENTER );
    }

    /**
     * create the menu bar for the EditPanel, and connect actions.
     */
    private JMenuBar createMenuBar() {
        JMenuBar menuBar= new JMenuBar();

        JMenu fileMenu= new JMenu("File");
        fileMenu.add( WTools.createSaveMenuItem(application) );

        JMenuItem saveHighlightedAsXml= new JMenuItem("Save Highlighted As XML...");
        saveHighlightedAsXml.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) { table.saveHighlightedPapersAsXml(); }
        } );
        fileMenu.add(saveHighlightedAsXml);

        JMenuItem saveHighlightedAsBibTeX= new JMenuItem("Save Highlighted As BibTeX...");
        saveHighlightedAsBibTeX.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) { table.saveHighlightedPapersAsBibTeX(); }
        } );
        fileMenu.add(saveHighlightedAsBibTeX);
        
        createHtmlMenuItem= new JMenuItem( createWriteToHtmlAction() );
        fileMenu.add( createHtmlMenuItem );
        
        fileMenu.add( WTools.createQuitMenuItem(application) );

        menuBar.add(fileMenu);

        JMenu trashMenu= new JMenu("Delete");
        trashMenu.add( new JMenuItem( createTrashAction() ) );
        trashMenu.add( new JMenuItem( createUntrashAction() ) );

        menuBar.add(trashMenu);

        return menuBar;

    }

    /**
     * return an Action that trashes the highlighted papers.
     */
    private Action createTrashAction() {
        Action trashAction= new AbstractAction("Delete Highlited") {
			public void actionPerformed(ActionEvent e) {

                // Passes the table's highlighted row indices straight to the model.
                model.trash( table.getSelectedRows() );

            }
        };

        return trashAction;
    }

    /**
     * return an Action that makes papers that are pending deletion current again.
     */
    private Action createUntrashAction() {
        Action undeleteAction= new AbstractAction("Undelete") {
			public void actionPerformed(ActionEvent e) {
                // Takes no rows; restoring is left entirely to the model.
                model.untrash();
            }
        };

        return undeleteAction;
    }

    private Action createWriteToHtmlAction() {
        final Action writeHtmlAction= new AbstractAction("Create HTML") {
			public void actionPerformed(ActionEvent e) { 
                // Disabled while the export runs so a second export cannot be started on top of
                // it.
                createHtmlMenuItem.setEnabled(false);
                // With the default folder this is c:/papersDB/html, the same folder
                // checkLocalInstall creates.
                final File folder= new File(DBUpdater.PDFS_DB_FOLDER,"html");
                final String folderName= folder.toString();
                // Returns false when the folder already exists; the result is ignored, so repeated
                // exports reuse it.
                folder.mkdir();  
                // write the database as XHTML in the background
                Thread t= new Thread( new Runnable() { public void run() {
                    try {
                        database.writeXhtml( folderName );
                    } catch (Exception e) {
                        WTools.warnUserOf(e);
                    } finally {
                        // In finally, so the menu item comes back whether the write succeeds or
                        // fails.
                        enableWriteToHtml();
                    } 
                } } );
                t.start();
            }
        };

        return writeHtmlAction;        
    }
    
    public void enableWriteToHtml() {
        createHtmlMenuItem.setEnabled(true);
    }

    public JMenuBar menuBar() {
        return this.menuBar;
    }

}
