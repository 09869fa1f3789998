import javax.swing.JMenuBar;

/**
 * A tab that brings its own menu bar; DBUpdater shows it while the tab is selected.
 */
public interface MenuBarProvider {
    public JMenuBar menuBar();
}
