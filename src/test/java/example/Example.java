/*
 * Sets the locale first, because every later string and properties lookup reads it from
 * LocaleContextHolder. It then prints the configuration reads through one LocalReader and runs the
 * same i18n jobs through both helpers, so their answers can be compared line by line.
 */
package example;

import com.drarenor.app.common.DWPathUtils;
import com.drarenor.app.common.config.Extension;
import com.drarenor.app.common.config.local.DWI18nPropertiesLocalReader;
import com.drarenor.app.common.config.local.LocalReader;

import java.util.Locale;
import java.util.TreeMap;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Does the calling platform's part: reads the home folder of drarenor.home through LocalReader
 * over each i18n reader and prints what each job returns. The argument, if any, is the locale,
 * e.g. zh_TW.
 */
public class Example {

    public static void main(String[] args) {
        if (args.length > 0) {
            // forLanguageTag expects hyphens, so zh_TW becomes zh-TW first. With no argument the
            // holder's default locale applies.
            LocaleContextHolder.setLocale(Locale.forLanguageTag(args[0].replace('_', '-')));
        }
        LocalReader reader = new LocalReader(new DWI18nPropertiesLocalReader());
        // A missing file yields null, which the concatenation prints as "null" without a newline.
        System.out.print("log4j2.xml:\n" + reader.getLog4j2Xml());
        System.out.print("application beans.xml:\n" + reader.getApplicationSpringXml("beans"));
        System.out.print("sales menu.json: " + reader.getModuleResource("sales", "menu", Extension.JSON));
        System.out.println("app.properties: " + reader.getProperties(DWPathUtils.getApplicationConfPath(), "app"));
        printI18n("lang folders", reader);
        printI18n("class loaders", new LocalReader(new LocalReader.DefaultResourceBundleReaderHelper()));
    }

    private static void printI18n(String title, LocalReader reader) {
        // Reading the locale back from the holder keeps the header and the properties calls on the
        // same locale as the string calls.
        Locale locale = LocaleContextHolder.getLocale();
        System.out.println("i18n through " + title + " (" + locale + "):");
        System.out.println("  application greeting: " + reader.getApplicationString("messages", "greeting", "Ann"));
        System.out.println("  application title: " + reader.getApplicationString("messages", "title"));
        System.out.println("  platform greeting: " + reader.getPlatformString("messages", "greeting", "Ann"));
        System.out.println("  sales order: " + reader.getModuleString("sales", "sales", "order", 42));
        // Properties has no stable order, so copying it into a TreeMap prints the keys sorted.
        System.out.println("  application properties: " + new TreeMap<>(reader.getApplicationI18nProperties("messages", locale)));
        System.out.println("  sales properties: " + new TreeMap<>(reader.getModuleI18nProperties("sales", "sales", locale)));
    }
}
