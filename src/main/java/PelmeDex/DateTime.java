package PelmeDex;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * A date, a date and time, or a time of day, as ticks (100 ns since 0001-01-01)
 * of the local time and an offset from UTC in minutes.
 */
public final class DateTime {
    private static final long EPOCH_TICKS = 621355968000000000L;
    private static final long TICKS_PER_SECOND = 10000000L;
    private final long ticks;
    private final int kind;
    private int offset;

    public DateTime(long ticks) {
        this(ticks, 1);
    }

    private DateTime(long ticks, int kind) {
        this.ticks = ticks;
        this.kind = kind;
    }

    private DateTime(LocalDateTime time, int kind) {
        this(time.toEpochSecond(ZoneOffset.UTC) * TICKS_PER_SECOND + time.getNano() / 100 + EPOCH_TICKS, kind);
    }

    /** 0 for a date, 1 for a date and time, 2 for a time of day. */
    public int getKind() {
        return this.kind;
    }

    public long getTicks() {
        return this.ticks;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String format(String pattern) {
        long t = this.ticks - EPOCH_TICKS;
        LocalDateTime time = LocalDateTime.ofEpochSecond(Math.floorDiv(t, TICKS_PER_SECOND),
                (int) Math.floorMod(t, TICKS_PER_SECOND) * 100, ZoneOffset.UTC);
        return OffsetDateTime.of(time, ZoneOffset.ofTotalSeconds(this.offset * 60)).format(formatter(pattern));
    }

    /** The java.time formatter of a .NET-style pattern. */
    static DateTimeFormatter formatter(String pattern) {
        return DateTimeFormatter.ofPattern(pattern.replace("fff", "SSS").replace("zzz", "xxx"));
    }

    /**
     * Reads yyyy-MM-dd, a date and time (T or space between, seconds, fraction and offset optional)
     * or HH:mm[:ss]; null for null.
     */
    public static DateTime parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim().replace(' ', 'T');
        try {
            if (s.indexOf('T') < 0) {
                return (s.indexOf(':') < 0) ? new DateTime(LocalDate.parse(s).atStartOfDay(), 0)
                        : new DateTime(LocalTime.parse(s).atDate(LocalDate.of(1, 1, 1)), 2);
            }
            try {
                return new DateTime(LocalDateTime.parse(s), 1);
            } catch (DateTimeParseException local) {
                OffsetDateTime time = OffsetDateTime.parse(s);
                DateTime value = new DateTime(time.toLocalDateTime(), 1);
                value.setOffset(time.getOffset().getTotalSeconds() / 60);
                return value;
            }
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Not a date or time: " + text, e);
        }
    }
}
