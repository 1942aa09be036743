/*
 * Checks how DWModularI18nUtils names the candidate .properties files for a layer, a base name and
 * a locale, including how it treats layers out of range and modules that lack a folder.
 */
package com.drarenor.app.resource.utils;

import com.drarenor.app.common.DWPathUtils;

import java.nio.file.Paths;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DWModularI18nUtilsTest {

    @Test
    void namesCandidateFilesMostSpecificFirstWithoutScriptForms() {
        String lang = DWPathUtils.getCustomizationLangPath();
        // Layer 5 names the customization lang folder. zh_TW yields m_zh_TW, m_zh and then m, with
        // no zh_Hant forms.
        assertArrayEquals(new String[]{
                Paths.get(lang, "m_zh_TW.properties").toString(),
                Paths.get(lang, "m_zh.properties").toString(),
                Paths.get(lang, "m.properties").toString()},
                DWModularI18nUtils.getApplicationI18nFileNames(5, "m", Locale.TRADITIONAL_CHINESE));
    }

    @Test
    void layersOutOfRangeAndTheModuleFallback() {
        // Layer -7 is out of range and lands on the application lang folder. Locale.ROOT leaves
        // m.properties as the first candidate.
        assertEquals(Paths.get(DWPathUtils.getApplicationLangPath(), "m.properties").toString(),
                DWModularI18nUtils.getApplicationI18nFileNames(-7, "m", Locale.ROOT)[0]);
        assertEquals(Paths.get(DWPathUtils.getApplicationModuleLangPath("sales"), "m.properties").toString(),
                DWModularI18nUtils.getModuleI18nFileNames("sales", DWModularI18nUtils.LAYER_STANDARD, "m", Locale.ROOT)[0]);
        // report lacks an application module folder, so the standard layer falls back to the
        // platform module folder.
        assertEquals(Paths.get(DWPathUtils.getPlatformModuleLangPath("report"), "m.properties").toString(),
                DWModularI18nUtils.getModuleI18nFileNames("report", DWModularI18nUtils.LAYER_STANDARD, "m", Locale.ROOT)[0]);
        // The industry layer names its own module folder for report, with no fallback.
        assertEquals(Paths.get(DWPathUtils.getIndustryModuleLangPath("report"), "m.properties").toString(),
                DWModularI18nUtils.getModuleI18nFileNames("report", DWModularI18nUtils.LAYER_INDUSTRY, "m", Locale.ROOT)[0]);
    }
}
