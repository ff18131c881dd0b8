package PelmeDex;

import java.util.Vector;

/**
 * An ordered list of elements under an optional schema. Slots in the element vector may be null:
 * requireElementAt fills them, and getLastUsedIndex treats them as unused. Element indexes are
 * zero-based, while report and offset positions are one-based.
 */
public class Segment extends BaseSegment
{ 
   private int index;
   private String segmentName;
   private SegmentSchema schema;
  private Vector elements;
  private String displayText;
  private ErrorCodeException error;
   private boolean modified;
   //offsets reported when no element offsets are available
   private int defaultStart, defaultEnd;


   public Segment()
   {
      this.elements = new Vector();
      this.modified = false;
      this.schema = null;
      this.index = 0;
      this.defaultStart = 0;
      this.defaultEnd = 0;
      this.error = null;
   }

  /**
    * @param startOffset default start offset
    * @param endOffset   default end offset
    */
   public Segment(int startOffset, int endOffset)
   {
      this();
      this.defaultStart = startOffset;
      this.defaultEnd = endOffset;
   }

   /**
    * Sets the schema and resets the segment's elements and state.
    *
    * @param schema schema to use
    */
   public void setSchema(SegmentSchema schema)
   {
      // Unlike attachSchema, this drops all elements and resets index, name, display text and
      // error. The modified flag and default offsets are kept.
      this.schema = schema;
      this.index = 0;
      if (this.schema != null)
      {
         this.segmentName = this.schema.getName();
      }
      else
      {
         this.segmentName = null;
      }
      this.elements.clear();
      this.displayText = null;
      this.error  = null;
   }

  /**
    * getter for index
    * @return index
    */
   public int getIndex()
   {
      return index;
   }
   /**
    * setter for index
    * @param index index for the segment
    */
   public void setIndex(int index)
   {
      this.index = index;
   }

   /**
    * SegmentSchema accessor.  May be null.
    * 
    * @return segment schema
    */
   public SegmentSchema getSchema()
   {
      return this.schema;
   }

   /**
    * Sets a new schema for this segment without clearing the elements.
    * Nothing else is done if the schema is null; otherwise each existing
    * element is attached to its schema element.
    *
    * @param schema segment schema
    */
   public void attachSchema(SegmentSchema schema)
   {
      this.schema = schema;
      if (this.schema == null)
      {
         return;
      }
     //If we do not have any elements
      //nothing has to be done here
      if (getElementCount() <= 0)
      {
         return;
      }
      // attach schema for each element.
      for (int i = 0; i < getElementCount() && i < this.schema.getElementCount(); i++)
      {
         // Pairs elements with schema elements by position, up to the shorter of the two lists.
         // Extra elements are not touched.
         this.getElement(i).attachSchema(this.schema.getElement(i));
      }
   }

   /**
    * Returns the segment id.  Returns "" if there is no segment id.
    *
    * @return segment id
    */
   public String getSegmentId()
   {
      if (this.schema == null)
      {
         return "";
      }
      Field segID = this.schema.getIdField();
      // Only an id field of data type 2 yields its value. Any other case returns "".
      if (segID != null && segID.getDataType() == 2)
      {
         return segID.getValue();
      }
      return "";
   }

   public String getText()
   {
      if (this.schema != null)
      {
         return this.schema.getText();
      }
      // Without a schema this falls back to the segment name, which may be null.
      return this.getSegmentName();
   }

   public String getSegmentName()
   {
      return this.segmentName;
   }

   public void setSegmentName(String segmentName)
   {
      this.segmentName = segmentName;
   }

   public String getDisplayText()
   {
      return this.displayText;
   }

   public void setDisplayText(String displayText)
   {
      this.displayText = displayText;
   }

  public ErrorCodeException getError()
   {
      return this.error;
   }

  public void setError(ErrorCodeException error)
   {
      this.error = error;
   }

   /**
    * getter for modified
    * @return modified
    */
   public boolean isModified()
   {
      return modified;
   }
   /**
    * setter for modified
    * @param modified whether the segment is modified or not
    */
   public void setModified(boolean modified)
   {
      this.modified = modified;
   }

