/*
 * Parses chat message text in which actions are written as brace groups such as {call}{12345}: the
 * first group names an action and later groups are its parameters. extractParams is the shared
 * tokenizer, returning every trimmed brace group in order. Most other methods check the first
 * token against an Actions constant with match and then read later tokens by position. The Actions
 * enum is the table of known keys, each with a minimum parameter count, a type code, an optional
 * drawable name and a label string resource. replaceLinkAction and removePaymentPlaceholders
 * rewrite the message held in a Chat.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.internal.AndroidUtils;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class to parse and extract action names and parameters
 */
public class SmartActionsHelper
{

    /**
     * Returns the canonical key of a type 0 action named by the first brace group, but only when
     * the message has more than minParams groups in total, counting the name. For "{CALL}{12345}"
     * the name matches CALL case-insensitively and 2 groups exceed minParams 1, so "call" is
     * returned; "{call}" alone gives null, as does a type 2 action such as chatform.
     */
    public static String getActionKey(String message)
    {
        String regex = "\\{([^}]*)\\}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(message);
        if (matcher.find())
        {
            String action = matcher.group(1).trim();
            Actions[] actions = Actions.values();
            for (int i = 0; i < actions.length; i++)
            {
                if (action.equalsIgnoreCase(actions[i].key) && actions[i].type == 0 &&
                        extractParams(message).size() > actions[i].minParams)
                {
                    return actions[i].key;
                }
            }
        }
        return null;
    }

    /**
     * True only for exactly two groups whose first is exactly "emoticon"; this comparison is
     * case-sensitive, unlike match, so "{Emoticon}{x}" gives false.
     */
    public static boolean isEmoticon(String message)
    {
        List<String> params = extractParams(message);
        return (params != null && params.size() == 2 && params.get(0).equals("emoticon"));
    }

    @Nullable
    public static String getActionLabel(String action, String param)
    {
        String label;
        if (Actions.SHARE.match(action))
        {
            label = "Share " + AndroidUtils.getAppName();
        }
        else if (Actions.CALL.match(action))
        {
            // param is the full action text, so token 1 is the number: "{call}{12345}" gives the
            // call string followed by " 12345".
            List<String> params = SmartActionsHelper.extractParams(param);
            label = WelraroLib.getAppContext().getString(R.string.smart_action_call) + " " + params.get(1);
        }
        else if (Actions.PAYMENT.match(action))
        {
            List<String> params = SmartActionsHelper.extractParams(param);
            // Token 1 picks the wording: "{payment}{recharge}" yields the recharge text, and any
            // other second token yields the pay text.
            if (params.get(1).equals("recharge"))
            {
                label = "Tap to Recharge ";
            }
            else
            {
                label = "Tap to Pay ";
            }
        }
        else
        {
            Actions[] actions = Actions.values();
            label = null;
            for (int i = 0; i < actions.length; i++)
            {
                // -1 marks constants built without a label resource, so they are skipped and the
                // label stays null.
                if (action.equalsIgnoreCase(actions[i].key) && actions[i].label != -1)
                {
                    label = WelraroLib.getAppContext().getString(actions[i].label);
                    break;
                }
            }
        }
        return label;
    }

    /**
     * Rewrites the generic link placeholder to a more specific action key chosen from the URL in
     * the second group, editing and returning the same Chat. Host substrings are checked in order
     * and the first hit wins, so the login and API hosts are tested before the trip-tracking ones.
     * An unknown host leaves the message unchanged, and a message with fewer than two groups makes
     * the method return null.
     */
    public static Chat replaceLinkAction(Chat chat)
    {
        List<String> params = extractParams(chat.MESSAGE);
        if (params.size() > 1)
        {
            String linkParam = extractParams(chat.MESSAGE).get(1);
            if (linkParam.contains("google.com/maps/") || linkParam.contains("maps.google.com") || linkParam.contains("google.co.in/maps/") || linkParam.contains("maps.google.co.in"))
            {
                chat.MESSAGE = replaceLinkPlaceholder(chat.MESSAGE, Actions.MAPS.key);
            }
            else if (linkParam.contains("youtube.com"))
            {
                chat.MESSAGE = replaceLinkPlaceholder(chat.MESSAGE, Actions.YOUTUBE.key);
            } else if (linkParam.contains("coupondunia.in")) {
                chat.MESSAGE = replaceLinkPlaceholder(chat.MESSAGE, Actions.COUPONDUNIA.key);
            } else if (linkParam.contains("bookmyshow.com")) {
                chat.MESSAGE = replaceLinkPlaceholder(chat.MESSAGE, Actions.BMS.key);
            } else if (linkParam.contains("cleartrip.com")) {
                chat.MESSAGE = replaceLinkPlaceholder(chat.MESSAGE, Actions.CLEARTRIP.key);
            } else if (linkParam.contains("login.uber.com")) {
                chat.MESSAGE = replaceLinkPlaceholder(chat.MESSAGE, Actions.LOGIN_UBER.key);
            } else if (linkParam.contains("api.uber.com")) {
                chat.MESSAGE = replaceLinkPlaceholder(chat.MESSAGE, Actions.SURGE_UBER.key);
            } else if (linkParam.contains("olacabs.com/oauth2/")) {
                chat.MESSAGE = replaceLinkPlaceholder(chat.MESSAGE, Actions.LOGIN_OLA.key);
            } else if (linkParam.contains("trip-dc2.uber.com") || linkParam.contains("trip.uber.com") || linkParam.contains("olacabs.com/track")) {
                chat.MESSAGE = replaceLinkPlaceholder(chat.MESSAGE, Actions.MAP_CAB.key);
            }
        }
        else
        {
            chat = null;
        }
        return chat;
    }

