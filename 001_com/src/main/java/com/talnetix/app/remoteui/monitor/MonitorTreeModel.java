/*
 * Builds a two-level tree from the user profile held by the base class. The root is labelled with
 * the user's name through a formatted message, and there is one child node per TR profile in array
 * order, with each child holding its TRProfile.
 */
package com.talnetix.app.remoteui.monitor;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.TalnetixTreeModel;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.tech.util.StringUtils;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class MonitorTreeModel extends TalnetixTreeModel
{
    public MonitorTreeModel (UserProfile userProfile)
    {
        super (userProfile);
    }

    /**
     * Each call builds a new model from the profile's current TR list, so TRs added later appear
     * only after calling this again.
     */
    public DefaultTreeModel getModel ()
    {
        String rootDescription =
            StringUtils.printf (Messages.getString("MonitorTreeModel.TR_-_%s_2"), userProfile.getUserName ()); //$NON-NLS-1$
        DefaultMutableTreeNode root = new DefaultMutableTreeNode (rootDescription, true);

        TRProfile [] trProfiles = userProfile.getTRProfiles ();
        for (int i = 0; i < trProfiles.length; i++)
        {
            TRProfile trProfile = trProfiles[i];
            String trDescription = trProfile.getDescription ();
            DefaultMutableTreeNode trNode = new DefaultMutableTreeNode (trDescription, true);
            // Replaces the description string with the profile itself. The node then shows the
            // profile's toString text, and selection code can read the TRProfile straight from the
            // node.
            trNode.setUserObject (trProfile);
            root.add (trNode);
        }

        return new DefaultTreeModel (root);
    }
}
