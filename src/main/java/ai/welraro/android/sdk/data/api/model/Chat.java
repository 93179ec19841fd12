/*
 * Models one chat message between the user and a business. It is built from a database cursor row,
 * a JSON payload or direct values, and is written back through ChatStore by store, delete and
 * updateID. Every constructor that sets MESSAGE also derives READABLE_TEXT through cleanActions.
 * The JSON constructor reads the key layout that toJSONString writes, so the two must change
 * together. fromTo separates server messages (0) from client ones and drives getAgentName,
 * fromUser and the sub type that getChatSubType computes once and caches.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.local.ChatStore;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.android.sdk.internal.IOUtils;
import ai.welraro.android.sdk.messaging.SmartActionsHelper;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class Chat extends ChatElement {
    @Expose @SerializedName("dt") public String date;
    @Expose public String from;
    @Expose public String type;
    @Expose public String to;
    @Expose public String data;
    @Expose public String id;

    /**
     * Only store sets this to true, when the update hit an existing row and the id is neither
     * "FRM" nor starts with "TSK".
     */
    public boolean previouslyExists = false;

    public Bundle pushExtras;
    public int TASK_ID = -1;
    public String MESSAGE;
    public String READABLE_TEXT;
    public Business BUSINESS;
    private boolean form = false;
    private boolean showTimestamp = true;
    private boolean isBanner = false;
    private int message_type = -1;
    private int chatSubType = -1;

    /**
     * Milliseconds since the epoch; constructors that do not parse a date use the current time.
     */
    private long TIMESTAMP;

    /*
      0 -> sent from server
      other -> sent from client
     */
    public int fromTo;
    public boolean READ;
    public int LOGGED;
    public String AGENT;
    /**
     * When not supplied, this is filled from ChatStore.getLastSortId for the chat's business.
     */
    private int SORT_ID;
    /**
     * Shared by all instances; setTimeStamp sets its time zone before each parse.
     */
    private static final SimpleDateFormat TIMESTAMP_FORMAT_XMPP = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private static final SimpleDateFormat TIMESTAMP_FORMAT_API = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private String jsonString;
    private boolean isInactive;

    public Chat(Cursor cursor) {
      super(0);
      setChat(cursor);
    }

    /**
     * The boolean's value is never read; passing it only selects the legacy column layout.
     */
    public Chat(Cursor cursor, boolean legacy) {
        super(0);
        setChatLegacy(cursor);
    }

    /**
     * Builds a local message with placeholder id "-1", marked read with LOGGED -1; business must
     * be non-null because its id is used to look up the sort id.
     */
    public Chat(String message, Business business, int fromto) {
        super(0);
        this.MESSAGE = message;
        // For example "Hi{typing}%20there" loses "{typing}", is trimmed and becomes "Hi there".
        this.READABLE_TEXT = cleanActions(this.MESSAGE).trim().replaceAll("%20", " ");
        BUSINESS = business;
        this.id = "-1";
        this.TIMESTAMP = System.currentTimeMillis();
        this.fromTo = fromto;
        this.READ = true;
        this.LOGGED = -1;
        AGENT = "";
        SORT_ID = ChatStore.getLastSortId(business.getId());
    }

    public Chat(String token, String message, Business business, int fromTo, int SORT_ID) {
        super(0);
        this.id = token;
        this.MESSAGE = message;
        this.READABLE_TEXT = cleanActions(this.MESSAGE).trim().replaceAll("%20", " ");
        this.BUSINESS = business;
        // MESSAGE and READABLE_TEXT are already set when this throws, but the caller never
        // receives the object.
        if (this.BUSINESS == null) {
            throw new NullPointerException("Chat object could not be created due to Null Business Object");
        } else {
            this.TIMESTAMP = System.currentTimeMillis();
            this.fromTo = fromTo;
            this.READ = true;
            this.LOGGED = -1;
            this.AGENT = "";
            this.SORT_ID = SORT_ID;
        }
    }

    /**
     * Leaves MESSAGE, READABLE_TEXT and BUSINESS unset and SORT_ID at 0.
     */
    public Chat(String from, String type, String to, String date, String id, String data, int fromtoValue){
        super(0);
        this.from = from;
        this.type = type;
        this.to = to;
        this.date = date;
        this.id = id;
        this.data = data;
        this.TIMESTAMP = System.currentTimeMillis();
        this.READ = true;
        this.LOGGED = -1;
        this.AGENT = "";
        this.fromTo = fromtoValue;
    }

    /**
     * Accepts either a wrapper whose "data" string holds the payload JSON, or a flat object that
     * carries "body" itself; if neither is found the object keeps its defaults.
     */
    public Chat(JSONObject chat) throws JSONException {
        super(0);
        JSONObject data = null;

        try {
             // A missing "data" key makes getString throw, which sends control to the flat "body"
             // check below.
             String dataJson = chat.getString("data");
            if (dataJson != null)
                data = new JSONObject(dataJson);
        } catch (JSONException e) {
            try {
                if (chat.getString("body") != null)
                    data = chat;
                else AnalyticUtils.logException(e);
            } catch (JSONException e1) {
                AnalyticUtils.logException(e1);
            }
        }

        if (data != null) {
            // "body" and "agent_name" are required in the payload; a missing one throws
            // JSONException out of the constructor.
            this.MESSAGE = data.getString("body");
            this.READABLE_TEXT = cleanActions(this.MESSAGE).trim().replaceAll("%20", " ");
            this.AGENT = data.getString("agent_name");
            try {
                // The date comes from the outer object: tried first as "yyyy-MM-dd HH:mm:ss", then
                // in the XMPP format, and falls back to the current time if both fail or the key
                // is missing.
                this.setTimeStamp(chat.getString("date"), TIMESTAMP_FORMAT_API);
            } catch (ParseException e) {
                try {
                    //Catch parse exception, trying in this format now
                    AnalyticUtils.logException(e, "Caught parse exception, trying with XMPP format");
                    this.setTimeStamp(chat.getString("date"), TIMESTAMP_FORMAT_XMPP);
                } catch (ParseException e1) {
                    AnalyticUtils.logException(e,"XMPP format didn't work either, setting current System time");
                    this.TIMESTAMP = System.currentTimeMillis();
                }
                e.printStackTrace();
            } catch (JSONException e) {
                this.TIMESTAMP = System.currentTimeMillis();
            }

            try {
                // A NullPointerException during the lookup is rethrown with a message naming the
                // via name.
                this.BUSINESS = DataHelper.getBusiness(data.getString("business_via_name"));
            } catch (NullPointerException e) {
                throw new NullPointerException(String.format(Locale.ENGLISH, "Business with via name %s not found, chat is null", chat.get("business_via_name")));
            }

            // Numeric ids are normalised to their decimal text, e.g. 42 becomes "42". A string id
            // that is not numeric is kept as given. Without one in the payload, the id written
            // beside it (toJSONString) is used.
            if(data.has("id")) {
                try {
                    this.id = "" + data.getLong("id");
                } catch (JSONException e){
                    this.id = data.getString("id");
                }
            }
            else this.id = chat.optString("id", "");

            // A missing "fromto" marks the message as sent from the server.
            if (chat.has("fromto")) this.fromTo = chat.getInt("fromto");
            else this.fromTo = 0;

            // Read is false unless the key exists and holds true.
            this.READ = chat.has("read") && chat.getBoolean("read");

            // Without "logged", server messages default to 3 and client messages to 1.
            if (chat.has("logged")) this.LOGGED = chat.getInt("logged");
            else if (fromTo == 0) this.LOGGED = 3;
            else this.LOGGED = 1;

            if (chat.has("sort_id")) SORT_ID = chat.getInt("sort_id");
            else SORT_ID = ChatStore.getLastSortId(BUSINESS.getId());
        }
    }

    public String getMessage() {
        return this.MESSAGE;
    }

    public void setMessage(String message) {
        this.MESSAGE = message;
        // Keeps READABLE_TEXT in step with the new text; the cached sub type is not recomputed.
        this.READABLE_TEXT = cleanActions(this.MESSAGE).trim().replaceAll("%20", " ");
    }

    public void setBusiness(Business BUSINESS) {
        this.BUSINESS = BUSINESS;
    }

    public long getTimeStamp() {
        return TIMESTAMP;
    }

    public void setTimeStamp(long timeStamp) {
        this.TIMESTAMP = timeStamp;
    }

    public int getLogged() {
        return LOGGED;
    }


    public Chat setLogged(int logged) {
        this.LOGGED = logged;
        return this; // Return chat object so that we can do chaining, for eg: Chat.setlogged(1).store()
    }

    public String getAgent() {
        return AGENT;
    }

    public void setAgent(String AGENT) {
        this.AGENT = AGENT;
    }

    public int getSortId() {
        return this.SORT_ID;
    }

    public void setSortId(int sortId) {
        this.SORT_ID = sortId;
    }

    /*
         0 -> sent from server
         other -> sent from client
        */
    public int getFromTo() {
        return fromTo;
    }

    public String getData(){
        return this.data;
    }

    public void setData(String data){
        this.data = data;
    }

    public String getFrom(){
        return this.from;
    }

    public void setFrom(String from){
        this.from = from;
    }

    public String getType(){
        return this.type;
    }

    public void setType(String type){
        this.type = type;
    }

    public String getTo(){
        return this.to;
    }

    public void setTo(String to){
        this.to = to;
    }

    public String getDate(){
        return this.date;
    }

    public void setDate(String date){
        this.date = date;
    }

    public String getId(){
        return this.id;
    }

    public void setId(String id){
        this.id = id;
    }

    public Business getBusiness() {
        return BUSINESS;
    }

    public void setBusiness(String viaName) {
        this.BUSINESS = DataHelper.getBusiness(viaName);
    }

    public boolean isRead() {
        return READ;
    }

    public void setRead(boolean READ) {
        this.READ = READ;
    }

    /**
     * Reads the current cursor row by fixed column position: 0 id, 1 read flag, 2 business id, 3
     * text, 4 timestamp, 5 agent, 7 logged, 8 fromTo, 9 sort id, 10 inactive flag (1 means
     * inactive).
     */
    private void setChat(Cursor cursor) throws NullPointerException {
        this.id = cursor.getString(0);
        this.MESSAGE = cursor.getString(3);
        this.BUSINESS = DataHelper.getBusiness(cursor.getInt(2));
        // Unlike the text constructors, "%20" is not replaced here.
        this.READABLE_TEXT = cleanActions(this.MESSAGE).trim();
        this.TIMESTAMP = cursor.getLong(4);
        this.fromTo = cursor.getInt(8);
        this.READ = (cursor.getInt(1) != 0);
        this.LOGGED = cursor.getInt(7);
        this.AGENT = cursor.getString(5);
        this.isInactive = cursor.getInt(10) == 1;
        try{
            this.SORT_ID = cursor.getInt(9);
        } catch (Exception e){
            e.printStackTrace();
            this.SORT_ID = ChatStore.getLastSortId(this.BUSINESS.getId());
        }
    }

    /**
     * Writes the message body at top level, beside the raw data string; with Android's JSONObject
     * a null value removes the key, so a null data field leaves no "data" and the JSON constructor
     * takes the flat "body" path.
     */
    public String toJSONString() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id",id);
        jsonObject.put("from",from);
        jsonObject.put("agent_name" , AGENT);
        jsonObject.put("date",date);
        jsonObject.put("body",MESSAGE);
        if (BUSINESS != null && BUSINESS.getViaName() != null)
            jsonObject.put("business_via_name", BUSINESS.getViaName());
        jsonObject.put("fromto",fromTo);
        jsonObject.put("read",READ);
        jsonObject.put("logged",LOGGED);
        jsonObject.put("sort_id",SORT_ID);
        jsonObject.put("data",data);

        return jsonObject.toString();
    }

    public void updateID(String newID) {
        // The in-memory id changes only when ChatStore reports at least one updated row, so object
        // and store stay in agreement.
        int result = ChatStore.updateChatId(this, newID);
        if(result > 0) this.id = newID;
    }

    @Override
    public String toString(){
        return String.format(Locale.ENGLISH,"ID:%s\nText:%s",this.id, this.MESSAGE);
    }

    /**
     * Uses the same positions as setChat for columns 0 to 8, but has no inactive flag, fixes
     * SORT_ID at 0 and throws when the business id is unknown.
     */
    private void setChatLegacy(Cursor cursor) throws NullPointerException{
        this.id = cursor.getString(0);
        this.MESSAGE = cursor.getString(3);
        this.READABLE_TEXT = cleanActions(this.MESSAGE).trim();
        int businessId = cursor.getInt(2);
        this.BUSINESS = DataHelper.getBusiness(businessId);
        if(this.BUSINESS == null) {
            throw new NullPointerException("Chat object could not be created due to Null Business Object, text is:" + this.MESSAGE + ", business ID is " + businessId);
        }
        this.TIMESTAMP = cursor.getLong(4);
        this.fromTo = cursor.getInt(8);
        this.READ = (cursor.getInt(1) != 0);
        this.LOGGED = cursor.getInt(7);
        this.AGENT = cursor.getString(5);
        this.SORT_ID = 0;
    }

    private Chat setTimeStamp(String timeStamp, SimpleDateFormat format) throws ParseException {
        // "ISO" is not a known zone ID, so TimeZone.getTimeZone returns GMT and dates without an
        // offset are read as GMT.
        format.setTimeZone(TimeZone.getTimeZone("ISO"));
        this.TIMESTAMP = format.parse(timeStamp).getTime();
        return this;
    }

    public String getAgentName() {
        // Agent names are only exposed for server-sent messages.
        return fromTo == 0 ? this.AGENT : null;
    }

    public boolean getForm() {
        return form;
    }

    public void setForm(boolean form) {
        this.form = form;
    }

    public boolean isBanner() {
        return isBanner;
    }

    public void setBanner(boolean b) {
        isBanner = b;
    }

    public void delete() {
        ChatStore.deleteChat(this.id);
    }

    public void store(){
        // Tries an update first; zero affected rows means the chat is new and is inserted instead.
        int rowsAffected = ChatStore.updateChat(this);
        if (rowsAffected == 0) {
            ChatStore.insertChat(this);
        } else {
            // id must be non-null here, or equals throws.
            previouslyExists = !id.equals("FRM") && !id.startsWith("TSK");
        }
        // Runs after either branch so the unread count reflects the write.
        ChatHelper.notifyUnreadCount();
    }

    public JSONObject toJSON() throws JSONException {
        // Round-trips through toJSONString, so both forms always carry the same keys.
        return new JSONObject(this.toJSONString());
    }

    public boolean fromUser() {
        return fromTo != 0;
    }

    public Chat markAsRead(boolean READ) {
        this.READ = READ;
        return this;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }

    public void setShowTimestamp(boolean showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    public String getJsonString() {
        return this.jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public int getMessageType() {
        return message_type;
    }

    public void setMessageType(int message_type) {
        this.message_type = message_type;
    }

    public boolean isInactive(){
        return isInactive;
    }

    public String cleanActions(String message) {
        // Removes each "{...}" group plus any extra closing braces after it, e.g. "Pay {payment}}
        // now" becomes "Pay  now"; null input gives "".
        Pattern regex = Pattern.compile("\\{([^}]*)\\}*");
        return message == null ? "" : regex.matcher(message).replaceAll("");
    }

    public int getChatSubType() {
        // -1 marks the value as not yet computed; once set, it is not recomputed.
        if (chatSubType == -1) chatSubType = decideSubType();
        return chatSubType;
    }

    // Maps the message content to a numeric chat sub type code
    private int decideSubType() {
        // Server messages are tested in order and the first match wins: action key (payment 18,
        // others 2), image or card 3, typing 6, form 7, feedback given 8, taskbox 9, emoticon 10,
        // genius 12, then HSL model types.
        if (fromTo == 0) {
            String action = SmartActionsHelper.getActionKey(MESSAGE);

            if (action != null) {
                if (action.equals(SmartActionsHelper.Actions.PAYMENT.key)) return 18;
                else return 2;
            } else if (SmartActionsHelper.isImageOrCard(MESSAGE)) {
                return 3;
            } else if (MESSAGE.contains("{typing}")) {
                return 6;
            } else if (SmartActionsHelper.getFormName(MESSAGE) != null) {
                return 7;
            } else if (SmartActionsHelper.getFirstParam(MESSAGE) != null && SmartActionsHelper.getFirstParam(MESSAGE).equalsIgnoreCase(SmartActionsHelper.Actions.FEEDBACKGIVEN.key)) {
                return 8;
            } else if(MESSAGE.contains("{taskbox}")) {
                return 9;
            } else if(SmartActionsHelper.isEmoticon(MESSAGE)){
                return 10;
            } else if (SmartActionsHelper.getFirstParam(MESSAGE) != null) {
                if (SmartActionsHelper.getFirstParam(MESSAGE).equalsIgnoreCase(SmartActionsHelper.Actions.GENIUS.key)) {
                    return 12;
                }
                // The parsed HSL model is cached in WelraroCache under the chat id; a model type
                // not listed in the switch falls through to 0.
                if(IOUtils.isJsonHslSupported(id, MESSAGE)) {
                    BaseSmartActionModel smartActionModel = WelraroCache.INSTANCE.storeHslModelForChatAndGetBack(id, MESSAGE);
                    switch (smartActionModel.getType()) {
                        case CAROUSEL:
                            return 14;
                        case BUTTON:
                            return 15;
                        case RECEIPT:
                            return 16;
                        case TAB_LIST:
                            return 17;
                        case SILENT:
                            return 22;
                        case TEXT:
                            return 19;
                    }
                }
            }
        } else {
            // Client messages are image or card 4, emoticon 11, otherwise plain text 1.
            if (SmartActionsHelper.isImageOrCard(MESSAGE)) {
                return 4;
            } else if (SmartActionsHelper.isEmoticon(MESSAGE)) {
                return 11;
            } else {
                return 1;
            }
        }

        // Server messages matching none of the checks end here.
        return 0;
    }

    public boolean isEmptyHslTextType() {
        // Sub type 19 is the HSL TEXT model; it is fetched again from the cache to check whether
        // its text is empty.
        if (getChatSubType() == 19) {
            BaseSmartActionModel smartActionModel = WelraroCache.INSTANCE.storeHslModelForChatAndGetBack(id, MESSAGE);
            if (TextUtils.isEmpty(smartActionModel.getText())) {
                return true;
            }
        }
        return false;
    }
}
