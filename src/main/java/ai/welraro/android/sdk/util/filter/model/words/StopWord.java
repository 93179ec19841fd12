package ai.welraro.android.sdk.util.filter.model.words;

/**
 * The keywords AirportCodeFilter may strip as whole words; their names are the words matched.
 */
public enum StopWord {
    /**
     * Renaming a constant changes the word that gets stripped.
     */
    L, LW, W
}
