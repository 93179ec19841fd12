package ai.welraro.android.sdk.util.filter;

import static org.junit.Assert.assertEquals;

import ai.welraro.android.sdk.util.filter.model.config.FilterConfig;
import ai.welraro.android.sdk.util.filter.model.words.StopWord;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Arrays;

import org.junit.Test;

public class AirportCodeFilterTest {

    @Test
    public void stripsConfiguredStopWordsAndEnabledKeywordsOnly() {
        // Of the StopWord values only L and W are enabled; AIRPORT and INTL are the extra
        // keywords, given in upper case.
        AirportCodeFilter filter = new AirportCodeFilter(new FilterConfig(
                EnumSet.of(StopWord.L, StopWord.W), new HashSet<>(Arrays.asList("AIRPORT", "INTL"))));

        // Stop words and the keywords L and W go as whole words; noise, spaces, commas and
        // hyphens go too.
        assertEquals("DEL", filter.normalize("del intl airport #2 L"));
        // LW is not enabled, so it stays; the lone W goes.
        assertEquals("BOMLW", filter.normalize("bom-1 lw, w"));
        // Words inside other words are kept.
        assertEquals("WALLAIRPORTS", filter.normalize("wall airports"));
    }

    @Test
    public void matchesStopWordsOnlyWhenConfiguredInUpperCase() {
        AirportCodeFilter filter = new AirportCodeFilter(new FilterConfig(
                EnumSet.noneOf(StopWord.class), Collections.singleton("intl")));

        // Keywords are matched as given, so the lower-case intl never matches the upper-cased
        // input and stays; with no stop word enabled, the lone L stays too.
        assertEquals("DELINTLL", filter.normalize("del intl l"));
    }
}
