package com.drarenor.app.common.config;

/**
 * The extension of a resource file, without the dot.
 */
public enum Extension {
    JSON("json");

    private final String value;

    Extension(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
