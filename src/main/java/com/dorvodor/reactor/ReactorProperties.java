/*
 * Loads named properties files through the current thread's context class loader and reads the
 * front-desk URL from one of them. getFrontDeskURL relies on getProperties, which hands back an
 * empty Properties rather than null when a file is missing or unreadable.
 */
package com.dorvodor.reactor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Just a handy module to obtain required bits of information to run client.
 */
public class ReactorProperties
{
    public static String getFrontDeskURL()
    {
        Properties ifxProps = getProperties("frontDesk.properties");
        // Because getProperties returns an empty set on a missing file, this size check is what
        // turns a missing file into a null URL.
        if (ifxProps == null || ifxProps.size() < 1)
        {
            return null;
        }
        return ifxProps.getProperty("frontdesk.url");
    }

    public static Properties getProperties(String propertiesName)
    {
        Properties props = new Properties();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // A resource name not found on the classpath gives a null stream, and the method returns
        // the empty props.
        InputStream myStream = cl.getResourceAsStream(propertiesName);

        if (myStream != null)
        {
            try
            {
                // An IOException here is swallowed. Any entries read before the error stay in
                // props.
                props.load(myStream);
            }
            catch (IOException e)
            {
                // no matter
            }
            finally
            {
                // Closing in finally releases the stream whether load succeeded or threw.
                try
                {
                    myStream.close();
                }
                catch (IOException e)
                {
                    // no matter
                }
            }
        }

        return props;

    }

}
