/*
 * Draws a chat form as the rows of a vertical LinearLayout and keeps every value in a
 * FormPresenterImpl. getFormById loads the form from FormCache, and the new presenter's renderForm
 * draws it through the FormView methods here. Rows that need another screen (search, contact,
 * saved address) ask the MessagingPresenter.View, and the choice comes back through fillField.
 * Choice, date, time and multi-select dialogs are opened here and write through the presenter.
 * Tapping send hands the presenter's form to the FormLoadListener.
 */
package ai.welraro.android.sdk.form;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.QueryResults;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Form;
import ai.welraro.android.sdk.data.api.model.FormFields;
import ai.welraro.android.sdk.data.local.FormCache;
import ai.welraro.android.sdk.messaging.MessagingPresenter;
import ai.welraro.android.sdk.messaging.viewholder.FormViewHolder;
import ai.welraro.android.sdk.sync.AsyncListener;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The chat form: title, subtitle, one row per field and the send button, drawn by
 * FormPresenterImpl. Rows hold their child position (field index + 2), the position the presenter
 * works with.
 */
public class FormLayout extends LinearLayout implements FormContract.FormView {

    /**
     * Request code the chat screen uses for form search results.
     */
    private static final int SEARCH_REQUEST_CODE = 115;

    /**
     * Monday-first day labels, used both as the names shown and as the values of the day picker.
     */
    private static final String[] WEEK_DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    /**
     * Group names are paired by index with DAY_GROUP_VALUES, and each value lists its days in
     * WEEK_DAYS order and spelling.
     */
    private static final String[] DAY_GROUP_KEYS = {"Everyday", "Weekdays", "Weekends"};
    private static final String[] DAY_GROUP_VALUES = {
            "Mon, Tue, Wed, Thu, Fri, Sat, Sun",
            "Mon, Tue, Wed, Thu, Fri",
            "Sat, Sun"};

    /**
     * Null until the first load returns; send and fillField check for it, while the row listeners
     * exist only once it has drawn the rows.
     */
    private FormPresenterImpl presenter;
    private Business business;
    private ArrayMap<String, String> searchResult;
    private FormViewHolder parentViewHolder;
    private FormLoadListener onSendListener;
    private MessagingPresenter.View messagingView;
    /**
     * Also passed to the messaging view with each search, contact or address request, so the
     * answer can be routed back to this form.
     */
    private String formId;

    private TextView titleView;
    private TextView subtitleView;
    private View sendButton;

    public FormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setBusiness(Business business) {
        this.business = business;
    }

    /**
     * Values picked through search, keyed by field key; search rows start from them.
     */
    public void setSearchResult(ArrayMap<String, String> searchResult) {
        this.searchResult = searchResult;
    }

    public void setParentViewHolder(FormViewHolder parentViewHolder) {
        this.parentViewHolder = parentViewHolder;
    }

