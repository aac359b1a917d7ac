package com.ralvadex.omnidriver.guisupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvadex.omnidriver.interfaces.FeatureProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;

import javax.swing.JTabbedPane;

import org.junit.Test;

/**
 * GuiFactory builds a panel only when the first constructor of the named class takes the provider.
 */
public class GuiFactoryRulesTest {

    @Test
    public void panelsThatCannotBeBuiltForTheProviderBecomeNumberedEmptyTabs() {
        GUIProvider provider = () -> new String[] {
            // exists, but its first constructor takes a Version, which this provider is not
            "com.ralvadex.omnidriver.guisupport.features.version.VersionPanel",
            // named by providers, held by no part
            "com.ralvadex.omnidriver.guisupport.features.spectrumtype.SpectrumTypePanel"};
        FeatureProvider spectrometer = () -> new GUIProvider[] {provider};

        JTabbedPane tabs = (JTabbedPane) GuiFactory.getPanel(spectrometer).getComponent(0);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Feature 0.0", tabs.getTitleAt(0));
        assertNull(tabs.getComponentAt(0));
        assertEquals("Feature 0.1", tabs.getTitleAt(1));
        assertNull(tabs.getComponentAt(1));
    }
}
