/*
 * Runnable that creates an HdapApplicationGuiTest frame, packs it to its preferred size and shows
 * it.
 */
package com.dorlatro.protocol.hdap;

final class HdapApplicationGuiTestClosure implements Runnable {
    @Override
    public void run() {
        HdapApplicationGuiTest appFrame = new HdapApplicationGuiTest();
        appFrame.pack();
        appFrame.setVisible(true);
    }
}
