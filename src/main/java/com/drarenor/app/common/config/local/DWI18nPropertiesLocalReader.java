/*
 * Resolves localized messages, and merged message tables, from properties files on disk. File
 * paths come from DWModularI18nUtils for the platform, for each application layer and for each
 * module layer. Every file read goes through loadI18nProperties, which merges one layer's files
 * and keeps the result in a static cache keyed by locale and layer, so all instances share loaded
 * data. String lookups walk the layers customization, industry and standard, and stop at the first
 * layer holding the key. The Properties methods instead merge every layer into a fresh table,
 * applying customization last so it wins. getString stands apart: it reads a ResourceBundle
 * through the given class loader and bypasses the cache.
 */
package com.drarenor.app.common.config.local;

import com.drarenor.app.common.config.reader.resourcebundle.ResourceBundleReader;
import com.drarenor.app.resource.IDWI18nPropertiesReader;
import com.drarenor.app.resource.utils.DWModularI18nUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * load data through drarenor platform/application directory
 * @see IDWI18nPropertiesReader
 * @see ResourceBundleReader
 */
public class DWI18nPropertiesLocalReader implements ResourceBundleReader, IDWI18nPropertiesReader {

    private static Log _log = LogFactory.getLog(DWI18nPropertiesLocalReader.class);

    /**
     * Parallel with layerIdArray: entry i here and entry i there name the same layer. The order
     * customization, industry, standard is the priority used by the string lookups, so both arrays
     * must keep the same length and order.
     */
    private Integer[] layerIndexArray = new Integer[]{
            DWModularI18nUtils.LAYER_CUSTOMIZATION,
            DWModularI18nUtils.LAYER_INDUSTRY,
            DWModularI18nUtils.LAYER_STANDARD,
    };

    /**
     * Used only to build cache keys, and paired by index with layerIndexArray, so standard-layer
     * tables are cached under "application".
     */
    private String[] layerIdArray = new String[]{
            "customization",
            "industry",
            "application",
    };

    /**
     * Shared by every instance and thread, and keyed by locale plus layer key. This class never
     * removes entries, so a file edited after its first load is not seen again.
     */
    private static Map<String, Properties> i18nFileCaches = new ConcurrentHashMap<>();

    /**
     * The platform has a single layer, so its key carries only the base name, for example
     * "platform:messages".
     */
    private String getPlatformCachedKey(String baseName){
        return "platform:" + baseName;
    }

    @Override
    public String getPlatformString(String baseName, String key, Object... patternArguments) {
        String cachedKey = getPlatformCachedKey(baseName);
        // With a null locale, loadI18nProperties builds the cache key from the current
        // LocaleContextHolder locale, while the file-name provider receives null.
        Properties mergedProperties = getPlatformI18nProperties(baseName, null);
        // true makes a miss log at debug, since this is the last place getApplicationString looks.
        return getMessageFromProperties(cachedKey, mergedProperties, true, key, patternArguments);
    }

    @Override
    public String getApplicationString(String baseName, String key, Object... patternArguments) {
        // -1 = application, 0 = industry, 1 = customization
        for (int i = 0; i < layerIndexArray.length; i++){
            // Copied into an effectively final local because the lambda below cannot capture the
            // changing loop variable.
            int finalI = i;
            //implemented using function-cached
            String cachedKey = layerIdArray[i] + ":" + baseName;
            // The provider ignores its locale argument and always asks for file names with a null
            // locale, yet each locale still gets its own cache entry.
            Properties mergedProperties = loadI18nProperties(cachedKey, null,
                    locale -> DWModularI18nUtils.getApplicationI18nFileNames(
                            layerIndexArray[finalI],
                            baseName, null));
            // Misses are not logged here, because a miss in one layer only moves the search to the
            // next layer.
            String message = getMessageFromProperties(cachedKey, mergedProperties,
                    false, key, patternArguments);
            if (message != null) {
                return message;
            }
        }
        // No application layer holds the key, so the platform files decide; a key found only in
        // platform files returns the platform text.
        return getPlatformString(baseName, key, patternArguments);
    }

