package com.drarenor.app.module;

import com.drarenor.app.common.DWApplicationClassLoader;
import com.drarenor.app.common.DWPathUtils;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A module's class loader over its lang folder, the application's module folder then the
 * platform's; its parent is the application's class loader. One is kept per module name.
 */
public class DWModuleClassLoader extends URLClassLoader {

    private static Map<String, DWModuleClassLoader> moduleClassLoaders = new ConcurrentHashMap<>();

    private DWModuleClassLoader(String moduleName) {
        super(new URL[]{
                DWApplicationClassLoader.toURL(DWPathUtils.getApplicationModuleLangPath(moduleName)),
                DWApplicationClassLoader.toURL(DWPathUtils.getPlatformModuleLangPath(moduleName))},
                DWApplicationClassLoader.getInstance());
    }

    public static ClassLoader getModuleOrUserDefinedClassLoaderByModuleName(String moduleName) {
        return moduleClassLoaders.computeIfAbsent(moduleName, DWModuleClassLoader::new);
    }
}
