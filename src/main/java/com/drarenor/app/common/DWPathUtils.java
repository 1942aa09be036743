/*
 * Builds every folder path the readers and class loaders use by joining the home folder with fixed
 * segments: a layer (platform, application, industry or customization), optionally module and the
 * module name, then conf or lang. The home is looked up again on each call, but
 * DWApplicationClassLoader and DWModuleClassLoader turn lang paths into URLs only once, so a later
 * change of drarenor.home does not reach them.
 */
package com.drarenor.app.common;

import java.nio.file.Paths;

/**
 * Paths of the platform, application, industry and customization folders, all under the home
 * folder: the system property drarenor.home, or the working directory when it is unset.
 */
public class DWPathUtils {

    private static String getPath(String... names) {
        String home = System.getProperty("drarenor.home", System.getProperty("user.dir"));
        // With home /opt/dw, getPath("platform", "conf") gives /opt/dw/platform/conf, joined with
        // the platform's separator.
        return Paths.get(home, names).toString();
    }

    public static String getPlatformConfPath() {
        return getPath("platform", "conf");
    }

    /**
     * Module folders sit one level deeper, under <layer>/module/<module>; a null module makes
     * Paths.get throw NullPointerException.
     */
    public static String getPlatformModuleConfPath(String module) {
        return getPath("platform", "module", module, "conf");
    }

    public static String getApplicationConfPath() {
        return getPath("application", "conf");
    }

    public static String getApplicationModuleConfPath(String module) {
        return getPath("application", "module", module, "conf");
    }

    public static String getPlatformLangPath() {
        return getPath("platform", "lang");
    }

    public static String getApplicationLangPath() {
        return getPath("application", "lang");
    }

    public static String getIndustryLangPath() {
        return getPath("industry", "lang");
    }

    public static String getCustomizationLangPath() {
        return getPath("customization", "lang");
    }

    public static String getPlatformModuleLangPath(String module) {
        return getPath("platform", "module", module, "lang");
    }

    public static String getApplicationModuleLangPath(String module) {
        return getPath("application", "module", module, "lang");
    }

    public static String getIndustryModuleLangPath(String module) {
        return getPath("industry", "module", module, "lang");
    }

    public static String getCustomizationModuleLangPath(String module) {
        return getPath("customization", "module", module, "lang");
    }
}