   /**
    * Looks up elements by id or name.
    *
    * @param locator element id or name.
    *
    * @return element.  null if not found.
    */
   public Element findElement(String locator)
   {
      for (int i = 0; i < this.elements.size(); i++)
      {
         Element elem = (Element) this.elements.get(i);
         // The first element whose id or name matches, ignoring case, is returned.
         if (StringUtil.equalsIgnoreCase(locator, elem.getId()) ||
             StringUtil.equalsIgnoreCase(locator, elem.getName()))
         {
            return elem;
         }
      }
      return null;
   }

   public Element getElement(int index)
   {
      return (Element) this.elements.get(index);
   }

   public int getElementCount()
   {
      return this.elements.size();
   }

   /**
    * Number of elements up to and including the last one in use.
    *
    * @return last used index
    */
   public int getLastUsedIndex()
   {
      // Trailing elements that are null, or empty with no used repeats, are not counted. For
      // example, [A, empty, empty] gives 1, and an all-empty segment gives 0.
      int lastIndex = this.getElementCount();
      // find actual used element index.
      while (lastIndex > 0)
      {
         Element elem = this.getElement(lastIndex - 1);
         if (elem == null ||
             (elem.isEmpty() && elem.getUsedRepeatCount() <= 0))
         {
            lastIndex--;
         }
         else
         {
            break;
         }
      }
      return lastIndex;
   }

   /**
    * capture last element of the segment.
    *
    * @return element last element of the segment
    */
   public Element getLastElement()
   {
      if (this.elements.size() > 0)
      {
         return (Element) this.elements.get(this.elements.size() - 1);
      }
      return null;
   }

   public boolean isElementPresent(int index)
   {
      // An out-of-range index counts as absent rather than raising an error.
      if (index >= 0 && index < this.getElementCount())
      {
         return !StringUtil.isEmpty(this.getElement(index).getValue());
      }
      return false;
   }

   public String getElementValue(int index) throws ErrorCodeException
   {
      if (index >= 0 && index < this.getElementCount())
      {
         return this.getElement(index).getValue();
      }
      else
      {
         throw SegmentUtils.elementNotFound(this.getText(), index);
      }
   }

   public void setElementValue(int index, int value) throws ErrorCodeException
   {
      // The int is written as its decimal string.
      this.setElementValue(index, "" + value);
   }

   public void setElementValue(int index, String value) throws ErrorCodeException
   {
      // Creates the element, and any missing ones before it, before writing the value.
      Element elem = this.requireElementAt(index);
      if (elem == null)
      {
         throw SegmentUtils.elementNotFound(this.getText(), index);
      }
      // A composite element accepts only an empty value, and only while it is itself empty. A
      // filled composite cannot be cleared this way.
      if (!elem.isComposite())
      {
         elem.setValue(value);
      }
      else if (!StringUtil.isEmpty(value) || !elem.isEmpty())
      {
         throw SegmentUtils.invalidElementValue(this.getText(), index);
      }
      else
      {
         elem.setValue(value);
      }
   }

   /**
    * Sets a component value of the element at the given position.
    */
   public void setElementValue(int index, int componentIndex, String value) throws ErrorCodeException
   {
      Element elem = this.requireElementAt(index);
      if (elem != null)
      {
         // Only a schema that marks the element as simple rejects components. An element without a
         // schema accepts them.
         if (elem.getSchema() != null && !elem.isComposite())
         {
            throw SegmentUtils.invalidComponentValue(this.getText(), index);
         }
         elem.setComponentValue(componentIndex, value);
      }
      else
      {
         throw SegmentUtils.elementNotFound(this.getText(), index);
      }
   }

   /**
    * Sets a sub-component value of the element at the given position.
    */
   public void setElementValue(int index, int subelementIndex, int componentIndex, String value) throws ErrorCodeException
   {
      Element elem = this.requireElementAt(index);
      if (elem != null)
      {
         if (elem.getSchema() != null && !elem.isComposite())
         {
            throw SegmentUtils.invalidComponentValue(this.getText(), index);
         }
         elem.setSubComponentValue(subelementIndex, componentIndex, value);
      }
      else
      {
         throw SegmentUtils.elementNotFound(this.getText(), index);
      }
   }

