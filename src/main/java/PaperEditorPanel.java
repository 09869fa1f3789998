/*
 * Shows one paper's fields for viewing and for limited editing, and writes changes back to that
 * paper. The constructor stacks read-only title and bibcode rows, a categories table beside an
 * authors panel, a local e-copy row with its buttons, and citation and submission panels, then
 * disables everything. setPaper loads a paper into every widget, or clears them for null, and
 * re-enables controls to match. Edits to the e-copy field, and files picked with the chooser, go
 * to the paper through setPrint or setPaperPrintFromECopyField. The PDF buttons open the stored
 * print from DBUpdater.PDFS_DB_FOLDER, or the paper's available URL.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

public class PaperEditorPanel extends JPanel {
    private Paper paper;

    private   JTextField titleField;
    private   CategoriesTableModel categoriesModel;
    private   JTable categoriesTable;
    private   JButton addCategory;

    private   JTextField ecopyField;
    private   JButton chooseFile;
    private   JButton displayPdf;
    private   JButton downloadPdf;

    private   JTextField bibcodeField;
    private   JTextField uriField;
    private   CitationPanel citationPanel;
    private   CitationPanel submissionPanel;
    private   AuthorsPanel authorsPanel;

    public PaperEditorPanel() {
	Box vertBox = Box.createVerticalBox();
	vertBox.setAlignmentX(0f);

	Box box = Box.createHorizontalBox();
	box.add(Box.createHorizontalStrut(10));
	box.add(new JLabel("Title: "));
	this.titleField = new JTextField(80);
	this.titleField.setEditable(false);
	box.add(this.titleField);
	box.add(Box.createGlue());
	vertBox.add(box);

	vertBox.add(Box.createHorizontalStrut(3));
	box = Box.createHorizontalBox();
	box.add(Box.createHorizontalStrut(10));
	box.add(new JLabel("Bibcode: "));
	this.bibcodeField = new JTextField(30);
	box.add(this.bibcodeField);
	this.bibcodeField.setEditable(false);
	box.add(Box.createGlue());
	vertBox.add(box);
	vertBox.add(Box.createHorizontalStrut(3));

	JPanel catAuthorPanel = new JPanel();
	catAuthorPanel.setLayout(new BoxLayout(catAuthorPanel, BoxLayout.X_AXIS));
	JPanel categoriesPanel = new JPanel(new BorderLayout());
	categoriesPanel.add(new JLabel("Categories:", SwingConstants.LEFT), BorderLayout.NORTH);
	categoriesModel = new CategoriesTableModel();
	categoriesTable = new JTable(categoriesModel);
	TableColumnModel columnModel = categoriesTable.getColumnModel();
	// Narrows the first column to a preferred 20 pixels so the rest of the 200-pixel viewport goes
	// to the other columns.
	columnModel.getColumn(0).setPreferredWidth(20);
	JScrollPane categoriesScroller = new JScrollPane(categoriesTable);
	// This size fixes the scroll pane's preferred size, since the table sets no height of its own.
	categoriesTable.setPreferredScrollableViewportSize(new Dimension(200, 150));
	categoriesPanel.add(empanel(categoriesScroller, FlowLayout.CENTER), BorderLayout.CENTER);

	addCategory = new JButton("Add Category...");
	addCategory.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    String newCategory = JOptionPane.showInputDialog(JOptionPane.getFrameForComponent(addCategory),
				      "Enter A New Category Name", "Add A Category", JOptionPane.PLAIN_MESSAGE);
		    // A cancelled dialog returns null, so nothing is added; any other text, even an empty
		    // string, is added to the shared default category map.
		    if (newCategory != null) {
			CategoryMap.defaultCategoryMap().addCategory(newCategory);
		    }
		}
	    });
	categoriesPanel.add(empanel(addCategory, FlowLayout.RIGHT), BorderLayout.SOUTH);

	catAuthorPanel.add(empanel(categoriesPanel, FlowLayout.CENTER));

	authorsPanel = new AuthorsPanel();
	authorsPanel.add(new JLabel("Authors:", SwingConstants.LEFT), BorderLayout.NORTH);
	authorsPanel.setPreferredSize(new Dimension(100, 0));
	catAuthorPanel.add(authorsPanel);

	JPanel padPanel = new JPanel();
	padPanel.setPreferredSize(new Dimension(300,0));
	catAuthorPanel.add(padPanel);

	vertBox.add(catAuthorPanel);

	vertBox.add(new JLabel("Local E-Copy:", SwingConstants.LEFT));

	this.ecopyField = new JTextField(30);
	// Pressing Enter and every document change both run the same update, so typed paths reach the
	// paper without needing to press Enter.
	this.ecopyField.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    setPaperPrintFromECopyField();
		}
	    });
	WTools.addDocumentListener(this.ecopyField, new DocumentAdapter() {
		public void documentUpdated() {
		    setPaperPrintFromECopyField();
		}
	    });

	JPanel ecopyPanel = empanel(this.ecopyField, FlowLayout.LEFT);
	this.chooseFile = new JButton("Choose File...");
	this.chooseFile.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    // FileDialog is modal, so setVisible blocks until the dialog closes, and getFile
		    // returns null on cancel.
		    FileDialog dialog = new FileDialog(JOptionPane.getFrameForComponent(chooseFile), "Locate Local E-Copy");
		    dialog.setVisible(true);
		    String file = dialog.getFile();
		    if (file != null) {
			// Stored relative to the database folder, as displayPdf and the HTML pages read prints.
			String path = new File(DBUpdater.PDFS_DB_FOLDER).getAbsoluteFile().toPath()
			    .relativize(new File(dialog.getDirectory(), file).getAbsoluteFile().toPath()).toString();
			// Backslashes become forward slashes so that displayPdf can split the print on '/' on
			// any platform.
			setPrint(path.replace(File.separatorChar, '/'));
		    }
		}
	    });

	ecopyPanel.add(this.chooseFile);

	this.displayPdf = new JButton("Display PDF");
	this.displayPdf.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    displayPdf();
		}
	    });
	this.displayPdf.setToolTipText("Display the PDF in an external viewer");
	ecopyPanel.add(this.displayPdf);

	this.downloadPdf = new JButton("Download PDF");
	this.downloadPdf.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    downloadPdf();
		}
	    });
	this.downloadPdf.setToolTipText("Points browser to download PDF");
	ecopyPanel.add(this.downloadPdf);

	vertBox.add(ecopyPanel);

	vertBox.add(new JLabel("Citation:", SwingConstants.LEFT));
	this.citationPanel = new CitationPanel();
	vertBox.add(this.citationPanel);

	vertBox.add(new JLabel("Submission:", SwingConstants.LEFT));
	this.submissionPanel = new CitationPanel();
	vertBox.add(this.submissionPanel);

	// Starts disabled because no paper is loaded yet; setPaper enables the controls once a paper
	// arrives.
	setFieldsEnabled(false);
	vertBox.add(Box.createGlue());
	this.add(vertBox);
    }

    /**
     * Wraps a component in its own FlowLayout panel, so it keeps its preferred size inside the box
     * layouts and is aligned by the hint.
     */
    private static JPanel empanel(JComponent aComponent, int flowLayoutHint) {
	JPanel panel = new JPanel(new FlowLayout(flowLayoutHint));
	panel.add(aComponent);
	return panel;
    }

    private void addInNewPanel(JComponent aComponent) {
	this.add(empanel(aComponent, FlowLayout.LEFT));
    }

    private void addLabel(String text) {
	JLabel label = new JLabel(text, SwingConstants.TRAILING);
	label.setVerticalAlignment(SwingConstants.TOP);
	addInNewPanel(label);
    }

    /**
     * The bibcode field is not toggled here; the title field only changes its enabled look,
     * because it stays read-only. The PDF buttons also need a paper that has a local copy, or an
     * available one, so enabling the panel can still leave them off.
     */
    private void setFieldsEnabled(boolean enabled) {
	this.titleField.setEnabled(enabled);
	this.categoriesTable.setEnabled(enabled);
	this.ecopyField.setEnabled(enabled);
	this.chooseFile.setEnabled(enabled);
	this.addCategory.setEnabled(enabled);
	this.citationPanel.setFieldsEnabled(enabled);
	this.submissionPanel.setFieldsEnabled(enabled);
	this.displayPdf.setEnabled(enabled && this.paper != null && this.paper.haveElectronicCopy());
	this.downloadPdf.setEnabled(enabled && this.paper != null && this.paper.isElectronicCopyAvailable());
    }

    private void downloadPdf() {
	// Needs a loaded paper with an available e-copy URL; the button that calls this is enabled
	// only in that case.
	OsUtil.openWebPage(this.paper.getAvailableECopyUrl().toString());
    }

    private void displayPdf() {
	// Needs a loaded paper whose first print is not null, since startsWith is called on it
	// directly.
	String print = this.paper.getFirstPrint();
	// Drops one leading slash so the print is read relative to the folder, for example
	// "/2001/a.pdf" becomes "2001/a.pdf".
	if (print.startsWith("/")) {
	    print = print.substring(1);
	}

	File printFile = new File(DBUpdater.PDFS_DB_FOLDER);
	String[] s = print.split("/");
	// Rebuilds the '/'-separated print one segment at a time under PDFS_DB_FOLDER, so the
	// resulting path uses the platform's separator.
	for (int i = 0; i < s.length; i++) {
	    printFile = new File(printFile, s[i]);
	}
	OsUtil.openPdf(printFile.toString());
    }

    /**
     * Stores typed text as the paper's print when it differs from the first print, so showing a
     * paper does not mark it changed, and enables Display PDF. Clearing the field leaves the paper
     * and the button as they were.
     */
    private void setPaperPrintFromECopyField() {
	if (this.paper != null) {
	    String text = this.ecopyField.getText();
	    if (!"".equals(text)) {
		if (!text.equals(this.paper.getFirstPrint())) this.paper.setPrint(text);
		this.displayPdf.setEnabled(true);
	    }
	}
    }

    /**
     * Needs a loaded paper. Writes to the paper before filling the field, so a document-listener
     * callback compares against the print that was just stored.
     */
    public void setPrint(String path) {
	this.paper.setPrint(path);
	WTools.setText(this.ecopyField, path);
	this.displayPdf.setEnabled(true);
    }

    public void setPaper(Paper aPaper) {
	// Setting the same paper again returns at once, so the widgets are not reloaded from it.
	if (paper == aPaper) return;
	// Assigned before the fields are filled, so the e-copy document listener sees the new paper,
	// or a null paper it skips. Filling the field with the first print then matches, and the paper
	// is not changed.
	paper = aPaper;
	if (paper == null) {
	    this.titleField.setText("");
	    this.categoriesModel.setPaper(null);
	    this.bibcodeField.setText("");
	    this.ecopyField.setText("");
	    this.citationPanel.setCitation(null);
	    this.submissionPanel.setCitation(null);
	    this.authorsPanel.setAuthors(null);
	    // Called last so the PDF buttons are judged against the paper just stored.
	    setFieldsEnabled(false);
	} else {
	    WTools.setText(this.titleField, paper.getTitle());
	    this.bibcodeField.setText(paper.getBibcode());
	    this.categoriesModel.setPaper(aPaper);
	    this.ecopyField.setText(aPaper.getFirstPrint());
	    this.citationPanel.setCitation(aPaper.getCitation());
	    this.submissionPanel.setCitation(aPaper.getSubmission());
	    this.authorsPanel.setAuthors(aPaper.getAuthors());
	    setFieldsEnabled(true);
	}
    }

    public static void main(String[] args) throws Exception {
	Runtime.getRuntime().exec("cmd.exe /c start \"C:/Documents and Settings/user/Desktop/papers_jan19/PDFs/97JA02295.pdf\"");
    }
}