    /**
     * Told the filled form when the user sends it.
     */
    public void setOnSendListener(FormLoadListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    public void setMessagingView(MessagingPresenter.View messagingView) {
        this.messagingView = messagingView;
    }

    public String getFormId() {
        return formId;
    }

    /**
     * Loads the form and draws it. A row recycled for another form before the load returns
     * ignores the late result.
     */
    public void getFormById(final String formId, boolean active) {
        this.formId = formId;
        FormCache.getInstance().loadForm(formId, active, new AsyncListener<Form>() {
            @Override
            public void onResponse(@Nullable Form form) {
                // The captured id is compared with the field, so if a load for form A returns
                // after getFormById(B), the result for A is dropped.
                if (form == null || !formId.equals(FormLayout.this.formId)) {
                    return;
                }
                // Each load gets a new presenter, so values from an earlier form are not carried
                // over.
                presenter = new FormPresenterImpl(form);
                presenter.attachView(FormLayout.this);
                presenter.renderForm();
            }
        });
    }

    /**
     * Puts a value chosen elsewhere (search, contact or address picker) into the row at this
     * child position.
     */
    public void fillField(int position, String value) {
        // Children 0 and 1 are the title and subtitle and the last child is the send button, so
        // fields sit at positions 2 to childCount - 2; with 3 fields (6 children) that is 2 to 4.
        if (presenter == null || position < 2 || position >= getChildCount() - 1) {
            return;
        }
        // The row then shows the value read back from the presenter, not the raw value passed in.
        presenter.setFieldValue(position, value);
        View row = getChildAt(position);
        if (row instanceof TextView) {
            ((TextView) row).setText(presenter.getFieldValue(position));
        }
    }

    @Override
    public void inflateView(@LayoutRes int formLayout) {
        // Drops any earlier form first; attaching to the root makes the layout's views direct
        // children, which the row positions count from.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(formLayout, this, true);
        // Looked up again on each call because removeAllViews dropped the old views.
        titleView = (TextView) findViewById(R.id.form_title);
        subtitleView = (TextView) findViewById(R.id.form_subtitle);
        sendButton = findViewById(R.id.form_send);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * Keeps the title, the subtitle and the send button, which is always the last child.
     */
    @Override
    public void clearPreviousFields() {
        // Removing at index 2 shifts the next field down each time; with 4 fields (7 children) it
        // runs 4 times.
        while (getChildCount() > 3) {
            removeViewAt(2);
        }
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    @Override
    public void setSubtitleVisibility(boolean isVisible) {
        // An empty subtitle stays hidden even when asked to show, so setSubtitle must come before
        // this call.
        subtitleView.setVisibility(isVisible && subtitleView.getText().length() > 0 ? VISIBLE : GONE);
    }

    @Override
    public void setSendActive(boolean hasValues) {
        // Disabled and half transparent while the form has no values.
        sendButton.setEnabled(hasValues);
        sendButton.setAlpha(hasValues ? 1f : 0.5f);
    }

    @Override
    public void addTextField(final int position, FormFields fields) {
        EditText editText = new EditText(getContext());
        styleRow(editText, fields);
        // -1 means no input type was given, so the EditText keeps its default.
        if (fields.getInputType() != -1) {
            editText.setInputType(fields.getInputType());
        }
        editText.setText(fields.getValue());
        // Every keystroke writes the whole text to the presenter at this position, so the value is
        // current whenever send is tapped.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.setFieldValue(position, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addView(editText, position);
    }

    @Override
    public void addSavedAddress(final int position, FormFields fields) {
        TextView row = addClickableRow(position, fields);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a messaging view the tap does nothing; the chosen address returns
                // through fillField with this position.
                if (messagingView != null) {
                    messagingView.selectAddressForForm(formId, position);
                }
            }
        });
    }

