/*
 * Supplies configuration content from the local file system. XML and other resource files are read
 * as text from the platform, application or module conf directories that DWPathUtils resolves.
 * Properties files are parsed and kept in a static cache keyed by full path. Every i18n call is
 * handed to the ResourceBundleReader given at construction, so message behavior depends entirely
 * on which reader is injected. The nested DefaultResourceBundleReaderHelper is one such reader: it
 * reads bundles through the platform, application or module class loader with the current locale.
 * Text reads return null for a missing, unreadable or blank file rather than throwing.
 */
package com.drarenor.app.common.config.local;

import com.drarenor.app.common.DWApplicationClassLoader;
import com.drarenor.app.common.DWPathUtils;
import com.drarenor.app.common.config.Extension;
import com.drarenor.app.common.config.reader.BaseReader;
import com.drarenor.app.common.config.reader.resource.LocaleReader;
import com.drarenor.app.common.config.reader.resourcebundle.ResourceBundleReader;
import com.drarenor.app.merge.config.DWSourceAppAwareProperties;
import com.drarenor.app.module.DWModuleClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalReader implements BaseReader {

    /**
     * Prefixed to this class's log messages.
     */
    private static final String TAG = "[LocalReader] ";

    private static Log _log = LogFactory.getLog(LocalReader.class);

    /**
     * Shared by all instances and keyed by full file path. Entries are never removed, so a
     * properties file is parsed once and later edits are not seen.
     */
    private static Map<String, Properties> configFiles = new ConcurrentHashMap<String, Properties>();

    private ResourceBundleReader i18nReader;

    public LocalReader (ResourceBundleReader resourceBundleReader) {
        // Fails at construction with NullPointerException rather than on the first i18n call,
        // since every i18n method dereferences this reader.
        Objects.requireNonNull(resourceBundleReader);
        this.i18nReader = resourceBundleReader;
    }

    //
    // Common
    //

    @Override
    public String getLog4j2Xml() {
        // A missing or blank log4j2.xml comes back as null.
        String path = DWPathUtils.getPlatformConfPath() + File.separator +"log4j2.xml";
        return this.loadFileContent(path);
    }

    //
    // Spring Xml
    //
    @Override
    public String getPlatformModuleSpringXml(String module, String xmlNameWithoutExtension){
        // The four Spring XML methods differ only in directory (platform module, application
        // module, application, platform conf), each joined with the name plus ".xml".
        String path = DWPathUtils.getPlatformModuleConfPath(module) + File.separator + xmlNameWithoutExtension + ".xml";
        return this.loadFileContent(path);
    }

    @Override
    public String getModuleSpringXml(String module, String xmlNameWithoutExtension){
        String path = DWPathUtils.getApplicationModuleConfPath(module) + File.separator + xmlNameWithoutExtension + ".xml";
        return this.loadFileContent(path);
    }

    @Override
    public String getApplicationSpringXml(String xmlNameWithoutExtension){
        String path = DWPathUtils.getApplicationConfPath() + File.separator + xmlNameWithoutExtension + ".xml";
        return this.loadFileContent(path);
    }

    @Override
    public String getPlatformSpringXml(String xmlNameWithoutExtension){
        String path = DWPathUtils.getPlatformConfPath() + File.separator + xmlNameWithoutExtension + ".xml";
        return this.loadFileContent(path);
    }

    //
    // Resource
    //

    @Override
    public String getModuleResource(String module, String nameWithoutExtension, Extension extension) {
        // The extension value is appended after a dot, so the name "rules" with an extension whose
        // value is "json" reads rules.json from the module's application conf directory.
        String path = DWPathUtils.getApplicationModuleConfPath(module) + File.separator + nameWithoutExtension+ "." + extension.getValue();
        return this.loadFileContent(path);
    }

    @Override
    public String getApplicationResource(String nameWithoutExtension, Extension extension){
        String path = DWPathUtils.getApplicationConfPath() + File.separator + nameWithoutExtension + "." + extension.getValue();
        return this.loadFileContent(path);
    }

    @Override
    public String getPlatformResource(String nameWithoutExtension, Extension extension){
        String path = DWPathUtils.getPlatformConfPath() + File.separator + nameWithoutExtension + "." + extension.getValue();
        return this.loadFileContent(path);
    }

    @Override
    public Properties getProperties(String path, String propertiesNameWithoutExtension) {
        Properties properties = null;
        // Example: path "/conf" and name "app" give "/conf/app.properties" where the separator is
        // "/".
        String fileFullName = path + File.separator + propertiesNameWithoutExtension + ".properties";
        // A cache hit returns the same instance to every caller, so a change made to it is seen by
        // all later callers.
        if (configFiles.containsKey(fileFullName)){
            return configFiles.get(fileFullName);
        }

        File propertiesFile = new File(fileFullName);

        // A missing file skips loading and returns null without caching, so the file is checked
        // again on every call until it appears.
        if (propertiesFile.exists()){
            URL url = null;
            try {
                url = propertiesFile.toURI().toURL();
            } catch (MalformedURLException malformedURLException) {
                _log.error(TAG + "LocalReader getProperties failed! "
                        + "FileName="+fileFullName
                        + ", MalformedURLException: message="+malformedURLException.getMessage());
                return null;
            }
            if (url != null) {
                try (InputStream propertyInputStream = url.openStream()){
                    // The put comes after load inside the try, so a table is cached only when the
                    // whole file was read.
                    properties = new DWSourceAppAwareProperties();
                    properties.load(propertyInputStream);
                    configFiles.put(fileFullName, properties);
                } catch (IOException ioException) {
                    _log.error(TAG + "LocalReader getProperties failed! "
                            + "FileName="+fileFullName
                            + ", IOException: message="+ioException.getMessage());
                    return null;
                }
            }
        }
        return properties;
    }

    //
    // I18N
    //

    @Override
    public Properties getApplicationI18nProperties(String baseName, Locale locale) {
        // This method and the five after it pass straight to the injected reader; this class adds
        // no caching or fallback of its own to i18n.
        return i18nReader.getApplicationI18nProperties(baseName, locale);
    }

    @Override
    public Properties getModuleI18nProperties(String moduleName, String baseName, Locale locale) {
        return i18nReader.getModuleI18nProperties(moduleName, baseName, locale);
    }

    @Override
    public String getPlatformString(String baseName, String key, Object... patternArguments) {
        return i18nReader.getPlatformString(baseName, key, patternArguments);
    }

    @Override
    public String getApplicationString(String baseName, String key, Object... patternArguments) {
        return i18nReader.getApplicationString(baseName, key, patternArguments);
    }

    @Override
    public String getModuleString(String moduleName, String baseName, String key, Object... patternArguments) {
        return i18nReader.getModuleString(moduleName, baseName, key, patternArguments);
    }

    @Override
    public String getString(ClassLoader cl, String baseName, Locale locale, String key, Object... patternArguments) {
        return i18nReader.getString(cl, baseName, locale, key, patternArguments);
    }


    //
    // Private
    //

    private String loadFileContent(String path) {
        StringBuilder stringBuilder = new StringBuilder();

        // A missing file returns null without logging, while a read failure is logged at error.
        if ( ! (new File(path)).exists() ) {
            return null;
        }

        try(Stream<String> stream = Files.lines( Paths.get(path), StandardCharsets.UTF_8)) {
            // Lines are rejoined with "\n" after each one, so CRLF endings become LF and a
            // trailing newline is always present: "a\r\nb" yields "a\nb\n".
            stream.forEach(s -> stringBuilder.append(s).append("\n"));
        } catch (IOException e) {
            _log.error(TAG+ "LocalReader loadFileContent failed! "
                    + "FileName="+path
                    + ", IOException: message="+e.getMessage());
            return null;
        }

        String content = stringBuilder.toString();
        // Whitespace-only content counts as absent, so an empty file and a file of blank lines
        // both give null.
        if (StringUtils.isBlank(content)) {
            return null;
        }

        return content;
    }

    /**
     * default implementation, reads resource bundles through the
     * platform, application or module class loader
     */
    public static class DefaultResourceBundleReaderHelper implements ResourceBundleReader {
        @Override
        public Properties getApplicationI18nProperties(String baseName, Locale locale) {
            // The application class loader singleton itself serves as the bundle loader for
            // application tables.
            ClassLoader applicationClassLoader = DWApplicationClassLoader.getInstance();
            return this.getI18nProperties(applicationClassLoader, baseName, locale);
        }

        @Override
        public Properties getModuleI18nProperties(String moduleName, String baseName, Locale locale) {
            ClassLoader moduleClassLoader = DWModuleClassLoader.getModuleOrUserDefinedClassLoaderByModuleName(moduleName);
            return this.getI18nProperties(moduleClassLoader, baseName, locale);
        }

        /**
         * The bundle copied into a Properties, empty when there is no such bundle.
         */
        private Properties getI18nProperties(ClassLoader cl, String baseName, Locale locale) {
            // keySet includes keys from parent bundles and getObject resolves the child first, so
            // fallback-locale entries are copied while more specific values win.
            Properties properties = new Properties();
            try {
                ResourceBundle rb = ResourceBundle.getBundle(baseName, locale, cl);
                for (String key : rb.keySet()) {
                    properties.put(key, rb.getObject(key));
                }
            } catch (MissingResourceException exception) {
                // Only MissingResourceException is caught; the empty table then stands for an
                // absent bundle.
                _log.debug(LocalReader.class.getName() + " resource bundle " + baseName + " not found");
            }
            return properties;
        }

        @Override
        public String getPlatformString(String baseName, String key, Object... patternArguments) {
            // Platform strings use the platform loader reached through the application singleton,
            // while application strings use the singleton directly.
            ClassLoader platformClassLoader = DWApplicationClassLoader.getInstance().getDWPlatformClassLoader();
            // The locale comes from LocaleReader.getCurrentLocale, since this signature has no
            // locale parameter.
            return this.getString(platformClassLoader, baseName, LocaleReader.getCurrentLocale(), key, patternArguments);
        }

        @Override
        public String getApplicationString(String baseName, String key, Object... patternArguments) {
            ClassLoader applicationClassLoader = DWApplicationClassLoader.getInstance();
            return this.getString(applicationClassLoader, baseName, LocaleReader.getCurrentLocale(), key, patternArguments);
        }

        @Override
        public String getModuleString(String moduleName, String baseName, String key, Object... patternArguments) {
            ClassLoader moduleClassLoader = DWModuleClassLoader.getModuleOrUserDefinedClassLoaderByModuleName(moduleName);
            return this.getString(moduleClassLoader, baseName, LocaleReader.getCurrentLocale(), key, patternArguments);
        }

        @Override
        public String getString(ClassLoader cl, String baseName, Locale locale, String key, Object... patternArguments) {
            ResourceBundle rb = null;
            String result = null;
            try {
                // getBundle may settle on a parent or default-locale bundle before it gives up
                // with MissingResourceException.
                rb = ResourceBundle.getBundle(baseName, locale, cl);
                if ( rb != null ) {
                    result = rb.getString(key);
                }
            } catch (MissingResourceException exception) {
                // A missing bundle or key is routine and logged at debug. Any other exception is
                // logged at error. Both cases leave result null, so the method returns null.
                _log.debug(LocalReader.class.getName() + " resource bundle " + baseName + ", key " + key + " not found");
            } catch (Exception e){
                _log.error(LocalReader.class.getName() + " resource bundle " + baseName + ", key " + key + " not found", e);
            }
            if ( result == null ) {
                return null;
            } else if ( patternArguments != null && patternArguments.length > 0 ) {
                // Arguments fill String.format placeholders. A pattern that does not match them
                // throws, because this call sits outside the try.
                result = String.format(result, patternArguments);
            }
            return result;
        }
    }
}
