/*
 * Parses a case element from an XML script and checks that it sits under an allowed parent. It
 * holds the element's value expression and a match mode, which matches uses to test a string. The
 * constructor reads the attributes and, when the value is not dynamic, compiles the regex once up
 * front. process runs the handlers of the child elements between enter and exit on the context,
 * and matches compares a string in exact, glob or regex mode.
 */
package PelmeDex;

import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaseFilter implements Evaluable {

    static final ElementSpec CASE_TYPE = new ElementSpec("case", "rsb:case", "api:case", "arc:case");

    private String elementName = null;
    private Pattern pattern;
    private ValueExpr value;
    /**
     * 0 is exact (the default), 1 is glob and 2 is regex; matches returns false for any other
     * value.
     */
    private int matchMode;
    private XmlElement element;

    public CaseFilter(XmlElement element) throws XmlParseException {
        this.element = element;
        this.elementName = CASE_TYPE.getName(element);
        this.matchMode = 0;

        ElementValidator.validate(this.element.getParent());

        // The parent element must allow a case element
        ScopeChecker scope = ScopeChecker.INSTANCE;
        // The parent is checked before any attribute is read, so a misplaced case fails even when
        // its attributes are valid.
        if (!scope.allows(element.getParent().getQualifiedName())) {
            throw new XmlParseException(
                    this.getElementName(),
                    this.getElementName() + " cannot be within " + element.getParent().getQualifiedName() + ".",
                    element);
        }
        String attrName, attrValue;
        Enumeration e = element.attributes.elements();
        while (e.hasMoreElements()) {
            XmlAttribute attr = (XmlAttribute) e.nextElement();
            attrName = attr.getName();
            attrValue = attr.getValue();
            if (attrName.equals("value")) {
                this.value = new ValueExpr(attrValue, element);
            } else if (attrName.equals("match")) {
                // Only the literal strings exact, glob and regex are accepted; any other text,
                // including a different letter case, throws.
                if (attrValue.equals("exact")) this.matchMode = 0;
                else if (attrValue.equals("glob")) this.matchMode = 1;
                else if (attrValue.equals("regex")) this.matchMode = 2;
                else
                    throw new XmlParseException(
                            this.getElementName(),
                            "The attribute match can only take the values exact, glob and regex.",
                            this.element);
            } else
                throw new XmlParseException(
                        this.getElementName(), "Unknown attribute " + attrName + ".", this.element);
        }
        // value is mandatory because matches evaluates it in every mode.
        if (this.value == null)
            throw new XmlParseException(
                    this.getElementName(), "Attribute value must be specified.", this.element);

        this.compilePattern();
    }

    private void compilePattern() throws XmlParseException {
        if (this.matchMode == 2) { // regex
            // A static value is evaluated once with a null context and its pattern is cached; a
            // dynamic value is left for matches to compile on each call.
            if (!this.value.isDynamic()) {
                try {
                    this.pattern = Pattern.compile(this.value.evaluate(null));
                } catch (HBaseException e) {
                    throw new XmlParseException(
                            this.getElementName(), e.getMessage(), this.element);
                }
            }
        }
    }

    @Override
    public void process(EvalContext ctx) throws HBaseException {
        ctx.setLine(this.element.line);
        ctx.enter(this);
        try {
            Enumeration filters = this.element.getChildren().elements();
            while (filters.hasMoreElements()) {
                // Children without a handler are skipped, and the rest run in document order.
                Evaluable f = (Evaluable) ((XmlElement) filters.nextElement()).handler;
                if (f != null) f.process(ctx);
            }
        } catch (HBaseException e) {
            // The context is told about the failure before the exception is passed on, and the
            // exit in finally runs on both the success and the failure path.
            ctx.onError(this, e);
            throw e;
        } finally {
            ctx.exit(this);
        }
    }

    public boolean matches(String s, EvalContext ctx) throws HBaseException {
        switch (this.matchMode) {
            case 0:
                if (s.equals(this.value.evaluate(ctx))) return true;
                else return false;
            case 1:
                return Wildcards.matches(s, this.value.evaluate(ctx));
            case 2:
                // A dynamic value is recompiled on every call because its evaluated text can
                // change with ctx.
                if (this.value.isDynamic() || this.pattern == null) {
                    this.pattern = Pattern.compile(this.value.evaluate(ctx));
                }
                Matcher matcher = this.pattern.matcher(s);
                // find succeeds on a match anywhere in s, so pattern b matches abc; a whole-string
                // test needs anchors in the pattern.
                return matcher.find();
            default:
                return false;
        }
    }

    public String getElementName() {
        return this.elementName;
    }
}
