/*
 * Tree of configurable objects whose selection can span several unrelated nodes, and which reports
 * that selection grouped by TR profile.
 */
package com.talnetix.app.remoteui.configure;

import com.talnetix.app.remoteui.common.TalnetixTree;
import com.talnetix.app.remoteui.common.CommonTreeObject;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.settings.ChannelSettings;

import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A Tree component that displays the configurable TR Configuration objects.
 */
public class ConfigureTreeView extends TalnetixTree {

    public ConfigureTreeView() {
        //--- Specify the behavior of the Tree selection model.
        getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }


    /**
     * Maps each selected TR profile to a string of its selected channel ids, each followed by a
     * comma, so selecting channels 3 and 5 of one profile gives "3,5,". A selected profile node
     * maps to "", and because put replaces the value, it also drops ids gathered for that profile
     * from earlier paths. Returns an empty map when nothing is selected, and every selected node
     * must carry a CommonTreeObject or the cast throws ClassCastException.
     */
    public HashMap getTRSelectionModel() {
        TreePath[] tp = getSelectionModel().getSelectionPaths();
        HashMap map = new HashMap();
        
        if (tp == null) return map;
        
        for (int i = 0; i < tp.length; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp[i].getLastPathComponent();
            Object userObj = ((CommonTreeObject)node.getUserObject()).getUserObject();
            String lines = ""; //$NON-NLS-1$
            if (userObj instanceof ChannelSettings) {
                // A channel node sits two levels below its TR profile node, so the grandparent's
                // user object must be a TRProfile or the cast fails.
                DefaultMutableTreeNode trNode = (DefaultMutableTreeNode)node.getParent().getParent();
                Object uObj = ((CommonTreeObject)trNode.getUserObject()).getUserObject();
                TRProfile trProfile = (TRProfile)uObj;
                if (map.containsKey(trProfile))
                    lines = (String)map.get(trProfile);

                ChannelSettings cs = (ChannelSettings)userObj;
                lines += String.valueOf(cs.getId()) + ","; //$NON-NLS-1$

                map.put(trProfile, lines);

            } else if (userObj instanceof TRProfile) {
                map.put((TRProfile)userObj, ""); //$NON-NLS-1$
            }
        }
        
        
        return map;
    }



}
