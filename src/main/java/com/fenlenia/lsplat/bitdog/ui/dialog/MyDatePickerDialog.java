/*
 * Extends DatePickerDialog so that today is the latest day the picker offers: the constructor caps
 * the picker at the last millisecond of the current day in the device's time zone, and a touch
 * outside cancels the dialog.
 */
package com.fenlenia.lsplat.bitdog.ui.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * Date picker for choosing a day of recordings, backups or captures: it opens on the given day
 * (month zero-based, as Calendar has it) and offers no day after today, since nothing has been
 * recorded then. The chosen day goes to the listener as DatePickerDialog reports it.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
        // The cap is fixed when the dialog is built, so a dialog left open past midnight still
        // stops at its first day.
        Calendar endOfToday = Calendar.getInstance();
        endOfToday.set(Calendar.HOUR_OF_DAY, 23);
        endOfToday.set(Calendar.MINUTE, 59);
        endOfToday.set(Calendar.SECOND, 59);
        endOfToday.set(Calendar.MILLISECOND, 999);
        getDatePicker().setMaxDate(endOfToday.getTimeInMillis());
        setCanceledOnTouchOutside(true);
    }
}