    private static String replaceLinkPlaceholder(String message, String key)
    {
        // Replaces every occurrence of the exact, case-sensitive text "{link}"; the braces in the
        // replacement are escaped so they are written literally, and "{link}{url}" becomes
        // "{maps}{url}".
        return message.replaceAll("\\{" + Actions.LINK.key + "\\}", "\\{" + key + "\\}");
    }

    public static String getMessage(Chat chat)
    {
        return chat.MESSAGE;
    }

    /**
     * Collects the trimmed contents of every brace group in order, so "{ call }{12345}" gives
     * ["call", "12345"]; a null or brace-free message gives an empty list, never null. A group
     * cannot contain "}", and text outside braces is ignored.
     */
    public static List<String> extractParams(String message)
    {
        List<String> params = new ArrayList<>();
        String regex = "\\{([^}]*)\\}";
        Pattern pattern = Pattern.compile(regex);
        if (message != null)
        {
            Matcher matcher = pattern.matcher(message);
            while (matcher.find())
            {
                params.add(matcher.group(1).trim());
            }
        }

        return params;
    }

    public static Chat removePaymentPlaceholders(Chat chat, List<String> placeholders)
    {
        if (chat.MESSAGE != null)
        {
            String message = chat.MESSAGE;
            // The split pieces are the text outside the span matched by the greedy pattern, which
            // runs from "{payment}{" to the last "}". Removing each piece leaves only that span:
            // "Pay {payment}{x} now" splits into "Pay " and " now" and leaves "{payment}{x}". With
            // no match the whole message is one piece and is removed.
            String paymentRegex = "\\{payment\\}\\{.*\\}";
            for (String match : message.split(paymentRegex))
            {
                message = message.replace(match, "");
            }

            // Next the exact two-group text built from the first two placeholders is removed, so
            // placeholders needs at least two entries; the result goes to setJsonString rather
            // than back into MESSAGE directly.
            String url1 = "{" + placeholders.get(0) + "}{" + placeholders.get(1) + "}";
            message = message.replace(url1, "");
            chat.setJsonString(message);
        }
        return chat;
    }

    /**
     * Same pattern as extractParams but stops at the first group, returning null when the message
     * has none.
     */
    public static String getFirstParam(String message)
    {
        String regex = "\\{([^}]*)\\}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(message);
        if (matcher.find())
        {
            return matcher.group(1).trim();
        }

        return null;
    }

    /**
     * Returns the second token only when the first matches chatform, so "{chatform}{signup}" gives
     * "signup"; getFormExtra reads the third token the same way.
     */
    public static String getFormName(String message)
    {
        String formName = null;
        List<String> params = extractParams(message);
        if (params != null && params.size() > 1 && Actions.FORM.match(params.get(0)))
        {
            formName = params.get(1);
        }

        return formName;
    }

    public static String getFormExtra(String message)
    {
        String extra = null;
        List<String> params = extractParams(message);
        if (params != null && params.size() > 2 && Actions.FORM.match(params.get(0)))
        {
            extra = params.get(2);
        }

        return extra;
    }

    /**
     * Needs only the action name, since a taskbox is recognised without parameters.
     */
    public static boolean isTaskbox(String message)
    {
        List<String> params = extractParams(message);
        return (params != null && params.size() >= 1 && Actions.TASKBOX.match(params.get(0)));
    }

    /**
     * Needs at least one token after the name before checking for image or card.
     */
    public static boolean isImageOrCard(String message)
    {
        boolean isImageOrCard = false;
        List<String> params = extractParams(message);
        if (params.size() > 1)
        {
            String type = params.get(0);
            isImageOrCard = (type != null && (Actions.IMAGE.match(type) || Actions.CARD.match(type)));
        }
        return isImageOrCard;
    }

    /**
     * Gives "12345" for "{call}{12345}", or null when the call action or its number is absent.
     */
    public static String getCallNumber(String param)
    {
        List<String> params = extractParams(param);
        return params != null && params.size() > 1 && Actions.CALL.match(params.get(0)) ? params.get(1) : null;
    }

    /**
     * Maps "{text}{12345}{hello}" to a Bundle with "12345" under the phone number key and "hello"
     * under the message key; fewer than three tokens or another action gives null.
     */
    public static Bundle buildTextBundle(String param)
    {
        List<String> params = extractParams(param);
        if (params != null && params.size() > 2 && Actions.TEXT.match(params.get(0)))
        {
            String message = params.get(2);
            String number = params.get(1);
            Bundle bundle = new Bundle();
            bundle.putString("intent_extra_key_phone_number", number);
            bundle.putString("intent_extra_key_message", message);
            return bundle;
        }
        return null;
    }

