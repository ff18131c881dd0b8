package PelmeDex;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Writes an object as its class name and the values of its fields. */
final class ObjectPrinter {
    private final StringBuilder out = new StringBuilder();

    private ObjectPrinter() {
    }

    static ObjectPrinter create() {
        return new ObjectPrinter();
    }

    void write(Object object) throws IllegalAccessException {
        this.out.append(object.getClass().getSimpleName()).append(" {");
        String separator = "";
        for (Class<?> c = object.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    this.out.append(separator).append(field.getName()).append('=').append(field.get(object));
                    separator = ", ";
                }
            }
        }
        this.out.append('}');
    }

    String output() {
        return this.out.toString();
    }
}
