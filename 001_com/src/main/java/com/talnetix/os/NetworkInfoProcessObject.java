/*
 * Wraps a single InetInterface so it can be returned wherever a ProcessObject is expected.
 */
package com.talnetix.os;

import com.talnetix.base.settings.InetInterface;

public class NetworkInfoProcessObject extends ProcessObject {
    
    InetInterface inetInterface;
    
    public NetworkInfoProcessObject(InetInterface inetInterface)
    {
        this.inetInterface = inetInterface;
    }
    
    public InetInterface getInetInterface()
    {
        return this.inetInterface;
    }
}
