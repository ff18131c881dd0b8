package PelmeDex;

import java.util.ArrayList;

/**
 * An ordered list of EDI components.
 */
class ComponentList {
    private final ArrayList<Component> components = new ArrayList<Component>();

    public int size() {
        return components.size();
    }

    public Component get(int index) {
        return components.get(index);
    }

    public void addComponent(Component comp) {
        components.add(comp);
    }

    /** The component at a 0-based position, adding empty ones up to it. */
    Component require(int index) {
        while (components.size() <= index) {
            components.add(new Component());
        }
        return components.get(index);
    }

    /** Number of components up to and including the last non-empty one. */
    int getUsedCount() {
        int used = components.size();
        while (used > 0 && components.get(used - 1).isEmpty()) {
            used--;
        }
        return used;
    }
}