   /**
    * Start offset of an element.
    *
    * @param position one-based element position, or 0 for the segment's default start
    *
    * @return start offset; the last element's if the position is past the end
    */
   public int getStartOffset(int position)
   {
      // Position 0, or a segment with no elements, gives the default start. For example, with
      // three elements, position 2 reads element index 1, and position 5 reads the last element.
      if (position != 0 && this.elements.size() != 0)
      {
         position--;
         return (this.elements.size() > position) ?
                ((Element) elements.get(position)).getStartOffset() :
                ((Element) elements.get(this.elements.size() - 1)).getStartOffset();
      }
      return this.defaultStart;
   }

   /**
    * End offset of an element.
    *
    * @param position one-based element position, or 0 for the segment's default end
    *
    * @return end offset; past the last element's value if the position is past the end
    */
   public int getEndOffset(int position)
   {
      if (position != 0 && this.elements.size() != 0)
      {
         position--;
         // Past the end, the result is the last element's end plus the length of its value, with
         // null counted as 0.
         return (this.elements.size() > position) ?
                ((Element) elements.get(position)).getEndOffset() :
                ((Element) this.elements.get(this.elements.size() - 1)).getEndOffset() + StringUtil.valueOrDefault(this.getLastElement().getValue(), "").length();
      }
      return this.defaultEnd;
   }

   public SchemaElement getSchemaElement(int index)
   {
      if (this.schema == null)
      {
         return null;
      }
      return this.schema.getElement(index);
   }

   /**
    * Adds an element, giving it an id if it has none.
    *
    * @param elem element will be added.
    */
   public void addElement(Element elem)
   {
      if (StringUtil.isEmpty(elem.getId()))
      {
         // The generated id uses the segment name and the new element's one-based position. For
         // example, the third element added is built from position 3.
         elem.setId(SegmentUtils.buildElementId(this.getSegmentName(), this.getElementCount() + 1));
      }
      this.elements.add(elem);
   }

   /**
    * Adds the comp to the last element.
    *
    * @param comp   the comp will be added.
    * @param append if true, an empty comp is skipped while the last element is empty
    */
   public void setLastComponent(Component comp, boolean append)
   {
      if (this.elements.size() > 0)
      {
         Element elem = (Element) this.elements.get(this.elements.size() - 1);
         // While the last element is empty and its first repeat is selected, append mode drops
         // empty components, so no empty component lands there. Nothing happens when there are no
         // elements.
         if (elem.isEmpty() && elem.getSelectedRepeat() == 0)
         {
            if (!append || !StringUtil.isEmpty(comp.getValue()))
            {
               elem.addComponent(comp);
            }
         }
         else
         {
            elem.addComponent(comp);
         }
      }
   }

   /**
    * Adds the comp into the last component of the last element.
    *
    * @param comp component will be added.
    */
   public void addLastComponent(Component comp)
   {
      if (this.elements.size() > 0)
      {
         ComponentList compList = ((Element) this.elements.get(this.elements.size() - 1)).getComponents();
         if (compList != null && compList.size() > 0)
         {
            // The component is nested inside the last component of the last element. Nothing
            // happens without an element or with no components.
            compList.get(compList.size() - 1).addComponent(comp);
         }
      }
   }

   /**
    * get rid of last element 's value.
    */
   public void clearLastValue()
   {
      if (this.elements.size() > 0)
      {
         ((Element) this.elements.get(this.elements.size() - 1)).clearValue();
      }
   }

   /**
    * update last el value according to its comp.
    *
    * @param delim delimiters.
    */
   public void setLastValue(Delimiters delim)
   {
      if (this.elements.size() > 0)
      {
         Element elem = (Element) this.elements.get(this.elements.size() - 1);
         StringBuilder builder = new StringBuilder();
         // The value is re-rendered in full from the element's current components.
         elem.render(delim, true, builder);
         elem.setValue(builder.toString());
      }
   }

