package PelmeDex;

import java.util.Enumeration;

class ExistsCondition extends ConditionTag {
   static final ElementSpec EXIST_NAMES = new ElementSpec("exist", "rsb:exist", "api:exist", "arc:exist", "exists", "notnull");
   private String tagName = null;

   public ExistsCondition(XmlElement element) throws XmlParseException {
      this.element = element;
      this.tagName = EXIST_NAMES.resolveName(element);
      this.compareValue = null;
      Enumeration attributes = this.element.attributes.elements();

      while(attributes.hasMoreElements()) {
         XmlAttribute attribute = (XmlAttribute)attributes.nextElement();
         String name = attribute.getName();
         String value = attribute.getValue();
         if(name.equalsIgnoreCase("attr")) {
            this.attributeExpr = new ValueExpr(value, this.element);
         } else if(name.equalsIgnoreCase("action")) {
            this.action = value;
         } else {
            if(!name.equalsIgnoreCase("item")) {
               throw new XmlParseException(this.tagName, "Unknown attribute " + name + ".", this.element);
            }

            this.itemExpr = new ValueExpr(value, this.element);
         }
      }

      this.operator = "notnull";
      if(this.attributeExpr == null && this.itemExpr == null) {
         throw new XmlParseException(this.tagName, "Attribute \'attr\' must be specified for " + this.tagName + ".", this.element);
      }
   }

   @Override
   public String getTagName() {
      return this.tagName;
   }
}