    @Override
    public String getModuleString(String moduleName, String baseName, String key, Object... patternArguments) {
        String message = null;
        // -1 = application, 0 = industry, 1 = customization
        for ( int i = 0; i < layerIndexArray.length; i++ ) {
            int finalI = i;
            // The module name is part of the key, so two modules with the same base name and layer
            // never share an entry, for example "module:sales:industry:messages".
            String cachedKey = "module:" + moduleName + ":" + layerIdArray[i] + ":" + baseName;
            Properties mergedProperties = loadI18nProperties(cachedKey, null, locale ->
                    DWModularI18nUtils.getModuleI18nFileNames(
                    moduleName,
                    layerIndexArray[finalI],
                    baseName,
                    locale
            ));
            // Only the last layer (standard) logs a miss, so a key absent everywhere is logged
            // once per lookup.
            message = getMessageFromProperties(cachedKey, mergedProperties,
                    (i == layerIndexArray.length - 1), key, patternArguments);
            if (message != null) {
                return message;
            }
        }
        // Reached only after every layer missed, so this returns null; unlike getApplicationString
        // there is no platform fallback.
        return message;
    }

    @Override
    public String getString(ClassLoader cl, String baseName, Locale locale, String key, Object... patternArguments) {
        String result = null;
        try {
            // getBundle tries the candidate locales of the given locale, and can fall back to the
            // default locale, before it throws MissingResourceException.
            ResourceBundle rb = ResourceBundle.getBundle(baseName, locale, cl);
            if ( rb != null ) {
                result = rb.getString(key);
            }
        } catch (MissingResourceException exception) {
            _log.debug(DWI18nPropertiesLocalReader.class.getName() + " resource bundle " + baseName + ", key " + key + " not found");
        } catch (Exception exception) {
            _log.error(DWI18nPropertiesLocalReader.class.getName() + " resource bundle " + baseName + ", key " + key + " not found", exception);
        }
        if (result == null) {
            return null;
        } else if ( patternArguments != null && patternArguments.length > 0 ) {
            // Without arguments the text is returned as stored, so a literal % is left alone; with
            // arguments the text is treated as a String.format pattern.
            result = String.format(result, patternArguments);
        }
        return result;
    }

    /**
     * layerCachedKey appears only in the log text.
     */
    private String getMessageFromProperties(String layerCachedKey, Properties properties,
                                            boolean keyNotFoundLogDebug, String key, Object... patternArguments) {
        // containsKey is used rather than a null check, so a key present in a layer ends the layer
        // search even when its value is an empty string.
        if ( !properties.containsKey(key) ) {
            if (keyNotFoundLogDebug) {
                _log.debug(DWI18nPropertiesLocalReader.class.getName() + " resource bundle "
                        + layerCachedKey + ", key " + key + " not found");
            }
            return null;
        }
        // The cast relies on values being Strings, which holds for everything Properties.load
        // produced.
        String result = (String) properties.get(key);
        if ( patternArguments != null && patternArguments.length > 0) {
            // Example: value "%s items" with arguments [3] gives "3 items".
            result = String.format(result, patternArguments);
        }
        return result;
    }