   public void setLastComponentText(Delimiters delimiters)
   {
      if (this.elements.size() <= 0)
      {
         return;
      }
      // capture last element and its comp list.
      Element lastEl = (Element) this.elements.get(this.elements.size() - 1);
      ComponentList compList = lastEl.getComponents();
      // update last comp value.
      if (compList != null && compList.size() > 0)
      {
         Component comp = compList.get(compList.size() - 1);
         StringBuilder builder = new StringBuilder();
         comp.render(delimiters, true, builder);
         comp.setValue(builder.toString());
      }
   }

   /**
    * Selects the first repetition of every element.
    */
   public void clearAllValues()
   {
      for (int i = 0; i < this.getElementCount(); i++)
      {
         // Only the repeat selection changes here. No value is cleared.
         this.getElement(i).selectRepeat(0);
      }
   }

   /**
    * Makes sure an element exists at the position.
    *
    * @param index start from 0.
    */
   public void requireElement(int index)
   {
      Element elem = this.requireElementAt(index);
      if (elem == null)
      {
         throw SegmentUtils.elementNotFound(this.getText(), index);
      }
   }

   @Override
   public boolean hasElementNamed(String name)
   {
      for (int i = 0; i < this.elements.size(); i++)
      {
         Element elem = (Element) this.elements.get(i);
         // Only the first name match is checked. If that match is a placeholder, the result is
         // false even when a later element matches.
         if (StringUtil.equalsIgnoreCase(name, elem.getQualifiedName()))
         {
            return !elem.isPlaceholder();
         }
      }
      return false;
   }

   @Override
   public String toString()
   {
      return this.getText();
   }

/**
   * Builds a string representation of the segment from the given element on.
   *
   * @param delims    delimiters to use.
   * @param index     index of first element to render
   * @param isFull    if true, render all elements and repetitions, else only the used ones.
   * @param sb        builder receiving the text.
   */
   public void build(Delimiters delims, int index, boolean isFull, StringBuilder sb)
   {
      int j, i, elLimit;
      // The segment name is written even when no element follows it.
      sb.append(this.getSegmentName());
      // Non-full output stops at the last used element, so trailing empty elements and their
      // separators are dropped.
      elLimit = isFull ? getElementCount() : getLastUsedIndex();
      for (i = index; i < elLimit; i++)
      {
         // The element at the starting index takes the first separator when one is set. Otherwise,
         // and for every later element, the element separator is used. A '\0' separator writes
         // nothing.
         if (i == index && delims.getFirstSeparator() != '\0')
         {
            sb.append(delims.getFirstSeparator());
         }
         else if (delims.getElementSeparator() != '\0')
         {
            sb.append(delims.getElementSeparator());
         }
         Element el = getElement(i);
         if (el != null)
         {
            // Repeats are joined by the repeat separator. An element with zero repeats is still
            // rendered once. After the loop the last repeat stays selected.
            int repeatCount = isFull ? el.getRepeatCount() : el.getUsedRepeatCount(); 
            if (repeatCount > 0)            
            {
               for (j = 0; j < repeatCount; j++)
               {
                  el.selectRepeat(j);
                  el.render(delims, isFull, sb);
                  if (j < repeatCount - 1)
                  {
                     sb.append(delims.getRepeatSeparator());
                  }
               }
            }
            else
            {
               el.render(delims, isFull, sb);
            }
         }
      }
      // A '\0' terminator means none is written.
      char terminator = delims.getTerminator();
      if (terminator != '\0')
      {
         sb.append(terminator);
      }
   }

