// Stand-in for the Apache HBase REST server (Stargate): an in-memory server for the tests and the example.
package PelmeDex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Stand-in for the Apache HBase REST server (Stargate), for the tests and the example.
 * It keeps tables (column families, enabled or not), rows and timestamped cells in memory
 * and answers on a loopback port, as HBase's REST documentation describes:
 * GET / (table list), GET /status/cluster (one live node holding one region per enabled table),
 * GET|PUT|POST|DELETE /table/schema and /table/row[/column[/timestamp]], in protobuf
 * (application/x-protobuf), JSON and XML (row keys, columns and values base64 in JSON and XML);
 * GET / and /status/cluster also as text/plain, their default. Scanners: POST|PUT /table/scanner with a
 * Scanner model (startRow, endRow, columns, startTime/endTime, maxVersions, batch, filter: the filter model's
 * JSON, evaluated as HBase evaluates FilterList, RowFilter, PrefixFilter, SingleColumnValue(Exclude)Filter,
 * ColumnRangeFilter and ColumnPaginationFilter) answers 201 and its Location; GET location?n=rows gives the
 * next rows (204 at the end); DELETE location drops it.
 * By hand: java PelmeDex.HBaseRestStandIn [port] (test classpath; port 8080 by default).
 */
public class HBaseRestStandIn {

    /** A table: its column families, whether it is enabled, its rows in key order. */
    public static final class Table {
        final String name;
        final List<String> families = new ArrayList<>();
        public boolean enabled = true;
        /** row -> column (family:qualifier) -> timestamp, newest first -> value; keys as ISO-8859-1 text, so in byte order */
        final TreeMap<String, TreeMap<String, TreeMap<Long, byte[]>>> rows = new TreeMap<>();

        Table(String name) {
            this.name = name;
        }

        public void put(String row, String column, long timestamp, byte[] value) {
            rows.computeIfAbsent(row, r -> new TreeMap<>()).computeIfAbsent(column, c -> new TreeMap<>(Collections.reverseOrder()))
                .put(timestamp, value);
        }
    }

    /** A JSON object or XML element: attributes, child elements, text ("$" in JSON). */
    static final class Obj {
        final String name;
        final Map<String, Object> attrs = new LinkedHashMap<>();
        final List<Obj> children = new ArrayList<>();
        String text = null;

        Obj(String name) {
            this.name = name;
        }

        Obj attr(String key, Object value) {
            attrs.put(key, value);
            return this;
        }

        Obj add(Obj child) {
            children.add(child);
            return this;
        }

        String get(String key) {
            Object value = attrs.get(key);
            return value == null ? null : value.toString();
        }
    }

    /** Builds a protobuf message. */
    static final class Proto {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Proto varint(int field, long value) {
            raw(field << 3);
            raw(value);
            return this;
        }

        Proto bytes(int field, byte[] value) {
            raw(field << 3 | 2);
            raw(value.length);
            out.writeBytes(value);
            return this;
        }

        Proto string(int field, String value) {
            return bytes(field, value.getBytes(StandardCharsets.UTF_8));
        }

        Proto message(int field, Proto value) {
            return bytes(field, value.out.toByteArray());
        }

        private void raw(long value) {
            for (; (value & ~0x7FL) != 0; value >>>= 7) out.write((int) (value & 0x7F | 0x80));
            out.write((int) value);
        }

        /** The fields of a message: {field number, Long or byte[]}. */
        static List<Object[]> read(byte[] data) {
            List<Object[]> fields = new ArrayList<>();
            int[] pos = {0};
            while (pos[0] < data.length) {
                long tag = varint(data, pos);
                if ((tag & 7) == 0) fields.add(new Object[] {(int) (tag >>> 3), varint(data, pos)});
                else if ((tag & 7) == 2) {
                    int length = (int) varint(data, pos);
                    byte[] value = new byte[length];
                    System.arraycopy(data, pos[0], value, 0, length);
                    pos[0] += length;
                    fields.add(new Object[] {(int) (tag >>> 3), value});
                } else pos[0] += (tag & 7) == 1 ? 8 : 4;
            }
            return fields;
        }

