package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.TalnetixTreeModel;
import com.talnetix.app.remoteui.common.CommonTreeObject;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.tech.util.StringUtils;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A tree model listing the TR profiles of a user.
 */
public class ConfigureTreeModel extends TalnetixTreeModel {


    public ConfigureTreeModel(UserProfile up) {
        super(up);
    }

    /**
     * Builds the model: a root node for the user with one child node
     * per TR profile.
     */
    public DefaultTreeModel getModel() {

        // The root label is the localized pattern filled in with the user's name.
        String rootDescription = StringUtils.printf(
        Messages.getString("ConfigureTreeModel.TR_-_%s_1"), userProfile.getUserName()); //$NON-NLS-1$
        DefaultMutableTreeNode dmtnRootNode = new DefaultMutableTreeNode(rootDescription, true);

        // Each profile becomes a leaf directly under the root, in the order returned by the user
        // profile, so an empty array gives a tree with only the root.
        TRProfile[] trProfiles = userProfile.getTRProfiles();
            
        for (int i = 0; i < trProfiles.length; i++) {
            TRProfile trProfile = trProfiles[i];
            String sTRDescription = trProfile.getDescription();
            DefaultMutableTreeNode dmtnTRUnitNode = new DefaultMutableTreeNode(sTRDescription, true);

            // 2 is the node type of a TR unit
            dmtnTRUnitNode.setUserObject(new CommonTreeObject(CommonTreeObject.TR_PROFILE, trProfile, trProfile.toString()));
            dmtnRootNode.add(dmtnTRUnitNode);
        }
        // Passing false means any node with no children counts as a leaf, without looking at its
        // allows-children flag.
        return new DefaultTreeModel(dmtnRootNode, false);

    }
}
