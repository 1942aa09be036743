package com.drarenor.app.resource;

import java.util.Locale;
import java.util.Properties;

/**
 * Reads the i18n properties of the application and of its modules, merged over their layers.
 */
public interface IDWI18nPropertiesReader {

    Properties getApplicationI18nProperties(String baseName, Locale locale);

    Properties getModuleI18nProperties(String moduleName, String baseName, Locale locale);
}
