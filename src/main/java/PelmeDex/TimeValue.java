package PelmeDex;

import java.time.LocalTime;

/** A time of day. */
public final class TimeValue {
    private final LocalTime time;

    public TimeValue(LocalTime time) {
        this.time = time;
    }

    public String format(FormatOptions options) {
        return this.time.format(DateTime.formatter(options.pattern));
    }

    /** How a time is written. */
    public static class FormatOptions {
        public String pattern;
    }
}
