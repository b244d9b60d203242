/*
 * Splits the configure screen into a scrollable tree of configuration objects on the left and, on
 * the right, a bannered ParameterTabView driven by the application's configure control.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.TalnetixBannerPanel;
import com.talnetix.app.remoteui.common.TalnetixSplitPane;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel allowing user to configure TR objects.
 */
public class ConfigurePanel extends TalnetixSplitPane {
    private static final String HEADING = Messages.getString("ConfigurePanel.config_heading_2"); //$NON-NLS-1$
    private static final String HEADING_ICON = "configure.gif"; //$NON-NLS-1$

    TRLanApplicationControl control;
    ConfigureTreeView treeView;
    ParameterTabView tabPanel;

    public ConfigurePanel(TRLanApplicationControl control) {
        super(Messages.getString("config_description")); //$NON-NLS-1$
        this.control = control;
        treeView = new ConfigureTreeView();
        setLeftComponent(new JScrollPane(treeView));
        // createRightPanel reads the control field, so it must be assigned before this call.
        setRightComponent(createRightPanel());
    }

    private JPanel createRightPanel() {

        tabPanel = new ParameterTabView(control.getConfigureControl());
        String heading = Messages.getString("config_heading"); //$NON-NLS-1$
        return new TalnetixBannerPanel(HEADING_ICON,heading,tabPanel);
    }

}
