package PelmeDex;

public class BreakOutsideLoopException extends XmlParseException
{
    public BreakOutsideLoopException(XmlElement elem)
    {
        super("rsb:break", "rsb:break can only be used within a enum or call", elem);
    }
}
