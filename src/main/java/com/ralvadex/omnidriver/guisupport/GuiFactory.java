package com.ralvadex.omnidriver.guisupport;

import com.ralvadex.omnidriver.features.pluginprovider.PlugInProvider;
import com.ralvadex.omnidriver.guisupport.features.analogin.AnalogInPanel;
import com.ralvadex.omnidriver.guisupport.features.boardtemperature.BoardTemperaturePanel;
import com.ralvadex.omnidriver.interfaces.Feature;
import com.ralvadex.omnidriver.interfaces.FeatureProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.utilities.ClassTests;

import java.awt.BorderLayout;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Methods for accessing standard  GUI panels for the features
 * associated with a Spectrometer.
 */
public class GuiFactory {

    /**
     * Loads a Feature's panels by using the FeatureProvider interface
     * that was implemented by the spectrometer and/or plug-ins.
     *
     * @param P A FeatureProvider (e.g a spectrometer or plug-in)
     * @return a panel holding one tab per feature panel
     */
    public static JPanel getPanel(FeatureProvider P) {
        //Set up a base panel.
        JPanel retpanel = new JPanel(new BorderLayout());
        //All features for a spectrometer will go on a set of tabbed panes
        JTabbedPane tp = new JTabbedPane();
        // The pane is added before it is filled. Tabs added afterwards, including the plug-in
        // tabs, still show in the returned panel.
        retpanel.add(tp, BorderLayout.CENTER);
        //****************************************************************
        //Add the features of the spectrometer.
        //****************************************************************
        GUIProvider[] F = P.getGUIFeatures();
        for (int i = 0; i < F.length; i++) {
            JPanel[] pl = getPanels(F[i]);
            for (int j = 0; j < pl.length; j++) {
                JPanel p = pl[j];
                // This is the fallback title when the panel is not a Feature, which includes a
                // null panel from a failed load. For example, the first panel of the third
                // provider becomes "Feature 2.0".
                String name = "Feature " + i + "." + j;
                if (p instanceof Feature) {
                    name = ((Feature) p).getFeatureName();
                }
                tp.addTab(name, p);
            }//for j
        }//for i
        //****************************************************************
        //Add the plug-ins of the spectromter: e.g. darkCorrected spec.
        //****************************************************************
        if (P instanceof PlugInProvider) {
            // addPluginPanel adds to this same pane and returns it, so retpanel already holds the
            // plug-in tabs.
            tp = addPluginPanel((PlugInProvider) P, tp);
        }
        return retpanel;
    }//getPanel

    /**
     * Loads a Feature's panels given the serial number
     *
     * @param P A FeatureProvider (e.g a spectrometer or plug-in)
     * @return a panel holding one tab per feature panel
     */
    public static JPanel getPanel(FeatureProvider P, String sn) {
        //Set up a base panel.
        JPanel retpanel = new JPanel(new BorderLayout());
        //All features for a spectrometer will go on a set of tabbed panes
        JTabbedPane tp = new JTabbedPane();
        retpanel.add(tp, BorderLayout.CENTER);
        //****************************************************************
        //Add the features of the spectrometer.
        //****************************************************************
        GUIProvider[] F = P.getGUIFeatures();
        for (int i = 0; i < F.length; i++) {
            // This is the same as getPanel(FeatureProvider) except that the serial number is
            // passed on.
            JPanel[] pl = getPanels(F[i], sn);
            for (int j = 0; j < pl.length; j++) {
                JPanel p = pl[j];
                String name = "Feature " + i + "." + j;
                if (p instanceof Feature) {
                    name = ((Feature) p).getFeatureName();
                }
                tp.addTab(name, p);
            }//for j
        }//for i
        //****************************************************************
        //Add the plug-ins of the spectromter: e.g. darkCorrected spec.
        //****************************************************************
        if (P instanceof PlugInProvider) {
            // Plug-in panels are built without the serial number.
            tp = addPluginPanel((PlugInProvider) P, tp);
        }
        return retpanel;
    }//getPanel  