   /**
    * Validates the elements against the segment's schema.
    *
    * @param listener listener.
    * @param allowTrailingDelimiter if true, a trailing delimiter is not reported.
    */
   public void validate(ErrorListener listener, boolean allowTrailingDelimiter)
   {
      if (this.schema == null || listener == null)
      {
         return;
      }
      int count = this.getElementCount();
      Element elem;
      for (int i = 0; i < count; i++)
      {
         elem = this.getElement(i);
         elem.validate(this, i + 1, listener);
         // Only the last element is checked, and only when it is an empty placeholder.
         if (!allowTrailingDelimiter && (i + 1) == count && elem.isPlaceholder() && elem.isEmpty())
         {
            listener.report(14, "Segment has trailing delimiter.", this.getIndex(),
                        this.getSegmentName(), "000",
                        "8", "6", count,
                        this.getStartOffset(count), this.getEndOffset(count));
         }
      }
      // Only the first missing schema element is reported, and only when it is required. Later
      // missing elements go unreported.
      if (this.schema.getElementCount() > this.getElementCount())
      {
         SchemaElement miss = this.schema.getElement(this.getElementCount());
         if(!miss.isOptional())
         {
            // The missing element's position is one past the last present element, e.g. count 3
            // reports position 4.
            listener.report(10, "Data Element " + miss.getName() + " is required, but it's missing.",
                        this.getIndex(), this.getSegmentName(), "000",
                        "8", "1", this.getElementCount() + 1,
                        this.getStartOffset(this.getElementCount() + 1), this.getEndOffset(this.getElementCount() + 1));
         }
      }
      else if (this.schema.getElementCount() < this.getElementCount())
      {
         for (int i = this.schema.getElementCount(); i < this.getElementCount(); ++i)
         {
            elem = this.getElement(i);
            listener.report(14,
                        "Element " + elem.getId() + " is not defined in the schema, but is present.",
                        this.getIndex(), this.getSegmentName(), "000",
                        "8", "3", i + 1,
                        this.getStartOffset(i + 1), this.getEndOffset(i + 1));
         }
      }
   }

   /**
    * Checks elements against the given schema.
    *
    * @param newSchema new schema for the segment.
    * @param listener listener capture error info.
    */
   public void validateSchema(SegmentSchema newSchema, ErrorListener listener)
   {
      if (newSchema == null || listener == null)
      {
         return;
      }      
      SchemaElement schemaEl;
      Element elem;
      for (int i = 0; i < this.getElementCount(); i++)
      {
         // Checks against newSchema without replacing this segment's own schema.
         schemaEl = newSchema.getElement(i);
         elem = this.getElement(i);
         elem.validateSchema(schemaEl, i + 1, this, listener);
      }
      if (newSchema.getElementCount() > this.getElementCount())
      {
         SchemaElement miss = newSchema.getElement(this.getElementCount());
         if (!miss.isOptional())
         {
            listener.report(10, "Data Element " + miss.getName() +
                        " is required, but it's missing.", this.getIndex(),
                        this.getSegmentName(), "000",
                        "8", "1",
                        this.getElementCount() + 1,
                        this.getStartOffset(this.getElementCount() + 1),
                        this.getEndOffset(this.getElementCount() + 1));
         }
      }
      else if (newSchema.getElementCount() < this.getElementCount())
      {
         for (int i = newSchema.getElementCount(); i < this.getElementCount(); ++i)
         {
            elem = this.getElement(i);
            listener.report(14,
                        "Element " + elem.getId() + " is not defined in the schema, but is present.",
                        this.getIndex(), this.getSegmentName(), "000",
                        "8", "3", i + 1,
                        this.getStartOffset(i + 1), this.getEndOffset(i + 1));
         }         
      }
   }

   /**
    * Validates the segment through its schema, then each element value.
    *
    * @param listener listener.
    */
   public void validateAll(ErrorListener listener)
   {
      if (this.schema == null || listener == null)
      {
         return;
      }
      // Segment-level checks run first, then each element value is checked with its one-based
      // position.
      this.schema.validate(this, this.getIndex(), this.getSegmentName(), 0, this.defaultStart, this.defaultEnd, listener);
      for (int i = 0; i < this.getElementCount(); i++)
      {
         this.getElement(i).validateValue(this.getIndex(), this.getSegmentName(), i + 1, listener);
      }
   }

