// Stand-in for the spinner date picker library's DatePickerDialog: a small working replacement
// written for this project, not the vendor's code.
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import java.util.Calendar;

/**
 * An alert dialog holding a DatePicker themed with the spinner theme, opened on the default date.
 * "TAMAM" calls back with the picked date (month 0-based); "İPTAL" only closes the dialog.
 */
public class DatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker datePicker;

    DatePickerDialog(Context context, int spinnerTheme, OnDateSetListener callback,
                     Calendar defaultDate, Calendar minDate, Calendar maxDate) {
        super(context);
        datePicker = new DatePicker(new ContextThemeWrapper(getContext(), spinnerTheme), minDate, maxDate);
        datePicker.updateDate(defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH),
                defaultDate.get(Calendar.DAY_OF_MONTH));
        setView(datePicker);
        setButton(BUTTON_POSITIVE, "TAMAM", (dialog, which) -> callback.onDateSet(datePicker,
                datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()));
        setButton(BUTTON_NEGATIVE, "İPTAL", (dialog, which) -> { });
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }
}