        private static long varint(byte[] data, int[] pos) {
            long value = 0;
            for (int shift = 0; ; shift += 7) {
                byte b = data[pos[0]++];
                value |= (long) (b & 0x7F) << shift;
                if (b >= 0) return value;
            }
        }
    }

    private static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** An open scanner: its rows as {row, cells {column, timestamp, value}}, the next row, and the next cell of it. */
    private static final class Scanner {
        final List<Object[]> rows = new ArrayList<>();
        final int batch;
        int row = 0;
        int cell = 0;

        Scanner(int batch) {
            this.batch = batch;
        }
    }

    private final Map<String, Table> tables = new TreeMap<>();
    private final Map<String, Scanner> scanners = new TreeMap<>();
    private int scannerCount = 0;
    /** The Location header of the answer being made. */
    private String location = null;
    private final HttpServer server;
    private long clock = 0;

    private HBaseRestStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts on the loopback port, 0 for a free one. */
    public static HBaseRestStandIn start(int port) throws IOException {
        return new HBaseRestStandIn(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Creates (or replaces) a table with its column families. */
    public synchronized Table table(String name, String... families) {
        Table table = new Table(name);
        table.families.addAll(List.of(families));
        tables.put(name, table);
        return table;
    }

    public static void main(String[] args) throws IOException {
        HBaseRestStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("HBase REST stand-in listening on " + standIn.url());
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "text/plain";
        byte[] answer;
        try {
            String[] parts = exchange.getRequestURI().getRawPath().substring(1).split("/", -1);
            for (int i = 0; i < parts.length; i++) parts[i] = URLDecoder.decode(parts[i], StandardCharsets.ISO_8859_1);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String in = format(exchange.getRequestHeaders().getFirst("Content-Type"));
            String out = format(exchange.getRequestHeaders().getFirst("Accept"));
            String method = exchange.getRequestMethod();
            boolean textDefault = parts[0].isEmpty() || parts[0].equals("status");
            if (out == null) out = textDefault ? "text" : "xml";
            if (out.equals("text") && !textDefault) throw new Failure(406, "Not Acceptable");
            type = out.equals("protobuf") ? "application/x-protobuf" : out.equals("json") ? "application/json" : out.equals("xml") ? "text/xml" : type;
            location = null;
            Object result = route(method, parts, in, body, out, exchange.getRequestURI().getRawQuery());
            if (result instanceof Integer) {
                status = (Integer) result;
                result = "";
            }
            answer = render(result, out);
        } catch (Failure f) {
            status = f.status;
            type = "text/plain";
            answer = f.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            type = "text/plain";
            answer = ("Bad request: " + e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (location != null) exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private static String format(String mime) {
        if (mime == null) return null;
        mime = mime.toLowerCase();
        if (mime.contains("protobuf")) return "protobuf";
        if (mime.contains("json")) return "json";
        if (mime.contains("xml")) return "xml";
        return mime.contains("text/plain") ? "text" : null;
    }

    /** The answer: a String (text), an Obj (JSON or XML), a Proto, or an Integer status with no body. */
    private Object route(String method, String[] parts, String in, byte[] body, String out, String query) throws Failure {
        if (parts.length == 1 && parts[0].isEmpty() && method.equals("GET")) return tableList(out);
        if (parts.length == 2 && parts[0].equals("status") && parts[1].equals("cluster") && method.equals("GET"))
            return clusterStatus(out);
        if (parts.length < 2 || parts[1].isEmpty()) throw new Failure(404, "Not found");
        Table table = tables.get(parts[0]);
        if (parts.length == 2 && parts[1].equals("schema")) {
            if (method.equals("GET")) return schema(existing(table), out);
            if (method.equals("DELETE")) {
                tables.remove(existing(table).name);
                return 200;
            }
            if (!method.equals("PUT") && !method.equals("POST")) throw new Failure(405, "Method Not Allowed");
            List<String> families = families(in, body);
            boolean created = table == null;
            if (created) table = table(parts[0]);
            else if (method.equals("PUT")) table.families.clear();
            for (String family : families) if (!table.families.contains(family)) table.families.add(family);
            return created ? 201 : 200;
        }
        existing(table);
        if (parts[1].equals("scanner")) return scanner(table, method, parts, in, body, out, query);
        String column = parts.length > 2 ? parts[2] : null;
        Long timestamp = parts.length > 3 ? Long.valueOf(parts[3]) : null;
        switch (method) {
            case "GET":
                return cellSet(table, parts[1], column, timestamp, out);
            case "PUT":
            case "POST":
                store(table, parts[1], in, body);
                return 200;
            case "DELETE":
                delete(table, parts[1], column, timestamp);
                return 200;
            default:
                throw new Failure(405, "Method Not Allowed");
        }
    }

    private static Table existing(Table table) throws Failure {
        if (table == null) throw new Failure(404, "Not found");
        return table;
    }

    private Object tableList(String out) {
        if (out.equals("text")) return String.join("\n", tables.keySet()) + "\n";
        if (out.equals("protobuf")) {
            Proto list = new Proto();
            for (String name : tables.keySet()) list.string(1, name);
            return list;
        }
        Obj list = new Obj("TableList");
        for (String name : tables.keySet()) list.add(new Obj("table").attr("name", name));
        return list;
    }

    private Object clusterStatus(String out) {
        List<String> regions = new ArrayList<>();
        for (Table table : tables.values())
            if (table.enabled) regions.add(table.name + ",,1." + Integer.toHexString(table.name.hashCode()) + ".");
        String nodeName = url().substring(7);
        if (out.equals("text")) return "1 live servers, 0 dead servers, " + regions.size() + " average load\n\n    " + nodeName + "\n        "
            + String.join("\n        ", regions) + "\n";
        if (out.equals("protobuf")) {
            Proto node = new Proto().string(1, nodeName).varint(4, 1);
            for (String region : regions) node.message(6, new Proto().bytes(1, region.getBytes(StandardCharsets.UTF_8)));
            return new Proto().message(1, node).varint(3, regions.size());
        }
        boolean xml = out.equals("xml");
        Obj node = new Obj(xml ? "Node" : "LiveNodes").attr("name", nodeName).attr("startCode", 1L);
        for (String region : regions) node.add(new Obj("Region").attr("name", base64(region.getBytes(StandardCharsets.UTF_8))));
        Obj status = new Obj("ClusterStatus").attr("regions", (long) regions.size()).attr("requests", 0L)
            .attr("averageLoad", (long) regions.size());
        return status.add(xml ? new Obj("LiveNodes").add(node) : node);
    }

    private Object schema(Table table, String out) {
        if (out.equals("protobuf")) {
            Proto schema = new Proto().string(1, table.name);
            for (String family : table.families) schema.message(3, new Proto().string(1, family));
            return schema;
        }
        Obj schema = new Obj("TableSchema").attr("name", table.name);
        for (String family : table.families) schema.add(new Obj("ColumnSchema").attr("name", family));
        return schema;
    }

    private List<String> families(String in, byte[] body) throws Failure {
        List<String> families = new ArrayList<>();
        if ("protobuf".equals(in)) {
            for (Object[] field : Proto.read(body))
                if ((int) field[0] == 3)
                    for (Object[] column : Proto.read((byte[]) field[1]))
                        if ((int) column[0] == 1) families.add(new String((byte[]) column[1], StandardCharsets.UTF_8));
        } else {
            for (Obj column : parse(in, body, "TableSchema").children) families.add(column.get("name"));
        }
        return families;
    }

    /** The newest version of each cell of the row (only the column or family, only at the timestamp, when given). */
    private Object cellSet(Table table, String row, String column, Long timestamp, String out) throws Failure {
        Map<String, TreeMap<Long, byte[]>> columns = table.rows.get(row);
        List<Object[]> cells = new ArrayList<>();
        for (Map.Entry<String, TreeMap<Long, byte[]>> cell : columns == null ? List.<Map.Entry<String, TreeMap<Long, byte[]>>>of() : columns.entrySet()) {
            String name = cell.getKey();
            if (column != null && !name.equals(column) && !name.startsWith(column + ":")) continue;
            Map.Entry<Long, byte[]> version = timestamp == null ? cell.getValue().firstEntry()
                : cell.getValue().containsKey(timestamp) ? Map.entry(timestamp, cell.getValue().get(timestamp)) : null;
            if (version != null) cells.add(new Object[] {name, version.getKey(), version.getValue()});
        }
        if (cells.isEmpty()) throw new Failure(404, "Not found");
        return cellSet(List.<Object[]>of(new Object[] {row, cells}), out);
    }

    /** A CellSet of rows {row, cells {column, timestamp, value}}. */
    @SuppressWarnings("unchecked")
    private static Object cellSet(List<Object[]> rows, String out) {
        Proto set = new Proto();
        Obj setObj = new Obj("CellSet");
        for (Object[] row : rows) {
            byte[] key = latin1((String) row[0]);
            Proto rowProto = new Proto().bytes(1, key);
            Obj rowObj = new Obj("Row").attr("key", base64(key));
            for (Object[] cell : (List<Object[]>) row[1]) {
                rowProto.message(2, new Proto().bytes(1, key).bytes(2, latin1((String) cell[0])).varint(3, (Long) cell[1]).bytes(4, (byte[]) cell[2]));
                Obj cellObj = new Obj("Cell").attr("column", base64(latin1((String) cell[0]))).attr("timestamp", cell[1]);
                cellObj.text = base64((byte[]) cell[2]);
                rowObj.add(cellObj);
            }
            set.message(1, rowProto);
            setObj.add(rowObj);
        }
        return out.equals("protobuf") ? set : setObj;
    }

    /** Creates a scanner (201, its Location), gives its next rows (?n=, 204 when none are left) or deletes it. */
    private Object scanner(Table table, String method, String[] parts, String in, byte[] body, String out, String query) throws Failure {
        if (parts.length == 2 && (method.equals("POST") || method.equals("PUT"))) {
            Obj model = scannerModel(in, body);
            String start = model.get("startRow") == null ? "" : text(unbase64(model.get("startRow")));
            String end = model.get("endRow") == null ? null : text(unbase64(model.get("endRow")));
            long startTime = model.get("startTime") == null ? 0 : Long.parseLong(model.get("startTime"));
            long endTime = model.get("endTime") == null ? Long.MAX_VALUE : Long.parseLong(model.get("endTime"));
            int maxVersions = model.get("maxVersions") == null ? Integer.MAX_VALUE : Integer.parseInt(model.get("maxVersions"));
            List<String> wanted = new ArrayList<>();
            String filter = model.get("filter");
            for (Obj child : model.children) {
                if (child.name.equals("column")) wanted.add(text(unbase64(child.text)));
                if (child.name.equals("filter")) filter = child.text;
            }
            JsonObject filterJson = filter == null || filter.isEmpty() ? null : JsonParser.parseString(filter).getAsJsonObject();
            Scanner scanner = new Scanner(model.get("batch") == null ? Integer.MAX_VALUE : Integer.parseInt(model.get("batch")));
            for (Map.Entry<String, TreeMap<String, TreeMap<Long, byte[]>>> row : table.rows.tailMap(start, true).entrySet()) {
                if (end != null && row.getKey().compareTo(end) >= 0) break;
                List<Object[]> cells = new ArrayList<>();
                for (Map.Entry<String, TreeMap<Long, byte[]>> column : row.getValue().entrySet()) {
                    String name = column.getKey();
                    if (!wanted.isEmpty() && !wanted.contains(name) && !wanted.contains(name.split(":", 2)[0])) continue;
                    int versions = 0;
                    for (Map.Entry<Long, byte[]> version : column.getValue().entrySet())
                        if (version.getKey() >= startTime && version.getKey() < endTime && versions++ < maxVersions)
                            cells.add(new Object[] {name, version.getKey(), version.getValue()});
                }
                if (filterJson != null) cells = filter(filterJson, row.getKey(), cells);
                if (cells != null && !cells.isEmpty()) scanner.rows.add(new Object[] {row.getKey(), cells});
            }
            String id = Integer.toString(++scannerCount);
            scanners.put(id, scanner);
            location = url() + "/" + parts[0] + "/scanner/" + id;
            return 201;
        }
        Scanner scanner = parts.length == 3 ? scanners.get(parts[2]) : null;
        if (scanner == null) throw new Failure(404, "Not found");
        if (method.equals("DELETE")) {
            scanners.remove(parts[2]);
            return 200;
        }
        if (!method.equals("GET")) throw new Failure(405, "Method Not Allowed");
        int n = query != null && query.matches("(.*&)?n=\\d+(&.*)?") ? Integer.parseInt(query.replaceAll("(.*&)?n=(\\d+).*", "$2")) : Integer.MAX_VALUE;
        List<Object[]> page = new ArrayList<>();
        for (int cells = scanner.batch; page.size() < n && cells > 0 && scanner.row < scanner.rows.size(); ) {
            Object[] row = scanner.rows.get(scanner.row);
            @SuppressWarnings("unchecked") List<Object[]> all = (List<Object[]>) row[1];
            List<Object[]> part = all.subList(scanner.cell, Math.min(all.size(), scanner.cell + cells));
            page.add(new Object[] {row[0], part});
            cells -= part.size();
            scanner.cell += part.size();
            if (scanner.cell == all.size()) {
                scanner.row++;
                scanner.cell = 0;
            }
        }
        return page.isEmpty() ? (Object) 204 : cellSet(page, out);
    }

    /** The Scanner model of a body: attributes (row keys and columns in base64) and column and filter children. */
    private static Obj scannerModel(String in, byte[] body) throws Failure {
        if (!"protobuf".equals(in)) return parse(in, body, "Scanner");
        Obj model = new Obj("Scanner");
        String[] names = {null, "startRow", "endRow", "column", "batch", "startTime", "endTime", "maxVersions", "filter"};
        for (Object[] field : Proto.read(body)) {
            int number = (int) field[0];
            if (number >= names.length) continue;
            Object value = field[1] instanceof byte[] ? (number == 8 ? new String((byte[]) field[1], StandardCharsets.UTF_8) : base64((byte[]) field[1])) : field[1];
            if (number == 3) model.add(text("column", (String) value));
            else model.attr(names[number], value);
        }
        return model;
    }

    /** The cells of the row the filter keeps (null when it drops the row), as HBase's filters do. */
    private static List<Object[]> filter(JsonObject filter, String row, List<Object[]> cells) throws Failure {
        String type = filter.get("type").getAsString();
        switch (type) {
            case "FilterList": {
                boolean all = filter.get("op").getAsString().equals("MUST_PASS_ALL");
                List<Object[]> kept = all ? cells : new ArrayList<>();
                boolean passed = all;
                for (JsonElement member : filter.getAsJsonArray("filters")) {
                    List<Object[]> result = filter(member.getAsJsonObject(), row, all ? kept : cells);
                    if (all && result == null) return null;
                    if (all) kept = result;
                    else if (result != null) {
                        passed = true;
                        kept.addAll(result);
                    }
                }
                if (!passed) return null;
                return all ? kept : cells.stream().filter(kept::contains).collect(java.util.stream.Collectors.toList());
            }
            case "RowFilter":
                return compare(filter, latin1(row)) ? cells : null;
            case "PrefixFilter":
                return row.startsWith(text(unbase64(filter.get("value").getAsString()))) ? cells : null;
            case "SingleColumnValueFilter":
            case "SingleColumnValueExcludeFilter": {
                String column = text(unbase64(filter.get("family").getAsString())) + ":" + text(unbase64(filter.get("qualifier").getAsString()));
                boolean latest = !filter.has("latestVersion") || filter.get("latestVersion").getAsBoolean();
                boolean found = false;
                boolean passes = false;
                for (Object[] cell : cells) {
                    if (!cell[0].equals(column) || (latest && found)) continue;
                    found = true;
                    passes |= compare(filter, (byte[]) cell[2]);
                }
                if (!found) return filter.has("ifMissing") && filter.get("ifMissing").getAsBoolean() ? null : cells;
                if (!passes) return null;
                if (type.equals("SingleColumnValueFilter")) return cells;
                List<Object[]> rest = new ArrayList<>(cells);
                rest.removeIf(cell -> cell[0].equals(column));
                return rest;
            }
            case "ColumnRangeFilter": {
                String min = filter.has("minColumn") ? text(unbase64(filter.get("minColumn").getAsString())) : null;
                String max = filter.has("maxColumn") ? text(unbase64(filter.get("maxColumn").getAsString())) : null;
                boolean minIn = filter.get("minColumnInclusive").getAsBoolean();
                boolean maxIn = filter.get("maxColumnInclusive").getAsBoolean();
                List<Object[]> kept = new ArrayList<>();
                for (Object[] cell : cells) {
                    String qualifier = ((String) cell[0]).split(":", 2)[1];
                    int low = min == null ? 1 : qualifier.compareTo(min);
                    int high = max == null ? -1 : qualifier.compareTo(max);
                    if ((low > 0 || (minIn && low == 0)) && (high < 0 || (maxIn && high == 0))) kept.add(cell);
                }
                return kept;
            }
            case "ColumnPaginationFilter": {
                int limit = filter.get("limit").getAsInt();
                int offset = filter.get("offset").getAsInt();
                List<Object[]> kept = new ArrayList<>();
                List<String> columns = new ArrayList<>();
                for (Object[] cell : cells) {
                    if (!columns.contains(cell[0])) columns.add((String) cell[0]);
                    int index = columns.indexOf(cell[0]);
                    if (index >= offset && index < offset + limit) kept.add(cell);
                }
                return kept;
            }
            default:
                throw new Failure(400, "Unknown filter type " + type);
        }
    }

    /** Whether the data compares with the filter's comparator as its op says (HBase's CompareFilter). */
    private static boolean compare(JsonObject filter, byte[] data) throws Failure {
        JsonObject comparator = filter.getAsJsonObject("comparator");
        String value = comparator.get("value").getAsString();
        int result;
        switch (comparator.get("type").getAsString()) {
            case "BinaryComparator":
                result = Arrays.compareUnsigned(unbase64(value), data);
                break;
            case "BinaryPrefixComparator":
                byte[] prefix = unbase64(value);
                result = Arrays.compareUnsigned(prefix, Arrays.copyOf(data, Math.min(data.length, prefix.length)));
                break;
            case "SubstringComparator":
                result = new String(data, StandardCharsets.UTF_8).toLowerCase().contains(value.toLowerCase()) ? 0 : 1;
                break;
            case "RegexStringComparator":
                result = Pattern.compile(value).matcher(text(data)).find() ? 0 : 1;
                break;
            default:
                throw new Failure(400, "Unknown comparator " + comparator.get("type"));
        }
        switch (filter.get("op").getAsString()) {
            case "EQUAL": return result == 0;
            case "NOT_EQUAL": return result != 0;
            case "LESS": return result > 0;
            case "LESS_OR_EQUAL": return result >= 0;
            case "GREATER": return result < 0;
            case "GREATER_OR_EQUAL": return result <= 0;
            default: throw new Failure(400, "Unknown op " + filter.get("op"));
        }
    }

    /** Stores the cells of a CellSet body; a row without key is the row of the address. */
    private void store(Table table, String urlRow, String in, byte[] body) throws Failure {
        List<Object[]> cells = new ArrayList<>();
        if ("protobuf".equals(in)) {
            for (Object[] row : Proto.read(body)) {
                if ((int) row[0] != 1) continue;
                String key = urlRow;
                for (Object[] field : Proto.read((byte[]) row[1])) {
                    if ((int) field[0] == 1) key = text((byte[]) field[1]);
                    if ((int) field[0] != 2) continue;
                    Object[] cell = {key, null, null, new byte[0]};
                    for (Object[] part : Proto.read((byte[]) field[1])) {
                        if ((int) part[0] == 2) cell[1] = text((byte[]) part[1]);
                        if ((int) part[0] == 3) cell[2] = part[1];
                        if ((int) part[0] == 4) cell[3] = part[1];
                    }
                    cells.add(cell);
                }
            }
        } else {
            for (Obj row : parse(in, body, "CellSet").children) {
                String key = row.get("key") == null ? urlRow : text(unbase64(row.get("key")));
                for (Obj cell : row.children) {
                    String time = cell.get("timestamp");
                    cells.add(new Object[] {key, text(unbase64(cell.get("column"))), time == null ? null : Long.valueOf(time),
                        unbase64(cell.text == null ? "" : cell.text)});
                }
            }
        }
        for (Object[] cell : cells) {
            String column = (String) cell[1];
            if (column == null || !table.families.contains(column.split(":", 2)[0]))
                throw new Failure(404, "Column family of " + column + " does not exist in table " + table.name);
        }
        for (Object[] cell : cells) {
            clock = Math.max(clock + 1, System.currentTimeMillis());
            table.put((String) cell[0], (String) cell[1], cell[2] != null ? (Long) cell[2] : clock, (byte[]) cell[3]);
        }
    }

    /** Deletes the row, or one column or family of it, or the versions at or before the timestamp. */
    private void delete(Table table, String row, String column, Long timestamp) throws Failure {
        TreeMap<String, TreeMap<Long, byte[]>> columns = table.rows.get(row);
        if (columns == null) throw new Failure(404, "Not found");
        if (column == null) {
            table.rows.remove(row);
            return;
        }
        columns.keySet().removeIf(name -> timestamp == null && (name.equals(column) || name.startsWith(column + ":")));
        if (timestamp != null && columns.containsKey(column)) columns.get(column).tailMap(timestamp, true).clear();
        columns.values().removeIf(Map::isEmpty);
        if (columns.isEmpty()) table.rows.remove(row);
    }

    private static Obj parse(String in, byte[] body, String root) throws Failure {
        try {
            if ("json".equals(in)) return fromJson(root, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            if ("xml".equals(in))
                return fromXml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement());
        } catch (Exception e) {
            throw new Failure(400, "Bad request: " + e.getMessage());
        }
        throw new Failure(415, "Unsupported Media Type");
    }

    private static Obj fromJson(String name, JsonObject json) {
        Obj obj = new Obj(name);
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonArray()) {
                for (JsonElement child : value.getAsJsonArray())
                    if (child.isJsonObject()) obj.add(fromJson(entry.getKey(), child.getAsJsonObject()));
                    else obj.add(text(entry.getKey(), child.getAsString()));
            } else if (value.isJsonObject()) {
                obj.add(fromJson(entry.getKey(), value.getAsJsonObject()));
            } else if (entry.getKey().equals("$")) {
                obj.text = value.getAsString();
            } else {
                obj.attr(entry.getKey(), value.getAsString());
            }
        }
        return obj;
    }

    private static Obj text(String name, String text) {
        Obj obj = new Obj(name);
        obj.text = text;
        return obj;
    }

    private static Obj fromXml(Element element) {
        Obj obj = new Obj(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) obj.attr(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof Element) obj.add(fromXml((Element) child));
        if (obj.children.isEmpty()) obj.text = element.getTextContent().trim();
        return obj;
    }

    private static byte[] render(Object result, String out) {
        if (result instanceof Proto) return ((Proto) result).out.toByteArray();
        if (result instanceof String) return ((String) result).getBytes(StandardCharsets.UTF_8);
        Obj obj = (Obj) result;
        if (out.equals("json")) return toJson(obj).toString().getBytes(StandardCharsets.UTF_8);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
        toXml(obj, xml);
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JsonObject toJson(Obj obj) {
        JsonObject json = new JsonObject();
        obj.attrs.forEach((key, value) -> {
            if (value instanceof Long) json.addProperty(key, (Long) value);
            else json.addProperty(key, value.toString());
        });
        if (obj.text != null) json.addProperty("$", obj.text);
        for (Obj child : obj.children) {
            if (!json.has(child.name)) json.add(child.name, new JsonArray());
            json.getAsJsonArray(child.name).add(toJson(child));
        }
        return json;
    }

    private static void toXml(Obj obj, StringBuilder xml) {
        xml.append('<').append(obj.name);
        obj.attrs.forEach((key, value) -> xml.append(' ').append(key).append("=\"").append(escape(value.toString())).append('"'));
        if (obj.children.isEmpty() && obj.text == null) {
            xml.append("/>");
            return;
        }
        xml.append('>');
        if (obj.text != null) xml.append(escape(obj.text));
        for (Obj child : obj.children) toXml(child, xml);
        xml.append("</").append(obj.name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] unbase64(String text) {
        return Base64.getDecoder().decode(text);
    }

    private static byte[] latin1(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