    /**
     * load and merge the I18n files, cached per locale and key
     * @param layerCachedKey        - the cache key of the layer
     * @param locale                - local instance
     * @param i18nFileNamesProvider - a function provide I18n file names
     * @return result
     */
    private Properties loadI18nProperties(String layerCachedKey, Locale locale,
                                                Function<Locale, String[]> i18nFileNamesProvider) {
        // The layer key is prefixed with Locale.toString in parentheses, for example
        // "(zh_TW)customization:messages", so each locale is cached separately.
        String cachedKey = String.format("(%s)%s",
                locale == null ? LocaleContextHolder.getLocale() : locale, layerCachedKey);
        // The check and the get are separate steps, so two threads that miss at once may both read
        // the files; the later put then replaces an equal result.
        if (i18nFileCaches.containsKey(cachedKey)){
            return i18nFileCaches.get(cachedKey);
        }
        String[] i18nFileNames = i18nFileNamesProvider.apply(locale);
        Properties mergedProperties = new Properties();
        boolean loaded = true;
        // Files are read from last to first and merged with putAll, so earlier names override
        // later ones: for names [a, b], a key present in both takes a's value.
        for (int j = i18nFileNames.length - 1; j >= 0; j--) {
            Properties properties = loadProperties(i18nFileNames[j]);
            if (properties == null) {
                // A failed file leaves its keys out of this result, but merging carries on with
                // the remaining files.
                loaded = false;
            } else {
                mergedProperties.putAll(properties);
            }
        }
        // Cached only when every file was read, so a failed read is retried on the next call. The
        // cached instance itself is returned, so callers must copy it before changing it.
        if (loaded) {
            i18nFileCaches.put(cachedKey, mergedProperties);
        }
        return mergedProperties;
    }

    /**
     * load a properties file from the given path
     * @param path - the file path
     * @return result, empty if the file does not exist, null if it could not be read
     */
    private Properties loadProperties(String path) {
        File propertiesFile = new File(path);
        Properties properties = new Properties();
        // A missing file yields an empty table, which counts as loaded and is therefore cached.
        if (propertiesFile.exists()){
            try (FileInputStream fileStream = new FileInputStream(propertiesFile)){
                properties.load(fileStream);
            } catch (IOException e) {
                _log.error("DWI18nPropertiesLocalReader loadFileContent failed! FileName=" + path, e);
                return null;
            }
        }
        return properties;
    }

    /**
     * getPlatformString and getApplicationI18nProperties both go through this, so they share one
     * cache entry per base name and locale.
     */
    private Properties getPlatformI18nProperties(String baseName, Locale locale) {
        String cachedKey =  getPlatformCachedKey(baseName);
        return loadI18nProperties(cachedKey, locale,
                processedLocale -> DWModularI18nUtils.getPlatformI18nFileNames(baseName, processedLocale));
    }

    @Override
    public Properties getApplicationI18nProperties(String baseName, Locale locale) {
        // A fresh table is filled so the cached per-layer instances are never changed.
        Properties mergedProperties = new Properties();
        Properties layerProperties = getPlatformI18nProperties(baseName, locale);
        // Platform values go in first so that any application layer can override them.
        mergedProperties.putAll(layerProperties);
        // -1 = application, 0 = industry, 1 = customization
        for ( int i = layerIndexArray.length - 1; i >= 0; i-- ) {
            // The loop runs standard, industry, customization, and each putAll overwrites earlier
            // keys. A key present in both the platform and customization files therefore ends up
            // with the customization value.
            int finalI = i;
            String cachedKey = layerIdArray[i] + ":" + baseName;
            layerProperties = loadI18nProperties(cachedKey, locale,
                    processedLocale -> DWModularI18nUtils.getApplicationI18nFileNames(
                    layerIndexArray[finalI],
                    baseName,
                    processedLocale
            ));
            mergedProperties.putAll(layerProperties);
        }
        return mergedProperties;
    }

    @Override
    public Properties getModuleI18nProperties(String moduleName, String baseName, Locale locale) {
        // Same reverse order as getApplicationI18nProperties but without a platform base, so
        // customization overrides industry, which overrides standard.
        Properties mergedProperties = new Properties();
        // -1 = application, 0 = industry, 1 = customization
        for ( int i = layerIndexArray.length - 1; i >= 0; i-- ) {
            int finalI = i;
            String cachedKey = "module:" + moduleName + ":" + layerIdArray[i] + ":" + baseName;
            Properties layerProperties = loadI18nProperties(cachedKey, locale, processedLocale ->
                    DWModularI18nUtils.getModuleI18nFileNames(
                            moduleName,
                            layerIndexArray[finalI],
                            baseName,
                            processedLocale
                    ));
            mergedProperties.putAll(layerProperties);
        }
        return mergedProperties;
    }
}
