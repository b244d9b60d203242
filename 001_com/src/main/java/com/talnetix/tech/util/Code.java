package com.talnetix.tech.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Debug trace used by the tech.util helpers; messages go to the "com.talnetix.tech.util" logger
 * at debug level.
 */
public class Code
{
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.tech.util");


    public static void debug(String message)
    {
        logger.debug(message);
    }
}
