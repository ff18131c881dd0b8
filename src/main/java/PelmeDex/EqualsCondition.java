/*
 * Builds an equality condition from an XML element. The attr, item and value attributes become
 * expressions, and action is kept as text. A case value of ignore or insensitive selects a
 * case-insensitive operator.
 */
package PelmeDex;

import java.util.Enumeration;

class EqualsCondition extends ConditionBase
{
  /**
   * The tag names the element may use; getTagName reports the one the node actually used.
   */
  static final ElementSpec SPEC= new ElementSpec(
    /* default */
    "equals",
    /* names */
    "rsb:equals",
    "api:equals",
    "arc:equals",
    "equal"
  );

  private String tagName= null;

  public EqualsCondition(XmlElement node)
    throws XmlParseException
  {
    this.node= node;
    this.tagName= SPEC.getName(node);

    this.compareValue= null;

    String casing= null;

    // Attribute names are matched ignoring case, and any name outside the five known ones stops
    // parsing with an error.
    for (Enumeration en= this.node.attributes.elements(); en.hasMoreElements();) {
      XmlAttribute attr= (XmlAttribute)en.nextElement();
      String name= attr.getName();
      String val= attr.getValue();

      if (name.equalsIgnoreCase("attr")) {
        this.attribute= new ValueExpr(val, this.node);
      }
      else if (name.equalsIgnoreCase("action")) {
        this.action= val;
      }
      else if (name.equalsIgnoreCase("item")) {
        this.item= new ValueExpr(val, this.node);
      }
      else if (name.equalsIgnoreCase("value")) {
        this.value= new ValueExpr(val, this.node);
      }
      else if (name.equalsIgnoreCase("case")) {
        casing= val;
      }
      else {
        throw new XmlParseException(tagName, "Unknown attribute " +
        name + ".", this.node);
      }
    }

    this.operator= "equals";
    // Any other case value, or none, keeps the case-sensitive equals operator.
    if ((casing != null) && (
        casing.equalsIgnoreCase("ignore") ||
        casing.equalsIgnoreCase("insensitive"))) {
      this.operator= "equalsignorecase";
    }

    // Only attr and value are required; item and action may be absent.
    if (this.attribute == null || this.value == null) {
      throw new XmlParseException(tagName, "Attribute 'attr' and 'value' " +
      "must be specified for " + this.tagName + ".", this.node);
    }

  }

  @Override
  public String getTagName()
  {
    return this.tagName;
  }
}
