package PelmeDex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a JSON document from values put at paths such as /json/Row[0]/Cell[1]/column: the
 * first step names the document, a step name[i] is element i of the array name.
 */
public class JsonBuilder {
    private final Map<String, Object> root = new LinkedHashMap<>();

    public void put(String path, String value, int kind) throws HBaseException {
        String[] steps = path.split("/");
        if (steps.length < 3 || !steps[0].isEmpty())
            throw new ParseError("Not a JSON path: " + path);
        String json = kind == JsonOptions.TEXT ? "\"" + JsonEscaper.escape(value) + "\"" : value;
        Map<String, Object> node = root;
        try {
            for (int i = 2; i < steps.length; i++) {
                String step = steps[i];
                int bracket = step.indexOf('[');
                boolean last = i == steps.length - 1;
                if (bracket == -1) {
                    if (last) node.put(step, json);
                    else node = (Map<String, Object>) node.computeIfAbsent(step, k -> new LinkedHashMap<String, Object>());
                    continue;
                }
                int index = Integer.parseInt(step.substring(bracket + 1, step.length() - 1));
                List<Object> array = (List<Object>) node.computeIfAbsent(step.substring(0, bracket), k -> new ArrayList<Object>());
                while (array.size() <= index) array.add(new LinkedHashMap<String, Object>());
                if (last) array.set(index, json);
                else node = (Map<String, Object>) array.get(index);
            }
        } catch (RuntimeException e) {
            throw new ParseError("Not a JSON path: " + path);
        }
    }

    @Override
    public String toString() {
        StringBuilder json = new StringBuilder();
        write(root, json);
        return json.toString();
    }

    private static void write(Object node, StringBuilder json) {
        if (node instanceof Map) {
            json.append('{');
            for (Iterator<Map.Entry<String, Object>> it = ((Map<String, Object>) node).entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, Object> entry = it.next();
                json.append('"').append(JsonEscaper.escape(entry.getKey())).append("\":");
                write(entry.getValue(), json);
                if (it.hasNext()) json.append(',');
            }
            json.append('}');
        } else if (node instanceof List) {
            json.append('[');
            for (Iterator<Object> it = ((List<Object>) node).iterator(); it.hasNext();) {
                write(it.next(), json);
                if (it.hasNext()) json.append(',');
            }
            json.append(']');
        } else {
            json.append(node);
        }
    }
}
