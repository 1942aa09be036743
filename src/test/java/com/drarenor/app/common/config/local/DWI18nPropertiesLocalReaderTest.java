/*
 * Checks that LocalReader over DWI18nPropertiesLocalReader resolves strings across the sample
 * home's lang layers. An application key comes from the highest layer holding it, else from the
 * platform, a platform string from the platform folder alone, and a module string from module
 * folders only. The locale comes from LocaleContextHolder, which is reset after each test so one
 * test's locale does not leak into the next.
 */
package com.drarenor.app.common.config.local;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.i18n.LocaleContextHolder;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The layered lang folders of the sample home, read through LocalReader as the platform joins them.
 */
class DWI18nPropertiesLocalReaderTest {

    private final LocalReader reader = new LocalReader(new DWI18nPropertiesLocalReader());

    @AfterEach
    void resetLocale() {
        LocaleContextHolder.resetLocaleContext();
    }

    @Test
    void applicationStringTakesTheHighestLayerThenThePlatform() {
        LocaleContextHolder.setLocale(Locale.ENGLISH);
        // The platform has no title key at all, so this customized value comes from a layer above
        // the platform.
        assertEquals("Customized title", reader.getApplicationString("messages", "title"));
        assertEquals("Hello from the application, Ann", reader.getApplicationString("messages", "greeting", "Ann"));
        assertEquals("Only the platform has this key", reader.getApplicationString("messages", "platform.only"));
        assertEquals("Hello from the platform, Ann", reader.getPlatformString("messages", "greeting", "Ann"));
        // An unknown key gives null rather than an exception.
        assertNull(reader.getApplicationString("messages", "unknown"));
        assertNull(reader.getPlatformString("messages", "title"));
    }

    @Test
    void stringsFollowTheLocaleOfLocaleContextHolder() {
        LocaleContextHolder.setLocale(Locale.TRADITIONAL_CHINESE);
        // Under zh_TW the greeting comes from a locale-specific file while title still resolves to
        // the customized value.
        assertEquals("\u61c9\u7528\u7a0b\u5f0f\u554f\u5019\u60a8\uff0cAnn", reader.getApplicationString("messages", "greeting", "Ann"));
        assertEquals("Customized title", reader.getApplicationString("messages", "title"));
    }

    @Test
    void moduleStringTakesTheModuleLayersOnly() {
        // The merged pattern is "Customer order %s", so the argument 42 formats to "Customer order
        // 42".
        assertEquals("Customer order 42", reader.getModuleString("sales", "sales", "order", 42));
        assertEquals("Invoice", reader.getModuleString("sales", "sales", "invoice"));
        // report has no application module folder: its standard layer is the platform's module folder.
        assertEquals("Report of May, from the platform module", reader.getModuleString("report", "report", "report", "May"));
        // platform.only lives in the messages bundle of the application and platform folders,
        // which module lookups never reach.
        assertNull(reader.getModuleString("sales", "messages", "platform.only"));
    }
}
