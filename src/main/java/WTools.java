/*
 * Static Swing helpers. They report an exception both to the root logger and in a modal error
 * dialog, connect a DocumentAdapter to a text field, set field text with the caret at its start,
 * and build Save and Quit menu items that call the given DBUpdater.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public final class WTools {
    private WTools() {
    }

    /**
     * Logs the exception and shows it in an error dialog.
     */
    public static void warnUserOf(Exception e) {
        // The log record is written before the modal dialog, which blocks until dismissed; the
        // stack trace goes to the log only.
        Util.getLogger("").log(Level.WARNING, e.toString(), e);
        // A null parent gives a dialog with no owning frame, centred on the screen.
        JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    public static void addDocumentListener(JTextField field, DocumentAdapter adapter) {
        field.getDocument().addDocumentListener(adapter);
    }

    /**
     * Sets the text with the caret at its start, so a long text shows its beginning.
     */
    public static void setText(JTextField field, String text) {
        field.setText(text);
        field.setCaretPosition(0);
    }

    public static JMenuItem createSaveMenuItem(final DBUpdater application) {
        JMenuItem save = new JMenuItem("Save");
        save.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) { application.save(); }
        } );
        return save;
    }

    public static JMenuItem createQuitMenuItem(final DBUpdater application) {
        JMenuItem quit = new JMenuItem("Quit");
        quit.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) { application.quit(); }
        } );
        return quit;
    }
}
