package PelmeDex;

/**
 * The patterns values are written with: dates, date-times and times
 * (.NET style: yyyy MM dd HH mm ss, fff for milliseconds, zzz for the offset).
 */
public final class DateFormats {
    public final String pattern;
    public final String dateTimePattern;
    public final String timePattern;
    public final String timestampPattern;

    public DateFormats(String pattern, String dateTimePattern, String timePattern, String timestampPattern) {
        this.pattern = pattern;
        this.dateTimePattern = dateTimePattern;
        this.timePattern = timePattern;
        this.timestampPattern = timestampPattern;
    }
}
