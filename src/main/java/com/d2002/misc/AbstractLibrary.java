package com.d2002.misc;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Base of a library's descriptor. Each library class has one instance, created by getInstance
 * after the libraries it depends on.
 */
public abstract class AbstractLibrary
{
    /**
     * One descriptor per library class. Reads and writes happen only inside the synchronized
     * getInstance.
     */
    private static HashMap<Class<? extends AbstractLibrary>, AbstractLibrary> instances = new HashMap<Class<? extends AbstractLibrary>, AbstractLibrary>();

    private String version = null;

    public static synchronized AbstractLibrary getInstance(Class<? extends AbstractLibrary> libraryClass)
    {
        AbstractLibrary library = instances.get(libraryClass);
        if (library == null)
        {
            try
            {
                library = libraryClass.newInstance();
            }
            catch (Exception e)
            {
                throw new RuntimeException("Can't create library " + libraryClass.getName(), e);
            }
            // Dependencies are created before this library is stored. A library whose dependency
            // fails to build is therefore never registered.
            for (Class<? extends AbstractLibrary> dependency : library.getDependencies())
            {
                getInstance(dependency);
            }
            instances.put(libraryClass, library);
        }
        return library;
    }

    /**
     * Classes that must be set up before this one. An empty array means there are none.
     */
    public abstract Class<? extends AbstractLibrary>[] getDependencies();

    /**
     * The version the build wrote into version.properties beside the library's class, or null
     * when there is none.
     */
    public String getVersion()
    {
        // Null means either not read yet or not found, so a missing file is looked up again on
        // every call.
        if (version == null)
        {
            InputStream in = getClass().getResourceAsStream("version.properties");
            if (in != null)
            {
                try
                {
                    Properties properties = new Properties();
                    properties.load(in);
                    in.close();
                    version = properties.getProperty("version");
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
        }
        return version;
    }
}
