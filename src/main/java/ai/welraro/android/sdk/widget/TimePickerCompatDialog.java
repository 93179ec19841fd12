/*
 * A framework AlertDialog that wraps a TimePicker from a layout and reports the chosen hour and
 * minute through the standard TimePickerDialog listener when OK is pressed. The public constructor
 * sets up the picker and both buttons. onClick reads the picker back, using the API 23 hour and
 * minute accessors where available and the deprecated current-hour accessors otherwise.
 */
package ai.welraro.android.sdk.widget;

import ai.welraro.android.sdk.R;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

public final class TimePickerCompatDialog extends AlertDialog implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

    private TimePicker timePicker;
    private TimePickerDialog.OnTimeSetListener timeSetListener;

    private TimePickerCompatDialog(Context context, @StyleRes int theme) {
        super(context, theme);
    }

    @SuppressWarnings("deprecation")
    public TimePickerCompatDialog(Context context,
                                  TimePickerDialog.OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        this(context, 0);

        this.timeSetListener = listener;

        // getContext returns the dialog's themed context, so the layout and both button labels are
        // resolved with the dialog theme.
        Context themeContext = getContext();
        LayoutInflater inflater = LayoutInflater.from(themeContext);
        View view = inflater.inflate(R.layout.time_picker_dialog, null);
        setView(view);

        timePicker = (TimePicker) view.findViewById(R.id.timePicker);

        // initialize state
        timePicker.setIs24HourView(is24HourView);
        // setHour and setMinute exist only from API 23. Older levels use the deprecated setters,
        // which is why the constructor suppresses deprecation warnings.
        if  (Build.VERSION.SDK_INT >= 23) {
            timePicker.setHour(hourOfDay);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hourOfDay);
            timePicker.setCurrentMinute(minute);
        }
        // onTimeChanged has an empty body, so picker changes are read only when OK is pressed.
        timePicker.setOnTimeChangedListener(this);

        setButton(DialogInterface.BUTTON_POSITIVE, themeContext.getString(android.R.string.ok),
                this);
        setButton(DialogInterface.BUTTON_NEGATIVE, themeContext.getText(R.string.cancel), this);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                // With no listener set, pressing OK reports nothing.
                if (timeSetListener != null) {
                    int hour;
                    int minute;

                    if  (Build.VERSION.SDK_INT >= 23) {
                        hour = timePicker.getHour();
                        minute = timePicker.getMinute();
                    } else {
                        hour = timePicker.getCurrentHour();
                        minute = timePicker.getCurrentMinute();
                    }
                    timeSetListener.onTimeSet(timePicker, hour, minute);
                }
                break;

            default:
                // Any other button, which here can only be Cancel, dismisses the dialog explicitly
                // without notifying the listener.
                dismiss();
                break;
        }
    }
}
