package com.drarenor.app.common.config.reader.resource;

import java.util.Locale;

import org.springframework.context.i18n.LocaleContextHolder;

public class LocaleReader {

    /**
     * The current thread's locale, as LocaleContextHolder holds it.
     */
    public static Locale getCurrentLocale() {
        return LocaleContextHolder.getLocale();
    }
}
