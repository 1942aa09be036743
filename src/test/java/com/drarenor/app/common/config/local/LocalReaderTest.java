/*
 * Runs LocalReader against the sample home for configuration text, JSON resources and cached
 * Properties, then compares its two i18n helpers. DWI18nPropertiesLocalReader merges every lang
 * layer. DefaultResourceBundleReaderHelper goes through the platform, application and module class
 * loaders, so it sees only the folders those loaders search. Each test that sets a locale relies
 * on the reset after it.
 */
package com.drarenor.app.common.config.local;

import com.drarenor.app.common.DWApplicationClassLoader;
import com.drarenor.app.common.DWPathUtils;
import com.drarenor.app.common.config.Extension;
import com.drarenor.app.merge.config.DWSourceAppAwareProperties;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.i18n.LocaleContextHolder;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Runs on the sample home of example/home, which surefire sets as drarenor.home.
 */
class LocalReaderTest {

    private final LocalReader reader = new LocalReader(new DWI18nPropertiesLocalReader());

    private final LocalReader classLoaderReader = new LocalReader(new LocalReader.DefaultResourceBundleReaderHelper());

    @AfterEach
    void resetLocale() {
        LocaleContextHolder.resetLocaleContext();
    }

    @Test
    void readsConfigXmlOfEachConfFolder() {
        // The whole file text, trailing newline included, comes back unchanged.
        assertEquals("<Configuration status=\"warn\">\n  <Loggers><Root level=\"info\"/></Loggers>\n</Configuration>\n",
                reader.getLog4j2Xml());
        assertTrue(reader.getPlatformSpringXml("beans").contains("\"platformService\""));
        assertTrue(reader.getApplicationSpringXml("beans").contains("\"applicationService\""));
        assertTrue(reader.getPlatformModuleSpringXml("sales", "beans").contains("\"platformSalesService\""));
        assertTrue(reader.getModuleSpringXml("sales", "beans").contains("\"salesService\""));
    }

    @Test
    void missingOrBlankFilesGiveNull() {
        // A missing file and a blank file both give null, not an empty string.
        assertNull(reader.getApplicationSpringXml("missing"));
        assertNull(reader.getApplicationSpringXml("blank"));
    }

    @Test
    void readsJsonResourcesOfEachConfFolder() {
        // JSON is returned as raw text with its trailing newline; nothing parses it.
        assertEquals("{\"menu\": \"platform\"}\n", reader.getPlatformResource("menu", Extension.JSON));
        assertEquals("{\"menu\": \"application\"}\n", reader.getApplicationResource("menu", Extension.JSON));
        assertEquals("{\"menu\": \"sales\"}\n", reader.getModuleResource("sales", "menu", Extension.JSON));
    }

    @Test
    void loadsPropertiesOnce() {
        // The result is a DWSourceAppAwareProperties, and a second call with the same folder and
        // name gives back the same instance.
        Properties properties = reader.getProperties(DWPathUtils.getApplicationConfPath(), "app");
        assertInstanceOf(DWSourceAppAwareProperties.class, properties);
        assertEquals("8080", properties.getProperty("app.port"));
        assertSame(properties, reader.getProperties(DWPathUtils.getApplicationConfPath(), "app"));
    }

    @Test
    void propertiesCacheKeepsOnlySuccessfulLoads(@TempDir Path folder) throws IOException {
        // The first call finds no file and gives null; once the file exists the next call loads
        // it, so a failed load is never remembered.
        assertNull(reader.getProperties(folder.toString(), "late"));
        Files.writeString(folder.resolve("late.properties"), "key=value\n");
        assertEquals("value", reader.getProperties(folder.toString(), "late").getProperty("key"));
    }

    @Test
    void mergesPropertiesThroughEitherReader() {
        Locale locale = Locale.TRADITIONAL_CHINESE;
        // Merged values keep their %s placeholders, since nothing is formatted here.
        Properties application = reader.getApplicationI18nProperties("messages", locale);
        assertEquals("Customized title", application.get("title"));
        assertEquals("\u61c9\u7528\u7a0b\u5f0f\u554f\u5019\u60a8\uff0c%s", application.get("greeting"));
        assertEquals("Only the platform has this key", application.get("platform.only"));
        Properties module = reader.getModuleI18nProperties("sales", "sales", locale);
        assertEquals("Customer order %s", module.get("order"));
        assertEquals("Invoice", module.get("invoice"));
        // An unknown module gives empty Properties, not null.
        assertTrue(reader.getModuleI18nProperties("unknown", "sales", locale).isEmpty());

        application = classLoaderReader.getApplicationI18nProperties("messages", locale);
        assertEquals("\u61c9\u7528\u7a0b\u5f0f\u554f\u5019\u60a8\uff0c%s", application.get("greeting"));
        assertEquals("Only the platform has this key", application.get("platform.only"));
        // The class-loader helper sees only the two module folders DWModuleClassLoader searches,
        // so it gets the plain "Order %s" instead of the "Customer order %s" from a higher layer.
        assertEquals("Order %s", classLoaderReader.getModuleI18nProperties("sales", "sales", locale).get("order"));
        // An unknown base name also gives empty Properties.
        assertTrue(classLoaderReader.getModuleI18nProperties("sales", "unknown", locale).isEmpty());
    }

    @Test
    void readsBundlesThroughThePlatformApplicationAndModuleClassLoaders() {
        LocaleContextHolder.setLocale(Locale.TRADITIONAL_CHINESE);
        // The application's zh_TW file is not seen by the platform's class loader.
        assertEquals("Hello from the platform, Ann", classLoaderReader.getPlatformString("messages", "greeting", "Ann"));
        assertEquals("\u61c9\u7528\u7a0b\u5f0f\u554f\u5019\u60a8\uff0cAnn",
                classLoaderReader.getApplicationString("messages", "greeting", "Ann"));
        assertEquals("Order 42", classLoaderReader.getModuleString("sales", "sales", "order", 42));
        // report has no application module folder, so the module loader's second URL, the platform
        // module folder, answers.
        assertEquals("Report of May, from the platform module",
                classLoaderReader.getModuleString("report", "report", "report", "May"));
        // The explicit English locale wins over the zh_TW in LocaleContextHolder, and the key is
        // found through the application loader's parent, the platform loader.
        assertEquals("Only the platform has this key", classLoaderReader.getString(DWApplicationClassLoader.getInstance(),
                "messages", Locale.ENGLISH, "platform.only"));
        assertNull(classLoaderReader.getApplicationString("messages", "unknown"));
        // An unknown bundle gives null like an unknown key does, not a MissingResourceException.
        assertNull(classLoaderReader.getApplicationString("unknown", "greeting"));
    }
}
