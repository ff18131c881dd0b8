package PelmeDex;

/**
 * The separators and terminator of an EDI interchange; '\0' where one is not used.
 */
class Delimiters {
    private final char firstSeparator;
    private final char elementSeparator;
    private final char componentSeparator;
    private final char subComponentSeparator;
    private final char repeatSeparator;
    private final char terminator;

    /**
     * @param first        between the segment id and its first element (usually the element separator)
     * @param element      between elements
     * @param component    between the components of an element
     * @param subComponent between the sub-components of a component
     * @param repeat       between the repetitions of an element
     * @param terminator   after the segment
     */
    public Delimiters(char first, char element, char component, char subComponent, char repeat, char terminator) {
        this.firstSeparator = first;
        this.elementSeparator = element;
        this.componentSeparator = component;
        this.subComponentSeparator = subComponent;
        this.repeatSeparator = repeat;
        this.terminator = terminator;
    }

    public char getFirstSeparator() {
        return firstSeparator;
    }

    public char getElementSeparator() {
        return elementSeparator;
    }

    public char getComponentSeparator() {
        return componentSeparator;
    }

    public char getSubComponentSeparator() {
        return subComponentSeparator;
    }

    public char getRepeatSeparator() {
        return repeatSeparator;
    }

    public char getTerminator() {
        return terminator;
    }
}