    /**
     * A method to add the panels for all plugins of the plug-in provider
     * to the given tabbed pane.
     */
    public static JTabbedPane addPluginPanel(PlugInProvider pi, JTabbedPane tp) {
        try {
            SpectrometerPlugIn[] plugs = pi.getPlugIns();
            // A null plug-in array adds no tabs. On IOException the tabs already added stay, and
            // the pane is still returned.
            if (null != plugs) {
                for (int i = 0; i < plugs.length; i++) {
                    //****************************************************************
                    //Add the plug-ins of the spectromter: e.g. darkCorrected spec.
                    //****************************************************************
                    GUIProvider[] F = ((FeatureProvider) plugs[i]).getGUIFeatures();
                    for (int k = 0; null != F && k < F.length; k++) {
                        JPanel[] pl = getPanels(F[k]);
                        for (int j = 0; j < pl.length; j++) {
                            JPanel p = pl[j];
                            // Numbering restarts for every plug-in, so fallback titles can repeat
                            // across plug-ins and clash with the provider's own tabs.
                            String name = "Feature " + k + "." + j;
                            if (p instanceof Feature) {
                                name = ((Feature) p).getFeatureName();
                            }
                            tp.addTab(name, p);
                        }
                    }
                }// for
            }//if
        }//try
        catch (IOException io) {
            io.printStackTrace();
        }
        return tp;
    }

    /**
     * A method to get an array of all panels available for a plug-in provider.
     */
    public static JPanel[] getAllPluginPanels(PlugInProvider pi) {
        Vector<JPanel> allPIPanels = new Vector<JPanel>();
        try {
            SpectrometerPlugIn[] plugs = pi.getPlugIns();
            if (null != plugs) {
                for (int i = 0; i < plugs.length; i++) {
                    //****************************************************************
                    //Add the plug-ins of the spectromter: e.g. darkCorrected spec.
                    //****************************************************************
                    GUIProvider[] F = ((FeatureProvider) plugs[i]).getGUIFeatures();
                    for (int k = 0; null != F && k < F.length; k++) {
                        JPanel[] pl = getPanels(F[k]);
                        for (int j = 0; j < pl.length; j++) {
                            JPanel p = pl[j];
                            // Only Feature panels are kept. This also drops null entries from
                            // panels that failed to load.
                            if (p instanceof Feature) {
                                allPIPanels.add(p);
                            }
                        }// for j
                    }// for k
                }// for i
            }//if
        }//try
        catch (IOException io) {
            io.printStackTrace();
        }
        return allPIPanels.toArray(new JPanel[0]);
    }// getAllPluginPanels(PlugInProvider pi)

    /**
     * Returns an array of panels for a GUIProvider.
     */
    public static JPanel[] getPanels(GUIProvider P) {
        String[] classnames = P.getFeatureGUIClassnames();
        // There is one slot per class name, in the same order. A slot is null when getPanel could
        // not build that panel.
        JPanel[] panels = new JPanel[classnames.length];
        for (int i = 0; i < classnames.length; i++) {
            panels[i] = getPanel(P, i);
        }//for
        return panels;
    }//getPanels

    /**
     * Returns an array of panels for a GUIProvider and inputs the serial number
     * for the feature panels that need it.
     */
    public static JPanel[] getPanels(GUIProvider P, String sn) {
        String[] classnames = P.getFeatureGUIClassnames();
        JPanel[] panels = new JPanel[classnames.length];
        for (int i = 0; i < classnames.length; i++) {
            panels[i] = getPanel(P, i, sn);
        }//for
        return panels;
    }//getPanels

    /**
     * Returns all panels that are from the FeatureProvider.
     */
    public static JPanel[] getAllPanels(FeatureProvider fp) {
        Vector<JPanel> vp = new Vector<JPanel>();
        GUIProvider[] F = fp.getGUIFeatures();
        for (int i = 0; i < F.length; i++) {
            JPanel[] pl = getPanels(F[i]);
            for (int j = 0; j < pl.length; j++) {
                JPanel p = pl[j];
                if (p instanceof Feature) {
                    vp.add(p);
                }//if
            }//for j
        }//for i
        //Add plug-in panels
        if (fp instanceof PlugInProvider) {
            // Plug-in panels come after the provider's own panels.
            JPanel[] pis = getAllPluginPanels((PlugInProvider) fp);
            for (int i = 0; i < pis.length; i++) {
                vp.add(pis[i]);
            }
        }//if
        return vp.toArray(new JPanel[0]);
    }//getAllPanels

