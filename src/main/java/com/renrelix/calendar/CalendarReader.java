/*
 * Abstract reader of calendar field values, whose static factory always returns a
 * ZonedCalendarReader for the given time zone.
 */
package com.renrelix.calendar;

import java.util.TimeZone;

public abstract class CalendarReader {
    public static CalendarReader forZone(TimeZone zone) {
        return new ZonedCalendarReader(zone);
    }

    public abstract int getField(int field);
}
