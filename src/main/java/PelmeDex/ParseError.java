package PelmeDex;

/**
 * An error an HBase operation finds in its inputs or in the server's answer.
 */
public class ParseError extends HBaseException {
    public ParseError(String message) {
        super("hbase", message);
    }

    /** Builds the error of a category with its message; the property exception.code, when given, is its code. */
    public static class Builder {
        private ErrorCategory category = ErrorCategory.STMT;
        private String message;
        private String code;

        public Builder category(ErrorCategory category) {
            this.category = category;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder property(String name, String value) {
            if ("exception.code".equals(name)) {
                this.code = value;
            }
            return this;
        }

        public HBaseException build() {
            return new HBaseException(code != null ? code : category.code, message);
        }
    }
}
