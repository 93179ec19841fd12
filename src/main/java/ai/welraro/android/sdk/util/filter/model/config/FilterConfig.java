package ai.welraro.android.sdk.util.filter.model.config;

import ai.welraro.android.sdk.util.filter.model.words.StopWord;

import java.util.Set;

/**
 * What AirportCodeFilter strips: the enabled keywords and the plain stop words (given in upper case,
 * since codes are upper-cased before matching).
 */
public class FilterConfig {
    private final Set<StopWord> keywords;
    private final Set<String> stopWords;

    /**
     * Both sets are kept as passed, not copied, so later changes by the caller show here.
     */
    public FilterConfig(Set<StopWord> keywords, Set<String> stopWords) {
        this.keywords = keywords;
        this.stopWords = stopWords;
    }

    public Set<StopWord> getKeywords() {
        return keywords;
    }

    public Set<String> getStopWords() {
        return stopWords;
    }
}
