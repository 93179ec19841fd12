/*
 * Builds analytics event maps for carousel taps and passes them to AnalyticsManager.sendEvent;
 * both events carry position, channel and destination, and the CTA event adds source, CTA position
 * and CTA name.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.data.api.hsl.Actionable;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

class CarouselAnalytics {

    /**
     * Position goes in as a String but ctaPosition as an Integer, so the two position fields
     * differ in type within one event.
     */
    static void sendCarouselCtaTapped(String source, int position, String channel,
                                      String ctaDestination, int ctaPosition, String ctaName) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("Source", source);
        eventData.put("Position", String.valueOf(position));
        eventData.put("Channel_Name", channel);
        eventData.put("CTA_Destination", toCtaDestination(ctaDestination));
        eventData.put("CTA_Position", ctaPosition);
        eventData.put("CTA_Name", ctaName);
        AnalyticsManager.sendEvent("Carousel_CTA_Tapped", eventData);
    }

    static void sendCarouselTapped(int position, String channel, String ctaDestination) {
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("Position", String.valueOf(position));
        eventData.put("Channel_Name", channel);
        eventData.put("CTA_Destination", toCtaDestination(ctaDestination));
        AnalyticsManager.sendEvent("Carousel_Tapped", eventData);
    }

    /**
     * Maps an Actionable.Uri constant name to its event label, e.g. "VIDEO_PLAYER" gives
     * "Video_Player"; any other name yields null, which is still put into the map.
     */
    private static String toCtaDestination(@NonNull String uri) {
        return uri.equals(Actionable.Uri.CAROUSEL_DETAIL.name()) ? "Carousel_Detail" :
                Actionable.Uri.SHOWTIME_DETAIL.name().equals(uri) ? "Showtime_Detail" :
                        uri.equals(Actionable.Uri.VIDEO_PLAYER.name()) ? "Video_Player" : null;
    }

}
