/*
 * Declares the reading jobs the platform asks of its configuration: the text of the log4j2 file,
 * Spring XML and other resource files from the platform, application and module conf folders, and
 * Properties by folder and name. Through ResourceBundleReader it also carries the i18n string and
 * merged-properties lookups.
 */
package com.drarenor.app.common.config.reader;

import com.drarenor.app.common.config.Extension;
import com.drarenor.app.common.config.reader.resourcebundle.ResourceBundleReader;

import java.util.Properties;

/**
 * Reads the configuration files of the platform, the application and its modules, and their
 * i18n strings.
 */
public interface BaseReader extends ResourceBundleReader {

    String getLog4j2Xml();

    String getPlatformModuleSpringXml(String module, String xmlNameWithoutExtension);

    String getModuleSpringXml(String module, String xmlNameWithoutExtension);

    String getApplicationSpringXml(String xmlNameWithoutExtension);

    String getPlatformSpringXml(String xmlNameWithoutExtension);

    String getModuleResource(String module, String nameWithoutExtension, Extension extension);

    String getApplicationResource(String nameWithoutExtension, Extension extension);

    String getPlatformResource(String nameWithoutExtension, Extension extension);

    /**
     * The path is a folder, such as the one DWPathUtils.getApplicationConfPath() returns, and the
     * name has no .properties suffix.
     */
    Properties getProperties(String path, String propertiesNameWithoutExtension);
}
