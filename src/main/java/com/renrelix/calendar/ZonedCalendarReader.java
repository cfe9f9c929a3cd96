/*
 * Wraps a java.util.Calendar created at construction, in the default zone or a given one, and
 * reads single fields from it.
 */
package com.renrelix.calendar;

import java.util.Calendar;
import java.util.TimeZone;

public class ZonedCalendarReader extends CalendarReader {
    Calendar calendar;

    public ZonedCalendarReader() {
        calendar = Calendar.getInstance();
    }

    public ZonedCalendarReader(TimeZone zone) {
        calendar = Calendar.getInstance(zone);
    }

    @Override
    public final int getField(int field) {
        // The calendar holds the instant of construction, so repeated reads never advance.
        return this.calendar.get(field);
    }
}