    public static String stripActions(String action)
    {
        // The trailing * makes the closing brace optional and repeatable, so "Hi {call}{1}"
        // becomes "Hi " and an unclosed "{abc" at the end is removed too; null becomes the empty
        // string.
        String regex = "\\{([^}]*)\\}*";
        Pattern pattern = Pattern.compile(regex);
        return action == null ? "" : pattern.matcher(action).replaceAll("");
    }

    public static boolean isPayment(String message)
    {
        // Exact, case-sensitive comparison of the first token with "payment", unlike the
        // match-based checks.
        String type = getFirstParam(message);
        return type != null && type.equals(Actions.PAYMENT.key);
    }

    /**
     * getActionKey can return only constants whose type is 0; those with type 2 never come from
     * it. Keys are compared case-insensitively through match, so the mixed-case installed key
     * still matches lowercase text.
     */
    @Keep
    public enum Actions
    {
        /**
         * minParams must correspond to minimum number of parameters needed for rendering
         * For e.g., for a valid email link, 3 fields, {email}{name@example.com}{email title} are needed.
         * minParams counts the fields after the action name, so it is set as 2 for email.
         * <p>
         * A smart action is considered to be invalid if applicable number of params is lesser than minParams
         */

        SETTINGS("settings", 0, 0, "settings", R.string.smart_action_settings),
        SHARE("share", 0, 0, "share", -1),
        RATE("rate", 0, 0, "google_play", R.string.smart_action_rate),
        UPDATE("update", 0, 0, "google_play", R.string.smart_action_update),
        CALL("call", 1, 0, "call", R.string.smart_action_call),
        TEXT("text", 2, 0, "message", R.string.smart_action_text),
        INSTALL("install", 1, 0, "google_play", R.string.smart_action_download),
        FEEDBACK("feedback", 0, 0, "feedback", R.string.smart_action_feedback),
        EMAIL("email", 2, 0, "email", R.string.smart_action_email),
        LINK("link", 1, 0, "web", R.string.smart_action_link),
        INSTALLED_AUTO_MESSAGE("installed_auto_MESSAGE", 0, 0, "why", R.string.smart_action_install_auto_message),

        NOALERT("noalert", 0, 2),
        FORM("chatform", 1, 2),
        TASKBOX("taskbox", 0, 2),

        MAPS("maps", 1, 0, "map", R.string.smart_action_maps),
        LOCATION("location", 0, 0, "map", R.string.smart_action_locations),
        YOUTUBE("youtube", 1, 0, "youtube", R.string.smart_action_youtube),
        COUPONDUNIA("coupondunia", 1, 0, "coupon_duniya", R.string.smart_action_coupondunia),
        BMS("bookmyshow", 1, 0, "bms", R.string.smart_action_bms),
        CLEARTRIP("cleartrip", 1, 0, "clear_trip", R.string.smart_action_cleartrip),

        FEEDBACKGIVEN("feedbackgiven", 2, 2),
        CARD("card", 1, 2),
        IMAGE("image", 1, 2),
        PAYMENT("payment", 1, 0, "rupee", R.string.smart_action_payment),
        RECHARGE("recharge", 1, 0, "rupee", R.string.smart_action_recharge),
        EMOTICON("emoticon", 2, 0, "thumb", R.string.smart_action_thumb_text),
        GENIUS("genius", 0, 2, null, R.string.smart_action_genius),
        SAVED_ADDRESSES("savedaddress", 0, 0, "map", R.string.smart_action_share_address),

        LOGIN_UBER("login_uber", 1, 0, "cab", R.string.smart_action_auth_uber),
        SURGE_UBER("surge_uber", 1, 0, "cab", R.string.smart_action_confirm_surge),
        MAP_CAB("map_uber", 1, 0, "cab", R.string.smart_action_track_cab),
        LOGIN_OLA("login_ola", 1, 0, "cab", R.string.smart_action_auth_ola);

        /**
         * key is the text inside the first brace group; drawable is a name string or null, and
         * label is a string resource id or -1 when none was given.
         */
        public final String key;
        final int minParams;
        final int type;
        final int label;
        public final String drawable;

        /**
         * Gives a constant no drawable and a label of -1, so getActionLabel finds no text for it.
         */
        Actions(String key, int minParams, int type)
        {
            this(key, minParams, type, null, -1);
        }

        Actions(String key, int minParams, int type, String drawable, @StringRes int label)
        {
            this.key = key;
            this.minParams = minParams;
            this.type = type;
            this.drawable = drawable;
            this.label = label;
        }

        /**
         * Case-insensitive comparison against the key; a null argument gives false.
         */
        public boolean match(String key)
        {
            return this.key.equalsIgnoreCase(key);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @Keep
    public @interface SmartActionType
    {
    }
}
