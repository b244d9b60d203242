/*
 * Action listener that calls shutdown on the owner's object from _access$100. It catches any
 * Throwable, errors included, and passes it with the owner to _access$200 rather than letting it
 * propagate.
 */
package com.dorlatro.protocol.hdap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HdapApplicationGuiTestClosure5 implements ActionListener {
    final HdapApplicationGuiTest owner;

    HdapApplicationGuiTestClosure5(HdapApplicationGuiTest owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
        	HdapApplicationGuiTest._access$100(owner).shutdown();
        } catch (Throwable t) {
            HdapApplicationGuiTest._access$200(owner, t);
        }
    }
}
