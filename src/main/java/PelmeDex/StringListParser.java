/*
 * Parses brace-delimited "key => value" text into calls on a ReportWriter. Each key opens a
 * section with beginSection, each value is sent with writeLine, a closing brace calls endSection,
 * and the double-quoted text after a FILTER key goes to writeError. parse is a state loop over a
 * single cursor, pos, and each state method consumes characters until it switches state or reaches
 * the end of the input. buffer collects the current token and is cleared after each emit. pos is
 * never reset, so an instance parses its input once.
 */
package PelmeDex;

class StringListParser
{
    private int pos;
    private int state;
    private String input;
    private ReportWriter listener;
    private StringBuilder buffer;
    
    public StringListParser(final String input, final ReportWriter listener) {
        this.pos = 0;
        this.state = 0;
        this.buffer = new StringBuilder();
        this.listener = listener;
        this.input = input;
    }
    
    /**
     * Each state method moves pos forward, so the loop ends when the input is used up. Text still
     * in buffer at that point is never emitted.
     */
    public void parse() throws HBaseException {
        // states: 0 key, 1 value, 2 quoted value, 3 before filter text, 4 filter text, 5 array
        while (this.pos < this.input.length()) {
            switch (this.state) {
                case 0: {
                    this.parseKey();
                    continue;
                }
                case 1: {
                    this.parseValue();
                    continue;
                }
                case 2: {
                    this.parseQuoted();
                    continue;
                }
                case 3: {
                    this.skipToQuote();
                    continue;
                }
                case 4: {
                    this.readQuotedString();
                    continue;
                }
                case 5: {
                    this.parseArray();
                    continue;
                }
            }
        }
    }
    
    private void parseKey() throws HBaseException {
        while (this.pos < this.input.length()) {
            char next = ' ';
            final char ch = this.input.charAt(this.pos);
            if (this.pos + 1 < this.input.length()) {
                next = this.input.charAt(this.pos + 1);
            }
            // Opening braces and commas between entries are skipped without being recorded.
            if (ch == '{') {
                ++this.pos;
            }
            else if (ch != ',') {
                // A closing brace ends the current section and is not added to the key.
                if (ch == '}') {
                    this.listener.endSection();
                }
                // "=>" ends the key. A FILTER key starts no section and goes to the filter-text
                // states; any other key opens a section named by the trimmed key.
                if (ch == '=' && next == '>') {
                    this.pos += 2;
                    final String trim = this.buffer.toString().trim();
                    if (StringUtil.equalsIgnoreCase(trim, "FILTER")) {
                        this.buffer.setLength(0);
                        this.state = 3;
                    }
                    else {
                        this.state = 1;
                        this.listener.beginSection(trim);
                        this.buffer.setLength(0);
                    }
                    break;
                }
                // Blanks are dropped anywhere in a key, so " NAME => " and "NA ME =>" both produce
                // "NAME".
                if (!this.isBlank(ch) && ch != '}') {
                    this.buffer.append(ch);
                }
                ++this.pos;
            }
            else {
                ++this.pos;
            }
        }
    }
    
    private void parseValue() throws HBaseException {
        while (this.pos < this.input.length()) {
            final char ch = this.input.charAt(this.pos);
            ++this.pos;
            // Leading blanks are skipped, but blanks after the first character stay in an unquoted
            // value.
            if (this.isBlank(ch) && this.buffer.length() == 0) {
                continue;
            }
            if (ch == '[') {
                this.state = 5;
                break;
            }
            if (ch == '\'') {
                this.state = 2;
                break;
            }
            // A comma ends an unquoted value. For example, "VERSIONS => 3, " writes "3" and goes
            // back to reading keys.
            if (ch == ',') {
                this.listener.writeLine(this.buffer.toString());
                this.buffer.setLength(0);
                this.state = 0;
                break;
            }
            if (ch != '}') {
                this.buffer.append(ch);
                continue;
            }
            // A closing brace writes a pending unquoted value only if it is non-empty, then ends
            // the section.
            if (this.buffer.length() > 0) {
                this.listener.writeLine(this.buffer.toString());
                this.buffer.setLength(0);
            }
            this.listener.endSection();
            this.state = 0;
            break;
        }
    }
    