    /**
     * Returns a GUI panel for the given feature provider.
     */
    public static JPanel getPanel(GUIProvider guiProvider, int panel) {
        //Get the available feature panel classnames.
        String classname = guiProvider.getFeatureGUIClassnames()[panel];
        //Find and load a constructor for the class and get the object.
        try {
            // Any failure from here on, including an unknown class name, prints a trace and yields
            // null. An out-of-range panel index fails before this try and reaches the caller.
            Class panelClass = Class.forName(classname);
            Class[] paramTemplate = new Class[]{guiProvider.getClass()};
            Constructor c = null;
            Constructor[] all_constructors = panelClass.getConstructors();
            //Only the first public constructor is checked.
            if (all_constructors.length > 0) {
                c = all_constructors[0];
                // The first parameter of that constructor must accept guiProvider. A constructor
                // with no parameters makes paramClass[0] throw, which also ends in null.
                Class[] paramClass = c.getParameterTypes();
                boolean set = ClassTests.instanceOf(guiProvider, paramClass[0]);
                if (!set) {
                    c = null;
                    // The exception only jumps to the catch below, so a mismatched constructor
                    // prints a trace and returns null.
                    throw new NullPointerException("Could not find requested panel.");
                }//if
            }//if
            // c is null here only when the class has no public constructor.
            if (c == null) {
                System.err.println("Not found: " + classname);
                return null;
            }//if
            // guiProvider is the single constructor argument. A class that is not a JPanel fails
            // the cast and returns null.
            return (JPanel) c.newInstance(guiProvider);
        }//try
        catch (Throwable t) {
            System.err.println("----------------------------------------------------------");
            System.err.println("Cannot get default panel.");
            System.err.println("----------------------------------------------------------");
            t.printStackTrace();
        }//catch
        return null;
    }//getPanel

    /**
     * Returns a GUI panel for the given feature provider.
     * The serial number of the spectrometer is handed to the
     * feature panels that need it.
     */
    public static JPanel getPanel(GUIProvider guiProvider, int panel, String sn) {
        //Get the available feature panel classnames.
        String classname = guiProvider.getFeatureGUIClassnames()[panel];
        //Find and load a constructor for the class and get the object.
        try {
            Class panelClass = Class.forName(classname);
            Class[] paramTemplate = new Class[]{guiProvider.getClass()};
            Constructor c = null;
            Constructor[] all_constructors = panelClass.getConstructors();
            //Only the first public constructor is checked.
            if (all_constructors.length > 0) {
                c = all_constructors[0];
                Class[] paramClass = c.getParameterTypes();
                boolean set = ClassTests.instanceOf(guiProvider, paramClass[0]);
                if (!set) {
                    c = null;
                    throw new NullPointerException("Could not find requested panel.");
                }//if
            }//if
            if (c == null) {
                System.err.println("Not found: " + classname);
                return null;
            }//if
            JPanel retpanel = (JPanel) c.newInstance(guiProvider);
            // Matching is by exact class name, so subclasses of these panels get no serial number.
            // The serial number is set after construction, so their constructors cannot use it.
            if (classname.equals(BoardTemperaturePanel.class.getName())) {
                ((BoardTemperaturePanel) retpanel).setSerialNumber(sn);
            }// if
            if (classname.equals(AnalogInPanel.class.getName())) {
                ((AnalogInPanel) retpanel).setSerialNumber(sn);
            }// if
            return retpanel;
        }//try
        catch (Throwable t) {
            System.err.println("----------------------------------------------------------");
            System.err.println("Cannot get default panel.");
            System.err.println("----------------------------------------------------------");
            t.printStackTrace();
        }//catch
        return null;
    }//getPanel        

    /**
     * Returns the default GUI panel for this feature provider,
     * which is its first feature panel.
     */
    public static JPanel getDefaultPanel(GUIProvider guiProvider) {
        // A provider with no feature class names throws ArrayIndexOutOfBoundsException, which
        // getPanel does not catch.
        return getPanel(guiProvider, 0);
    }//getDefaultPanel
}//GuiFactory
