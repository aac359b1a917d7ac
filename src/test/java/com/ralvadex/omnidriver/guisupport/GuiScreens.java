package com.ralvadex.omnidriver.guisupport;

import com.ralvadex.omnidriver.guisupport.features.FeaturePanel;
import com.ralvadex.omnidriver.interfaces.FeatureEvent;
import com.ralvadex.omnidriver.interfaces.FeatureListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assume;

/**
 * Finds and drives the components of the program's windows in the GUI tests (run under xvfb-run).
 */
public class GuiScreens {

    /** Skips the test when there is no display. */
    public static void assumeDisplay() {
        Assume.assumeFalse("needs a display (xvfb-run)", GraphicsEnvironment.isHeadless());
    }

    /** Points the USB stand-in at the folder of the given test resource. */
    public static void useDevices(String resource) throws Exception {
        System.setProperty("uniusb.devices",
                new File(GuiScreens.class.getResource(resource).toURI()).getParent());
    }

    /** Runs the call on the event dispatch thread and returns its result. */
    public static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** All components of the given type in the container, depth first. */
    public static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                found.add(type.cast(k));
            }
            if (k instanceof Container) {
                found.addAll(all((Container) k, type));
            }
        }
        return found;
    }

    public static <T extends Component> T first(Container c, Class<T> type) {
        return all(c, type).get(0);
    }

    /** The button with the given text. */
    public static AbstractButton button(Container c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Clicks the button with the given text on the event dispatch thread. */
    public static void click(Container c, String text) throws Exception {
        AbstractButton b = button(c, text);
        onEdt(() -> { b.doClick(); return null; });
    }

    /** The field that the label with the given text is set for. */
    public static JTextComponent labelled(Container c, String label) {
        for (JLabel l : all(c, JLabel.class)) {
            if (label.equals(l.getText())) {
                return (JTextComponent) l.getLabelFor();
            }
        }
        throw new AssertionError("no label " + label);
    }

    /** The text of the field that the label with the given text is set for. */
    public static String field(Container c, String label) {
        return labelled(c, label).getText();
    }

    /** Waits up to 10 s for a showing window that holds a component of the given type. */
    public static <T extends Component> T showing(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !all(w, type).isEmpty()) {
                    return first(w, type);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window with " + type.getSimpleName());
    }

    /** The showing window with the given title. */
    public static Window window(String title) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof java.awt.Frame && title.equals(((java.awt.Frame) w).getTitle())) {
                return w;
            }
        }
        throw new AssertionError("no window " + title);
    }

    /** Disposes every window the test opened. */
    public static void disposeAll() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    /**
     * Records the status texts that the panel sends from now on, and in onEventThread whether each
     * was sent on the event dispatch thread.
     */
    public static List<String> statusTexts(FeaturePanel panel, List<Boolean> onEventThread) {
        List<String> texts = new CopyOnWriteArrayList<String>();
        panel.addFeatureListener((FeatureListener) Proxy.newProxyInstance(
                GuiScreens.class.getClassLoader(), new Class[] { FeatureListener.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("updateStatusText")) {
                        texts.add(((FeatureEvent) args[0]).getFeatureCommand());
                        onEventThread.add(SwingUtilities.isEventDispatchThread());
                    }
                    return null;
                }));
        return texts;
    }
}
