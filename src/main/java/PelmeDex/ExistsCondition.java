/*
 * Builds an existence condition from an XML element whose tag is one of several accepted aliases.
 * The constructor walks every attribute, turning attr and item into value expressions and keeping
 * action as text, then fixes the operator to notnull with no comparison value. At least one of
 * attr or item must be present, or parsing fails.
 */
package PelmeDex;

import java.util.Enumeration;

class ExistsCondition extends ConditionBase {
   static final ElementSpec EXIST_NAMES = new ElementSpec("exist", "rsb:exist", "api:exist", "arc:exist", "exists", "notnull");
   private String tagName = null;

   public ExistsCondition(XmlElement element) throws XmlParseException {
      this.node = element;
      this.tagName = EXIST_NAMES.getName(element);
      this.compareValue = null;
      Enumeration attributes = this.node.attributes.elements();

      while(attributes.hasMoreElements()) {
         XmlAttribute attribute = (XmlAttribute)attributes.nextElement();
         String name = attribute.getName();
         String value = attribute.getValue();
         if(name.equalsIgnoreCase("attr")) {
            this.attribute = new ValueExpr(value, this.node);
         } else if(name.equalsIgnoreCase("action")) {
            this.action = value;
         } else {
            // Names are matched case-insensitively; any name other than attr, action or item
            // aborts parsing, with the resolved tag name in the message.
            if(!name.equalsIgnoreCase("item")) {
               throw new XmlParseException(this.tagName, "Unknown attribute " + name + ".", this.node);
            }

            this.item = new ValueExpr(value, this.node);
         }
      }

      this.operator = "notnull";
      if(this.attribute == null && this.item == null) {
         throw new XmlParseException(this.tagName, "Attribute \'attr\' must be specified for " + this.tagName + ".", this.node);
      }
   }

   @Override
   public String getTagName() {
      return this.tagName;
   }
}
