package com.drarenor.app.merge.config;

import java.util.Properties;

/**
 * The Properties of a configuration file that LocalReader loads.
 */
public class DWSourceAppAwareProperties extends Properties {
}
