package com.drarenor.app.common;

import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;

/**
 * The application's class loader over the application's lang folder. Its parent, the platform's
 * class loader, reads the platform's lang folder, so a resource is found parent first.
 */
public class DWApplicationClassLoader extends URLClassLoader {

    private static DWApplicationClassLoader instance;

    private DWApplicationClassLoader() {
        super(new URL[]{toURL(DWPathUtils.getApplicationLangPath())},
                new URLClassLoader(new URL[]{toURL(DWPathUtils.getPlatformLangPath())},
                        DWApplicationClassLoader.class.getClassLoader()));
    }

    public static synchronized DWApplicationClassLoader getInstance() {
        if (instance == null) {
            instance = new DWApplicationClassLoader();
        }
        return instance;
    }

    public ClassLoader getDWPlatformClassLoader() {
        return getParent();
    }

    /**
     * The URL of a folder, for a URLClassLoader's search path.
     */
    public static URL toURL(String folder) {
        try {
            return Paths.get(folder).toUri().toURL();
        } catch (MalformedURLException malformedURLException) {
            throw new UncheckedIOException(malformedURLException);
        }
    }
}