    @Override
    public void addSearchField(final int position, final FormFields fields, final boolean enterText) {
        // A search result fills only a field that has no value yet, and only when the result holds
        // this field's key.
        if (fields.getValue() == null && searchResult != null && searchResult.get(fields.getKey()) != null) {
            presenter.setFieldValue(position, searchResult.get(fields.getKey()));
        }
        TextView row = addClickableRow(position, fields);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messagingView == null) {
                    return;
                }
                String source = fields.getSearchSource();
                // Cached results of the same source are handed over for the search to open with; a
                // field without a source passes none.
                ArrayList<QueryResults> results = source == null ? null : FormResultCache.getCache().get(source);
                // The form id, the position and the current value go along, so the chosen result
                // can be put back with fillField.
                messagingView.launchSearchForResult(source, fields.getKey(), SEARCH_REQUEST_CODE, results,
                        position, formId, presenter.getFieldValue(position), fields.getSearchPlaceholder(), enterText);
            }
        });
    }

    @Override
    public void addPickerField(final int position, final FormFields fields) {
        final TextView row = addClickableRow(position, fields);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] options = fields.getOptions();
                // A picker with no options does not open.
                if (options == null) {
                    return;
                }
                new AlertDialog.Builder(getContext())
                        .setTitle(fields.getHint())
                        .setItems(options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped option, so the option's text
                                // becomes the value.
                                presenter.setFieldValue(position, options[which]);
                                row.setText(presenter.getFieldValue(position));
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void addDateField(int position, FormFields fields) {
        // -1 means there is no start date, so no lower limit is set.
        addEndDateField(position, fields, -1);
    }

    /**
     * An end date cannot be picked before the start date at startDateColumnIndex, once that is set.
     */
    @Override
    public void addEndDateField(final int position, final FormFields fields, final int startDateColumnIndex) {
        final TextView row = addClickableRow(position, fields);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the field's own date; DatePicker months count from 0, like
                // Calendar's, so the month passes through unchanged.
                Calendar date = fields.getDate();
                DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The presenter stores the date and returns the text to show.
                        row.setText(presenter.setDateValue(position, year, month, dayOfMonth));
                    }
                }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                if (startDateColumnIndex != -1 && presenter.getFieldValue(startDateColumnIndex) != null) {
                    // A field's index is its child position minus 2, so a start date at position 3
                    // is field 1 of the form.
                    FormFields startDate = presenter.getForm().getFields().get(startDateColumnIndex - 2);
                    // Days before the start date are disabled in the picker.
                    dialog.getDatePicker().setMinDate(startDate.getDate().getTimeInMillis());
                }
                dialog.show();
            }
        });
    }

    @Override
    public void addTimeField(final int position, final FormFields fields) {
        final TextView row = addClickableRow(position, fields);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the field's hour and minute in 12-hour mode (is24HourView is false);
                // the presenter stores the time and returns the text to show.
                new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        row.setText(presenter.setTimeValue(position, hourOfDay, minute));
                    }
                }, fields.getHour(), fields.getMinutes(), false).show();
            }
        });
    }

    @Override
    public void addContactPicker(final int position, FormFields fields) {
        TextView row = addClickableRow(position, fields);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messagingView != null) {
                    // The picked contact comes back through fillField, matched by this form id and
                    // position.
                    messagingView.launchContactPicker(formId, position);
                }
            }
        });
    }

    @Override
    public void addMultiSelectDayPickerField(final int position, FormFields fields) {
        TextView row = addClickableRow(position, fields);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // New data is built on each tap, with the group keys and values in matching order,
                // and today's label is given the "(Today)" suffix before the presenter gets it.
                DayPickerData data = new DayPickerData(WEEK_DAYS, WEEK_DAYS, DAY_GROUP_KEYS, DAY_GROUP_VALUES);
                data.appendToToday("(Today)");
                presenter.showDayPicker(position, data);
            }
        });
    }

    @Override
    public void showMultiSelectDayPickerDialog(final int position, FormFields fields, final boolean[] checked, final DayPickerData data) {
        // The checked array needs one entry per label of data.getWeekDays(), in the same order.
        new AlertDialog.Builder(getContext())
                .setTitle(fields.getHint())
                .setMultiChoiceItems(data.getWeekDays(), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The checked flags change in place as the user taps; only OK writes them
                        // to the field and shows the text the presenter returns.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((TextView) getChildAt(position)).setText(presenter.setDayValue(position, checked, data));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void addMultiSelectPickerField(final int position, FormFields fields) {
        TextView row = addClickableRow(position, fields);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is asked to open the options dialog for this position.
                presenter.showMultiSelectPicker(position);
            }
        });
    }

    @Override
    public void showMultiSelectPickerDialog(final int position, FormFields fields, final boolean[] checked, FormFields formSelect) {
        new AlertDialog.Builder(getContext())
                .setTitle(fields.getHint())
                .setMultiChoiceItems(formSelect.getOptions(), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Flags change in place on each tap; only OK stores them through the
                        // presenter.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((TextView) getChildAt(position)).setText(presenter.setMultiSelectValue(position, checked));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void send() {
        // Tapping send before the form has loaded does nothing.
        if (presenter == null) {
            return;
        }
        if (business != null) {
            // Saved addresses are sent only when a business is set; the listener is called either
            // way.
            presenter.sendSavedAddresses(business);
        }
        if (onSendListener != null) {
            // The listener gets the presenter's form, which holds every value written so far.
            onSendListener.onFormLoaded(presenter.getForm());
        }
    }

    /**
     * A row the user taps to choose a value; it shows the value, or the hint while there is none.
     */
    private TextView addClickableRow(int position, FormFields fields) {
        TextView row = new TextView(getContext());
        styleRow(row, fields);
        row.setText(fields.getValue());
        // Clickable so the row reacts to taps once a listener is set, though it cannot be edited.
        row.setClickable(true);
        // Inserted at its child position, between the subtitle and the send button; child position
        // matches field index + 2 when rows are added in field order.
        addView(row, position);
        return row;
    }

    private void styleRow(TextView row, FormFields fields) {
        // Every row gets the same padding, 14sp text and full width, and shows the field hint
        // while it has no value.
        int padding = getResources().getDimensionPixelSize(R.dimen.dp8);
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.setHint(fields.getHint());
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
