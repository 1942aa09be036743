/*
 * Builds ordered lists of candidate .properties file paths for a base name, from the most
 * locale-specific file down to the plain base file. Entry points pick a folder from DWPathUtils
 * for the platform, an application layer or a module layer. All of them then pass into
 * getI18nFileNames, which joins that folder with each candidate locale suffix. Suffixes come from
 * the shared properties-format ResourceBundle.Control, and the current Spring locale is used when
 * none is given. No file is read, and the returned paths may not exist.
 */
package com.drarenor.app.resource.utils;

import com.drarenor.app.common.DWPathUtils;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.context.i18n.LocaleContextHolder;

public class DWModularI18nUtils {

	/**
	 * Layer indexes are clamped before use: anything above LAYER_CUSTOMIZATION becomes
	 * customization, and any negative value takes the standard branch.
	 */
	public static final int LAYER_STANDARD = -1;
	public static final int LAYER_INDUSTRY = 0;
	public static final int LAYER_CUSTOMIZATION = 1;

	// set default locale resolve
	private static ResourceBundle.Control rbc = ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	/**
	 * 取得平台i18n檔路徑，並依據當前locale會含有base名稱的檔案，例如：Y10_Message_zh_TW.properties
	 * @param baseName base的檔案名稱，ex: Y10_Message
	 * @return 檔案路徑
	 */
	public static String[] getPlatformI18nFileNames(String baseName) {
		return getI18nFileNames(DWPathUtils.getPlatformLangPath(), baseName, null);
	}

	public static String[] getPlatformI18nFileNames(String baseName, Locale locale) {
		return getI18nFileNames(DWPathUtils.getPlatformLangPath(), baseName, locale);
	}

	/**
	 * 取得應用i18n檔路徑，並依據當前locale會含有base名稱的檔案，例如：Y10_Message_zh_TW.properties
	 * @param layerIndex 層別 參考DWModularI18nUtils.LAYER_XXXX
	 * @param baseName base的檔案名稱，ex: Y10_Message
	 * @return 檔案路徑
	 */
	public static String[] getApplicationI18nFileNames(final int layerIndex, String baseName) {
		return getApplicationI18nFileNames(layerIndex, baseName, null);
	}

	public static String[] getApplicationI18nFileNames(int layerIndex, String baseName, Locale locale) {
		// 若層別>1則=1
		layerIndex = (layerIndex > LAYER_CUSTOMIZATION) ? LAYER_CUSTOMIZATION : layerIndex;

		// 取得應用i18n檔路徑
		String path = "";
		// The clamp only caps the top, so every int reaches one of these three branches and the
		// empty default path is never kept.
		if (layerIndex <= LAYER_STANDARD) {
			path = DWPathUtils.getApplicationLangPath();
		} else if (layerIndex == LAYER_INDUSTRY) {
			path = DWPathUtils.getIndustryLangPath();
		} else if (layerIndex == LAYER_CUSTOMIZATION) {
			path = DWPathUtils.getCustomizationLangPath();
		}

		return getI18nFileNames(path, baseName, locale);
	}

	/**
	 * 取得應用模組i18n檔路徑，並依據當前locale會含有base名稱的檔案，例如：Y10_Message_zh_TW.properties
	 * @param layerIndex 層別 參考DWModularI18nUtils.LAYER_XXXX
	 * @param moduleName 模組名稱
	 * @param baseName base的檔案名稱，ex: Y10_Message
	 * @return 檔案路徑
	 */
	public static String[] getModuleI18nFileNames(String moduleName, int layerIndex, String baseName) {
		return getModuleI18nFileNames(moduleName, layerIndex, baseName, null);
	}

	public static String[] getModuleI18nFileNames(String moduleName, int layerIndex, String baseName, Locale locale) {
		// 若層別>1則=1
		layerIndex = (layerIndex > LAYER_CUSTOMIZATION) ? LAYER_CUSTOMIZATION : layerIndex;

		// 取得應用模組i18n檔路徑
		String path = "";
		if (layerIndex <= LAYER_STANDARD) {
			path = DWPathUtils.getApplicationModuleLangPath(moduleName);

			// 若應用路徑不存在，則優先執行平台上的語系檔案
			File appModuleLangFolder = new File(path);
			// Only the standard layer has this fallback, and only the application folder is
			// checked; the platform module path is used without its own existence check.
			if (!appModuleLangFolder.exists()) {
				path = DWPathUtils.getPlatformModuleLangPath(moduleName);
			}
		} else if (layerIndex == LAYER_INDUSTRY) {
			path = DWPathUtils.getIndustryModuleLangPath(moduleName);
		} else if (layerIndex == LAYER_CUSTOMIZATION) {
			path = DWPathUtils.getCustomizationModuleLangPath(moduleName);
		}

		return getI18nFileNames(path, baseName, locale);
	}

	public static String[] getI18nFileNames(String path, String baseName) {
		return getI18nFileNames(path, baseName, null);
	}

	public static String[] getI18nFileNames(String path, String baseName, Locale locale) {
		Set<String> candidateLocaleStringList = getCandidateLocaleStringList(baseName, locale);
		// The root candidate's string is empty, so no underscore is added. For en_US this yields
		// path/Y10_Message_en_US.properties, path/Y10_Message_en.properties, then
		// path/Y10_Message.properties.
		return candidateLocaleStringList.stream()
				.map(localeString -> path + File.separator + baseName
						+ (localeString.isEmpty() ? "" : "_") + localeString + ".properties")
				.toArray(String[]::new);
	}

	public static Set<String> getCandidateLocaleStringList(String baseName, Locale locale) {
		if (locale == null) {
			// A null locale falls back to the locale Spring holds for the current thread.
			locale = LocaleContextHolder.getLocale();
		}
		// The Control returns candidates most specific first and ends with the root locale, so the
		// file order runs from specific to general.
		List<Locale> localeList = rbc.getCandidateLocales(baseName, locale);

		// only keep candidates without script and variant (language and country only)
		Set<String> candidateSet = localeList.stream()
			.filter(l -> (l.getScript().length() == 0) && (l.getVariant().length() == 0))
			.map(l -> l.toString())
			.collect(Collectors.toCollection(LinkedHashSet::new));
		// The LinkedHashSet keeps the candidate order and drops any duplicate strings.
		return candidateSet;
	}
}
