// Stand-in for the SDK's UnnamedRoadTranslation enum (the SDK is not available): only what the app calls.
package io.moj.java.sdk.model.enums;

import java.util.Locale;

/**
 * Geocoders name roads without a name "Unnamed Road" whatever the device language; each
 * constant gives that text in one language.
 */
public enum UnnamedRoadTranslation {
    ENGLISH("en", "Unnamed Road"),
    FRENCH("fr", "Route sans nom"),
    SPANISH("es", "Carretera sin nombre"),
    GERMAN("de", "Unbenannte Straße"),
    ITALIAN("it", "Strada senza nome"),
    PORTUGUESE("pt", "Estrada sem nome");

    private static final String UNNAMED_ROAD = ENGLISH.translation;

    private final String language;
    private final String translation;

    UnnamedRoadTranslation(String language, String translation) {
        this.language = language;
        this.translation = translation;
    }

    public String getLanguage() {
        return language;
    }

    public String getTranslation() {
        return translation;
    }

    /**
     * Replaces every "Unnamed Road" in {@code address} with the text of the default locale's
     * language; the address is returned unchanged when that language has no translation.
     * A null address gives null.
     */
    public static String replaceAnyUnnamedRoadWithLocalizedString(String address) {
        if (address == null || !address.contains(UNNAMED_ROAD)) {
            return address;
        }
        String language = Locale.getDefault().getLanguage();
        for (UnnamedRoadTranslation t : values()) {
            if (t.language.equals(language)) {
                return address.replace(UNNAMED_ROAD, t.translation);
            }
        }
        return address;
    }
}
