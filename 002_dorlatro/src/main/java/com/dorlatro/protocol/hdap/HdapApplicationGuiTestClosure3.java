/*
 * Action listener that calls shutdown on the object from _access$100 and then ends the JVM with
 * status 0.
 */
package com.dorlatro.protocol.hdap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HdapApplicationGuiTestClosure3 implements ActionListener {
    final HdapApplicationGuiTest owner;

    HdapApplicationGuiTestClosure3(HdapApplicationGuiTest owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        HdapApplicationGuiTest._access$100(owner).shutdown();
        // Runs only if shutdown returns normally, because nothing here catches what it throws.
        System.exit(0);
    }
}