   /**
    * Validates a composite against its schema.
    *
    * @param segment    segment be validated.
    * @param listener   related listener.
    * @param schemaComp composite schema
    * @param position   el index of this composite.
    * @param comp       components to validate.
    */
   public static void validateComposite(Segment segment, ErrorListener listener, CompositeSchema schemaComp, int position, ComponentList comp)
   {
      if (schemaComp == null || listener == null || comp == null || !schemaComp.isComposite())
      {
         return;
      }
      //an optional composite that is absent is not validated
      if (schemaComp.isOptional())
      {
         // An optional composite is skipped when its list is empty or its first component is
         // empty, even if later components hold values.
         if (comp.size() <= 0)
         {
            return;
         }
         if (comp.get(0).isEmpty())
         {
            return;
         }
      }
      Component component;
      SchemaElement schemaEl;
      for (int i = 0; i < comp.size(); i++)
      {
         component = comp.get(i);
         schemaEl = schemaComp.getComponent(i);
         if (schemaEl != null)
         {
            if (schemaEl.isComposite())
            {
               // Reports for a nested composite use the component's position i + 1 in place of the
               // element position.
               validateComposite(segment, listener, (CompositeSchema) schemaEl, i + 1, component);
            }
            else
            {
               validateField(segment, listener, (SimpleSchema) schemaEl, component.getValue(), position, i + 1);
            }
         }
         else
         {
            // The message shows the zero-based index i, while the reported position is the
            // element's.
            listener.report(0,
                        "Component at " + i + " is not required, but is present.",
                        segment.getIndex(), segment.getSegmentName(),
                        "000", "8",
                        "13", position,
                        segment.getStartOffset(position), segment.getEndOffset(position));
         }
      }
      if (schemaComp.getComponentCount() > comp.size())
      {
         // Missing component elements
         SchemaElement miss = schemaComp.getComponent(comp.size());
         // Only the first missing component is reported, and only when it is required.
         if(!miss.isOptional())
         {
            listener.report(13, "Component " + miss.getName() +
                        " is required, but it's missing.", segment.getIndex(),
                        segment.getSegmentName(), "000",
                        "8", "1",
                        position, segment.getStartOffset(position), segment.getEndOffset(position));
         }
      }
   }

   /**
    * Validates a single field value: length, enumeration and format.
    *
    * @param s
    * @param listener
    * @param schema
    * @param value
    * @param position
    * @param subposition
    */
   public static void validateField(Segment s, ErrorListener listener, SimpleSchema schema, String value, int position, int subposition)
   {
      if (listener == null || schema == null)
      {
         return;
      }
      // min/max check
      if (!inRange(value, schema.getMinLength(), schema.getMaxLength(), schema.isOptional()))
      {
         // The sub-code is "1" for a null or empty value, "4" when it is shorter than the minimum,
         // and "5" otherwise.
         listener.report(11,
                     "Value for field " + schema.getName() + " has length (" +
                     (value == null ? 0 : value.length()) + ") outside of range [" +
                     schema.getMinLength() + "," + schema.getMaxLength() +
                     "].", s.getIndex(), s.getSegmentName(),
                     "000",
                     "8",
                     StringUtil.isEmpty(value) ? "1" : value.length() < schema.getMinLength() ? "4" : "5",
                     position, s.getStartOffset(position), s.getEndOffset(position));
      }
      // enumeration
      if (!schema.isAllowedValue(value))
      {
         listener.report(12,
                     "Value for field " + schema.getName() + " has value (" +
                     value + ") not included in enumeration.",
                     s.getIndex(), s.getSegmentName(),
                     "000",
                     "8",
                     "7", position, s.getStartOffset(position), s.getEndOffset(position));
      }
      // If the value is modified and has some length
      // and the schema element has a type which is of interest
      if (s.isModified() &&
          value != null && value.length() > 0 &&
          schema.getDataType() > 3)
      {
         boolean badNumber = false;
         boolean negative;
         int dotIndex;
         switch (schema.getDataType())
         {
            // Types 4 and 7 allow a leading minus. Type 4 rejects any dot, and type 7 needs digits
            // on both sides of the first dot. For example, "-12.5" passes for 7 but fails for 4,
            // and "1.2.3" fails for both.
            case 4:
            case 7:
               // leading minus is ok
               negative = value.charAt(0) == '-';
                dotIndex = value.indexOf('.');
               if (dotIndex < 0)
               {
                  if (!SegmentUtils.isDigits(value.substring(negative ? 1 : 0)))
                  {
                     badNumber = true;
                  }
               }
               else
               {
                  if (schema.getDataType() == 4 ||
                      !SegmentUtils.isDigits(value.substring(negative ? 1 : 0, dotIndex)) ||
                      !SegmentUtils.isDigits(value.substring(dotIndex + 1)))
                  {
                     badNumber = true;
                  }
               }
               if (badNumber)
               {
                  listener.report(12,
                              "Value for field " + schema.getName() + " is an invalid  decimal numeric.",
                              s.getIndex(), s.getSegmentName(),
                              "000",
                              "8",
                              "10", position,
                              s.getStartOffset(position), s.getEndOffset(position));                                                            
               }               
               break;
            case 5:
               // Only 6-character yyMMdd and 8-character yyyyMMdd values are accepted.
               if ((value.length() != 6 && value.length() != 8) ||
                   !SegmentUtils.isValidDate(value, value.length() == 6 ? "yyMMdd" : "yyyyMMdd"))
               {
                  listener.report(12,
                              "Value for field " + schema.getName() + " is an invalid date.",
                              s.getIndex(), s.getSegmentName(),
                              "000",
                              "8",
                              "8", position,
                              s.getStartOffset(position), s.getEndOffset(position));               
               }
               break;
            case 6:
               // The value must be all digits, with 4, 6, 7 or 8 characters. Only the hours (≤23)
               // and minutes (≤59) are range-checked. For example, "2359" passes and "2460" fails.
               if (((value.length() != 4 && value.length() != 6 &&
                       value.length() != 7) && value.length() != 8) ||
                   !SegmentUtils.isDigits(value) ||
                   StringUtil.toInt(value.substring(0, 2)) > 23 ||
                   StringUtil.toInt(value.substring(2, 4)) > 59)
               {
                  listener.report(12,
                              "Value for field " + schema.getName() + " is an invalid time.",
                              s.getIndex(), s.getSegmentName(),
                              "000",
                              "8",
                              "9", position,
                              s.getStartOffset(position), s.getEndOffset(position));
               }
               break;
         }
      }
   }

