/*
 * Normalizes airport-code text. It uppercases the input, deletes noise characters, and deletes
 * configured stop words and the L, LW and W keywords as whole words. It then strips whitespace,
 * commas and hyphens. Both word patterns are compiled once in the constructor from a FilterConfig.
 */
package ai.welraro.android.sdk.util.filter;

import ai.welraro.android.sdk.util.filter.model.config.FilterConfig;
import ai.welraro.android.sdk.util.filter.model.words.StopWord;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AirportCodeFilter {

    /**
     * Only these three values from the configured keyword set are compiled; any others are
     * ignored.
     */
    private static final StopWord[] KEYWORDS =
            {StopWord.L, StopWord.LW, StopWord.W};

    private static final Pattern NOISE_PATTERN = Pattern.compile("[#\\?/\\*0-9]");

    private Pattern stopWordPattern;
    private Pattern wordPattern;


    public AirportCodeFilter(FilterConfig filterConfig) {
        this.wordPattern = compileKeywords(filterConfig.getKeywords());
        this.stopWordPattern = compileSet(filterConfig.getStopWords());
    }

    Pattern compileSet(Set<String> set) {
        return buildPattern(set);
    }

    public String normalize(String code) {
        // Uppercasing first lets the enum-name keywords match; code must be non-null. With LW
        // configured and no stop word matching, "lw jfk-2" becomes "LW JFK-", then " JFK-", then
        // "JFK".
        code = code.toUpperCase();

        Matcher noisePatternMatcher = NOISE_PATTERN.matcher(code);
        code = noisePatternMatcher.replaceAll("");

        Matcher m1 = stopWordPattern.matcher(code);
        code = m1.replaceAll("");

        Matcher m2 = wordPattern.matcher(code);
        code = m2.replaceAll("");

        // Separators are removed only after word removal, because \b needs them to find word
        // edges.
        code = code.replaceAll("\\s+", "");
        code = code.replaceAll(",", "");
        code = code.replaceAll("-", "");

        return code;
    }

    Pattern compileKeywords(Set<StopWord> keyWords) {
        Set<String> list = new HashSet<>();
        for (StopWord stopWord : KEYWORDS) {
            if (keyWords.contains(stopWord)) {
                list.add(stopWord.name());
            }
        }
        return buildPattern(list);
    }

    // Builds a whole-word alternation pattern: \b(a|b|...)\b
    Pattern buildPattern(Set<String> list) {
        StringBuilder pattern = new StringBuilder();
        pattern.append("\\b(");

        Iterator<String> iterator = list.iterator();
        // An empty set yields \b()\b, which matches only empty strings, so replacing it leaves
        // text unchanged.
        if (!iterator.hasNext()) {
            pattern.append(")\\b");
            return Pattern.compile(pattern.toString());
        }

        pattern.append(iterator.next());
        while (iterator.hasNext()) {
            pattern.append("|");
            pattern.append(iterator.next());
        }
        pattern.append(")\\b");
        return Pattern.compile(pattern.toString());
    }

}