    /**
     * Reads a single-quoted value whose opening quote parseValue has already consumed. Backslashes
     * are dropped, a quote directly after a backslash is kept, and any other quote ends the value.
     * For example, 'it\'s' writes "it's".
     */
    private void parseQuoted() {
        char prev = ' ';
        while (this.pos < this.input.length()) {
            final char ch = this.input.charAt(this.pos);
            if (this.pos >= 1) {
                prev = this.input.charAt(this.pos - 1);
            }
            ++this.pos;
            if (ch == '\\') {
                continue;
            }
            if (ch != '\'') {
                this.buffer.append(ch);
            }
            else {
                if (prev == '\\') {
                    this.buffer.append(ch);
                    continue;
                }
                this.listener.writeLine(this.buffer.toString());
                this.buffer.setLength(0);
                this.state = 0;
                break;
            }
        }
    }
    
    /**
     * Reads a bracketed list after parseValue has consumed the '['. Outside quotes, blanks are
     * skipped, a comma emits the current element and ']' emits the last one. For example, ['a',
     * 'b,c'] writes "a" and then "b,c", while [] writes a single empty string.
     */
    private void parseArray() {
        char prev = ' ';
        boolean inQuote = false;
        while (this.pos < this.input.length()) {
            final char ch = this.input.charAt(this.pos);
            if (this.pos >= 1) {
                prev = this.input.charAt(this.pos - 1);
            }
            ++this.pos;
            if (!inQuote) {
                if (this.isBlank(ch)) {
                    continue;
                }
                if (ch == '\'') {
                    inQuote = true;
                    continue;
                }
            }
            // Inside quotes, commas are kept, a backslash is dropped, and a quote directly after a
            // backslash is kept as a literal quote.
            if (inQuote) {
                if (ch == '\'') {
                    if (prev == '\\') {
                        this.buffer.append(ch);
                    }
                    else {
                        inQuote = false;
                    }
                }
                else if (ch != ',') {
                    if (ch == '\\') {
                        continue;
                    }
                    this.buffer.append(ch);
                }
                else {
                    this.buffer.append(ch); // a comma within the quotes is part of the element
                }
            }
            else if (ch != ',') {
                if (ch == ']') {
                    this.listener.writeLine(this.buffer.toString());
                    this.buffer.setLength(0);
                    this.state = 0;
                    break;
                }
                this.buffer.append(ch);
            }
            else {
                this.listener.writeLine(this.buffer.toString());
                this.buffer.setLength(0);
            }
        }
    }
    
    /**
     * Discards every character up to and including the first double quote, then switches to
     * reading the filter text.
     */
    private void skipToQuote() {
        while (this.pos < this.input.length()) {
            final char ch = this.input.charAt(this.pos);
            if (this.isBlank(ch)) {
                ++this.pos;
            }
            else {
                if (ch == '\"') {
                    this.state = 4;
                    ++this.pos;
                    break;
                }
                ++this.pos;
            }
        }
    }
    
    /**
     * Collects text up to the next double quote that has no backslash directly before it and emits
     * it through writeError. Escaped quotes keep their backslash here. Reading pos - 1 stays in
     * range because this state is entered only after an opening quote has been consumed.
     */
    private void readQuotedString() {
        while (this.pos < this.input.length()) {
            final char ch = this.input.charAt(this.pos);
            if (ch == '\"') {
                if (this.input.charAt(this.pos - 1) != '\\') {
                    this.state = 0;
                    this.listener.writeError(this.buffer.toString());
                    this.buffer.setLength(0);
                    ++this.pos;
                    break;
                }
            }
            this.buffer.append(ch);
            ++this.pos;
        }
    }
    
    /**
     * Only space and tab count as blank, so line breaks are treated as content.
     */
    private boolean isBlank(final char c) {
        if (c != ' ' && c != '\t') {
            return false;
        }
        return true;
    }
}