   /**
    * Returns neitherOk if val is null.  An empty val passes if neitherOk is true;
    * otherwise val must be at least min long and, if max > 0, at most max long.
    *
    * @param val string to test
    * @param min min length
    * @param max max length, or 0 or less for no max.
    * @param neitherOk whether a missing or empty value is acceptable
    *
    * @return whether the length of val is acceptable
    */
   private static boolean inRange(String val, int min, int max, boolean neitherOk)
   {
      // For example, with min 2 and max 5: "" passes only when neitherOk is true, "a" fails, and
      // "abcdef" fails. A max of 0 or less means no upper bound.
      if (val == null)
      {
         return neitherOk;
      }
      if (val.length() > 0 || !neitherOk)
      {
         if (val.length() < min)
         {
            return false;
         }
         if (max > 0 && val.length() > max)
         {
            return false;
         }
      }
      return true;
   }

   /**
    * checks if element exists or not. If not, add one new element at correct position.
    *
    * @param index element position.
    * @return capture reference of the special element.
    */
   private Element requireElementAt(int index)
   {
      int size = this.elements.size();
      // find the element
      Element elem = null;
      // A null slot inside the range is replaced. Beyond the end, every gap position gets a fresh
      // element attached to its schema element. For example, size 2 and index 4 add elements at 2,
      // 3 and 4.
      if (index < size)
      {
         elem = (Element) this.elements.get(index);
      }
      if (elem == null)
      {
         elem = new Element();
         attachElementSchema(index, elem);
         // If the element is not found and position falls in range,
         // we replace the null element
         // else we need to add elements to maintain consistency.
         if (index < size)
         {
            this.elements.setElementAt(elem, index);
         }
         else if (index >= size)
         {
            for (int i = size; i < index; i++)
            {
               Element temp = new Element();
               attachElementSchema(i, temp);
               this.elements.add(temp);
            }
            this.elements.add(elem);
         }
         elem = (Element) this.elements.get(index);
      }
      return elem;
   }

   /**
    * Attach the element's schema, if we have a schema for the segment
    * @param pos element's logical position.
    * @param elem element need attach to the schema.
    */
   private void attachElementSchema(int pos, Element elem)
  {
      // Without a segment schema, new elements stay without a schema.
      if (this.schema != null)
      {
         elem.setSchema(this.schema.getElement(pos));
      }
   }
}
