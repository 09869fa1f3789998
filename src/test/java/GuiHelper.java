/*
 * Starts DBUpdater on a temporary copy of stubs/archive and gives tests ways to find components,
 * run code on the Swing event thread, click menus and buttons, and answer dialogs. start must run
 * first: it sets server and folder, which tests read afterwards. findAll and find walk the
 * component tree depth first, parent before children. A dialog is answered from a background
 * thread, so the answer must be armed before the click that shows the dialog.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts DBUpdater on a folder made in place of the archive server, and drives its window.
 */
public class GuiHelper {
    /**
     * Set by start: server holds the archive copy and folder is the database folder that DBUpdater
     * is pointed at.
     */
    static File server;
    static File folder;

    /**
     * Copies stubs/archive to a new server folder and starts DBUpdater on it with a new database
     * folder, as main does but waiting for the window.
     */
    static DBUpdater start() throws Exception {
        File base = Files.createTempDirectory("papersdb").toFile();
        server = new File(base, "server");
        folder = new File(base, "papersDB");
        copyTree(new File(System.getProperty("basedir"), "stubs/archive"), server);
        // Both URLs are file: URIs of the server copy, so the database and the PDFs are read from
        // local disk.
        System.setProperty("papersDB.folder", folder.getPath());
        System.setProperty("papersDB.url", server.toURI().toString());
        System.setProperty("papersDB.pdfUrl", server.toURI().toString());
        // invokeAndWait returns only after the constructor has finished on the event thread, so
        // getInstance is read after construction.
        onEdt(() -> new DBUpdater());
        return DBUpdater.getInstance();
    }

    /**
     * Copies files and subfolders recursively, replacing files that already exist.
     */
    static void copyTree(File from, File to) throws IOException {
        to.mkdirs();
        for (File f : from.listFiles()) {
            if (f.isDirectory()) copyTree(f, new File(to, f.getName()));
            else Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static Frame frame() {
        // Finds the main window by its title; null when no such frame exists.
        for (Frame f : Frame.getFrames()) if ("Update Papers Database".equals(f.getTitle())) return f;
        return null;
    }

    /**
     * Depth first, parent before children, in getComponents order; tests index into this order,
     * such as the editor's text fields.
     */
    static <T> List<T> findAll(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c)) found.add(type.cast(c));
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) found.addAll(findAll(child, type));
        return found;
    }

    /**
     * Throws IndexOutOfBoundsException when nothing matches.
     */
    static <T> T find(Component c, Class<T> type) {
        return findAll(c, type).get(0);
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static <T> T onEdt(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        // Checked exceptions from c are wrapped in RuntimeException so the lambda compiles;
        // invokeAndWait then throws it again wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> { try { result.set(c.call()); } catch (Exception e) { throw new RuntimeException(e); } });
        return result.get();
    }

    /**
     * Clicks the menu item of that text in bar; a dialog it opens must be answered first.
     */
    static void clickMenu(JMenuBar bar, String text) throws Exception {
        onEdt(() -> {
            for (int m = 0; m < bar.getMenuCount(); m++) {
                JMenu menu = bar.getMenu(m);
                for (int i = 0; i < menu.getItemCount(); i++) {
                    // getItem returns null for entries that are not menu items, such as
                    // separators, so those are skipped.
                    if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
                        // Only the first match is clicked; just the items directly under each
                        // top-level menu are searched, in bar order.
                        menu.getItem(i).doClick();
                        return;
                    }
                }
            }
            // invokeAndWait passes this error to the caller wrapped in InvocationTargetException,
            // failing the test.
            throw new AssertionError("no menu item " + text);
        });
    }

    static void clickButton(Component c, String text) throws Exception {
        onEdt(() -> {
            for (JButton b : findAll(c, JButton.class)) if (text.equals(b.getText())) { b.doClick(); return; }
            throw new AssertionError("no button " + text);
        });
    }

    /**
     * In the background, waits up to ten seconds for a dialog to show, then hands it to answer on
     * the event thread.
     */
    static void answerNextDialog(Consumer<Dialog> answer) {
        new Thread(() -> {
            // 100 tries 100 ms apart make about ten seconds; if no dialog shows, the thread ends
            // quietly.
            for (int i = 0; i < 100; i++) {
                for (Window w : Window.getWindows()) {
                    // The first showing dialog found is used, whichever window it belongs to.
                    if (w instanceof Dialog && w.isShowing()) {
                        // invokeLater, because the event thread is inside the modal dialog, whose
                        // event loop still runs queued tasks.
                        SwingUtilities.invokeLater(() -> answer.accept((Dialog) w));
                        return;
                    }
                }
                try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            }
        }).start();
    }

    /**
     * Answers the next input dialog with text and OK.
     */
    static void typeInNextDialog(String text) {
        answerNextDialog(d -> {
            find(d, JTextField.class).setText(text);
            // Clicks every button labelled OK.
            for (AbstractButton b : findAll(d, AbstractButton.class)) if ("OK".equals(b.getText())) b.doClick();
        });
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Stops when the condition holds or after about ten seconds; it does not fail on timeout,
        // so callers assert afterwards.
        for (int i = 0; i < 100 && !condition.call(); i++) Thread.sleep(100);
    }
}
