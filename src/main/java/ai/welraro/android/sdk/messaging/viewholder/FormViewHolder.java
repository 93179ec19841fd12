/*
 * Renders a form inside the chat, loading it by the id parsed from the message. When the form
 * layout invokes the listener set through setOnSendListener, filled values become an outbound text
 * message and analytics events. bind hands FormLayout the business, the current search-result map
 * and this holder, starts the load, then registers the listener. The listener sends a message
 * built from the title and "key: value" lines, marks the original chat inactive, deletes it and
 * clears the search map. setSearchResult must run before bind, because bind passes along whatever
 * map reference is current.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.Form;
import ai.welraro.android.sdk.data.api.model.FormFields;
import ai.welraro.android.sdk.data.api.model.Task;
import ai.welraro.android.sdk.data.local.ChatStore;
import ai.welraro.android.sdk.data.local.FaqDao;
import ai.welraro.android.sdk.form.FormLayout;
import ai.welraro.android.sdk.form.FormLoadListener;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.messaging.MessagingPresenter;
import ai.welraro.android.sdk.messaging.SmartActionsHelper;

import android.support.v4.util.ArrayMap;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormViewHolder extends MessageViewHolder {

    @SuppressWarnings("unused")
    Form form;
    FormLayout formLayout;
    /**
     * The caller of setSearchResult owns this map. It is shared with the form layout and cleared
     * after a successful send.
     */
    ArrayMap<String, String> searchResult;
    MessagingPresenter.View presenter;

    public FormViewHolder(View itemView, MessagingPresenter.View presenter) {

        super(itemView);
        formLayout = (FormLayout) itemView.findViewById(R.id.form);
        this.presenter = presenter;
    }

    @Override
    public void bind(final Chat chat) {

        // When the message yields three parameters, the third is parsed as a numeric id and looked
        // up through FaqDao. A non-numeric third parameter throws NumberFormatException.
        final List<String> msgList = SmartActionsHelper.extractParams(chat.MESSAGE);
        String formId = SmartActionsHelper.getFormName(chat.MESSAGE);

        formLayout.setBusiness(chat.BUSINESS);
        formLayout.setSearchResult(searchResult);
        formLayout.getFormById(formId, true);
        formLayout.setParentViewHolder(this);

        // The listener captures this bind's chat and msgList, so it acts on the chat being bound
        // now.
        formLayout.setOnSendListener(new FormLoadListener() {
            @Override
            public void onFormLoaded(Form formResponse) {


                form = formResponse;
                Map<String, Object> taskNameProps = new HashMap<>();

                Task contestDetail = null;
                String contestId = "";

                taskNameProps.put("Channel_Name", chat.BUSINESS.getName());
                if (msgList.size() == 3) {
                    contestId = msgList.get(2);
                    contestDetail = FaqDao.getFaq(Integer.parseInt(contestId));
                    taskNameProps.put("Task_Name", contestDetail.getQuestion());
                } else {
                    taskNameProps.put("Task_Name", formResponse.getTitle());
                }


                String contents = "";

                // The body always starts with the title and CRLF. So with a non-blank title, the
                // blank check below passes even when no field is filled.
                contents = contents.concat(form.getTitle() + "\r\n");

                int field_filled_count = 0;
                int field_unfilled_count = 0;
                String field_unfilled = "";
                String field_type_unfilled = "";

                // Null field entries count as neither filled nor unfilled. Hints and types
                // accumulate with a trailing separator: unfilled hints "Name" and "City" give
                // "Name, City, ".
                for (int index = 0; index < form.getFields().size(); index++) {
                    if (form.getFields().get(index) != null && form.getFields().get(index).getValue() != null) {
                        field_filled_count++;

                    } else {
                        if(form.getFields().get(index) != null) {
                            field_unfilled = field_unfilled + form.getFields().get(index).getHint() + ", ";
                            field_type_unfilled = field_type_unfilled + form.getFields().get(index).getType() + ", ";
                            field_unfilled_count++;
                        }
                    }
                }

                Map<String, Object> props = new HashMap<>();

                // Analytics keys are 1-based: the field at index 0 becomes field_1 and value_1.
                // Unfilled fields still get a field_n entry, with an empty value_n.
                for (int index = 0; index < formResponse.getFields().size(); index++) {

                    FormFields queryField = formResponse.getFields().get(index);
                    if (queryField != null && queryField.getValue() != null) {

                        String key = queryField.getKey();
                        String value = queryField.getValue();

                        if (queryField.getType().equals("savedaddress")) {
                            // A saved-address value holds tab-separated parts. Only the first part
                            // goes into the message body, so "A\tB" becomes "A", while props keep
                            // the full value.
                            value = queryField.getValue().split("\t")[0];

                        }
                        // Reserved characters are stripped only for the message body. The
                        // analytics props receive the raw key and value.
                        key = StringUtils.removeReservedChars(key);
                        value = StringUtils.removeReservedChars(value);
                        contents = contents.concat(key + ": " + value + "\n");
                        props.put("field_" + (index + 1), queryField.getKey());
                        props.put("value_" + (index + 1), queryField.getValue());

                    } else {
                        props.put("field_" + (index + 1), queryField.getKey());
                        props.put("value_" + (index + 1), "");
                    }

                }

                AnalyticUtils.logFormFieldTypes(form, chat.BUSINESS.getName(), true);

                if (contestDetail != null) {
                    Chat outboundMessage = new Chat(contestDetail.getMessage(), chat.BUSINESS, 1);
                    outboundMessage.TASK_ID = Integer.valueOf(contestId);
                    outboundMessage.MESSAGE = outboundMessage.MESSAGE + "{task}";
                }


                if (!contents.trim().equals("")) {
                    // Only the final newline is dropped, so "Title\r\nk: v\n" becomes "Title\r\nk:
                    // v".
                    if (contents.endsWith("\n")) {
                        contents = contents.substring(0, contents.lastIndexOf("\n"));
                    }

                    Chat outboundMessage = new Chat(contents, chat.BUSINESS, 1);
                    outboundMessage.setForm(true);

                    // Order: send the new message first, then mark the original form chat
                    // inactive, then delete it from the conversation.
                    ChatService.sendMessage(outboundMessage);
                    ChatStore.markChatInactive(chat.id);
                    ChatService.onDelete(chat);

                    taskNameProps.put("Fields_Count", formResponse.getFields().size());
                    taskNameProps.put("Fields_Filled_Count", field_filled_count);
                    taskNameProps.put("Fields_Unfilled_Count", field_unfilled_count);
                    taskNameProps.put("Field_Types_Unfilled", field_type_unfilled);
                    taskNameProps.put("Fields_Unfilled", field_unfilled);

                    AnalyticsManager.sendEvent("Form_Submitted", taskNameProps);

                    props.put("Channel_Name", chat.BUSINESS.getName());
                    props.put("Task_Name", formResponse.getTitle());
                    AnalyticsManager.sendEvent("Form_Data_Entered", props);
                    // Clearing the shared map means the next form starts without the previous
                    // search selections.
                    searchResult.clear();
                }

                // This event fires whether or not a message was sent. It takes the business name
                // from the singleton's current messaging business, not from chat.BUSINESS.
                AnalyticsManager.fireDmpEvent("ua", "smt:ct^" + WelraroSingleton.INSTANCE
                        .getCurrentBusinessInMessaging().getName() + ":frm^" + formResponse.getTitle());
            }
        });
        formLayout.setMessagingView(presenter);
        // form is assigned only inside the listener. The tag is therefore whatever that listener
        // last stored, and null until it has run.
        formLayout.setTag(form);
    }

    public void setSearchResult(ArrayMap<String, String> searchResult) {

        this.searchResult = searchResult;
    }
}
