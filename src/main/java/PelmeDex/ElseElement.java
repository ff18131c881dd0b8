package PelmeDex;

import java.util.Enumeration;

/**
 * ELSE element is used in rsb commands where branching is required.
 */
public class ElseElement implements Evaluable
{
    private String name = null;
    private XmlElement node;
    static final ElementSpec ELEMENT_NAME = new ElementSpec("else", "rsb:else", "api:else", "arc:else");

    public ElseElement(XmlElement node) throws XmlParseException
    {
        this.node = node;
        this.name = ELEMENT_NAME.getName(node);

        ElementValidator.validate(this.node.getParent());

        if (!(this.node.getParent().handler instanceof ConditionBase)
                && !(this.node.getParent().handler instanceof ElseIfElement)
                && !(this.node.getParent().handler instanceof CaseFilter)
                && !(this.node.getParent().handler instanceof MatchElement))
            throw new XmlParseException(getName(), getName() + " can not be used here.", this.node);

        if (node.attributes == null || node.attributes.size() == 0)
            ;
        else
            throw new XmlParseException(getName(), getName() + " should not have any attributes.", this.node);
    }

    @Override
    public void process(EvalContext ec) throws HBaseException
    {
        ec.setLine(node.line);
        ec.enter(this);
        try
        {
            Enumeration enumChild = node.getChildren().elements();
            while (enumChild.hasMoreElements())
            {
                Evaluable child = (Evaluable)((XmlElement)enumChild.nextElement()).handler;
                if (child != null)
                    child.process(ec);
            }
        }
        catch (HBaseException bce)
        {
            ec.onError(this, bce);
            throw bce;
        }
        finally
        {
            ec.exit(this);
        }

    }
    public String getName(){
        return name;
    }
}
