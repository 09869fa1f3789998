import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Turns each of the three document events into one documentUpdated call.
 */
public abstract class DocumentAdapter implements DocumentListener {
    public abstract void documentUpdated();

    public void insertUpdate(DocumentEvent e) { documentUpdated(); }

    public void removeUpdate(DocumentEvent e) { documentUpdated(); }

    public void changedUpdate(DocumentEvent e) { documentUpdated(); }
}
