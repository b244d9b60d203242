/*
 * Writes an interface's KEY=value settings: device, hardware address, activation at boot with
 * BOOTPROTO=none, the address and netmask only when an address is set, and NetworkManager and user
 * control turned off. Every later line is preceded by its own newLine, and a final newLine ends
 * the file.
 */
package com.talnetix.os.redhat;

import com.talnetix.base.settings.InetInterface;
import com.talnetix.os.ConfigFileWriter;

import java.io.BufferedWriter;
import java.io.IOException;

@Deprecated
public class InterfaceFileWriter implements ConfigFileWriter {

    private InetInterface inetInterface;

    public InterfaceFileWriter(InetInterface inetInterface) {
        setInetInterface(inetInterface);
    }

    public void setInetInterface(InetInterface inetInterface) {
        this.inetInterface = inetInterface;
    }

    @Override
    public void write(BufferedWriter bufferedWriter) throws IOException {

        bufferedWriter.write("DEVICE=" + inetInterface.getName());
        bufferedWriter.newLine();
        bufferedWriter.write("HWADDR=" + inetInterface.getHardwareAddress());
        bufferedWriter.newLine();
        bufferedWriter.write("ONBOOT=yes");
        bufferedWriter.newLine();
        // Written with no trailing newline; whichever block comes next starts with one.
        bufferedWriter.write("BOOTPROTO=none");

        if( inetInterface.getIpAddress() != null ) {
            bufferedWriter.newLine();
            bufferedWriter.write("IPADDR=" + inetInterface.getIpAddress());

            bufferedWriter.newLine();
            if( inetInterface.getNetmask() != null ) {
                bufferedWriter.write("NETMASK=" + inetInterface.getNetmask() );
            } else {
                bufferedWriter.write("NETMASK=255.255.255.0");
            }

        }

        bufferedWriter.newLine();
        bufferedWriter.write("NM_CONTROLLED=no");
        bufferedWriter.newLine();
        bufferedWriter.write("USERCTL=no");

        bufferedWriter.newLine();

    }

}
