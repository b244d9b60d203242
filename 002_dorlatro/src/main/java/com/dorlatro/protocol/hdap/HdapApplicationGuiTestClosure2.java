/*
 * Action listener that empties the owner's component returned by _access$000: it selects all of
 * that component's content, then replaces the selection with an empty string.
 */
package com.dorlatro.protocol.hdap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HdapApplicationGuiTestClosure2 implements ActionListener {
    final HdapApplicationGuiTest owner;

    HdapApplicationGuiTestClosure2(HdapApplicationGuiTest owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        HdapApplicationGuiTest._access$000(owner).selectAll();
        HdapApplicationGuiTest._access$000(owner).replaceSelection("");
    }
}
