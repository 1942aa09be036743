package com.drarenor.app.common.config.reader.resourcebundle;

import com.drarenor.app.resource.IDWI18nPropertiesReader;

import java.util.Locale;

/**
 * Reads the i18n strings of the platform, the application and its modules. Arguments fill the
 * string's String.format placeholders; an unknown key gives null.
 */
public interface ResourceBundleReader extends IDWI18nPropertiesReader {

    String getPlatformString(String baseName, String key, Object... patternArguments);

    String getApplicationString(String baseName, String key, Object... patternArguments);

    String getModuleString(String moduleName, String baseName, String key, Object... patternArguments);

    String getString(ClassLoader cl, String baseName, Locale locale, String key, Object... patternArguments);
}
