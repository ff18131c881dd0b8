package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The response writers write the rows that get-row operations against the HBase REST stand-in push. */
class ResponseWritersTest {

    static HBaseRestStandIn hbase;

    @BeforeAll
    static void start() throws Exception {
        hbase = HBaseRestStandIn.start(0);
        HBaseRestStandIn.Table table = hbase.table("w", "cf");
        table.put("r1", "cf:a", 1, "x,y".getBytes(StandardCharsets.UTF_8));
        table.put("r1", "cf:b", 1, "say \"hi\"".getBytes(StandardCharsets.UTF_8));
        table.put("r1", "cf:c", 1, "two\r\nlines été".getBytes(StandardCharsets.UTF_8));
        table.put("r2", "cf:a", 1, "plain".getBytes(StandardCharsets.UTF_8));
        table.put("r2", "cf:b", 1, "tab\there".getBytes(StandardCharsets.UTF_8));
    }

    @AfterAll
    static void stop() {
        hbase.stop();
    }

    /** Gets rows r1 and r2 of table w, writing each row the operation pushes with the writer; returns what it wrote. */
    static ByteArrayOutputStream writeRows(EvalContext engine, ResponseWriter writer) throws Exception {
        ConnectionSettings settings = new ConnectionSettings();
        settings.set("Server", "http://127.0.0.1");
        settings.set("Port", hbase.url().substring(hbase.url().lastIndexOf(':') + 1));
        engine.setProperty("connection", settings);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        engine.output = out;
        writer.configure(engine);
        for (String key : new String[] {"r1", "r2"})
            new ItemCallContext(engine).run(row -> writer.writeFeed(engine, ((RssItemAdapter) row).getItem()),
                new RowGetHandler(), "TableName", "w", "rowkey", key);
        return out;
    }

    static Document parse(ByteArrayOutputStream out, boolean namespaces) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaces);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    void atomFeedHasOneEntryPerRowWithItsNamespacesDeclaredAndIsClosed() throws Exception {
        EvalContext engine = new EvalContext();
        engine.response().header.setSingleValue("rss:title", "Rows of w");
        engine.response().header.setSingleValue("geo:place", "here");
        engine.response().header.setSingleValue("app:version", "1");
        engine.response().header.getNamespaceUris().put("geo", "http://example.com/geo");
        AtomFeedWriter writer = new AtomFeedWriter();
        ByteArrayOutputStream out = writeRows(engine, writer);
        writer.finish(engine);

        Element feed = parse(out, true).getDocumentElement();
        String atom = "http://www.w3.org/2005/Atom";
        assertEquals(atom, feed.getNamespaceURI());
        assertEquals("feed", feed.getLocalName());
        assertEquals("Rows of w", feed.getElementsByTagNameNS(atom, "title").item(0).getTextContent());
        assertEquals("here", feed.getElementsByTagNameNS("http://example.com/geo", "place").item(0).getTextContent());
        assertEquals(2, feed.getElementsByTagNameNS(atom, "entry").getLength());
        Element second = (Element) feed.getElementsByTagNameNS(atom, "entry").item(1);
        assertEquals("r2", second.getElementsByTagNameNS(NamespaceDecl.ANONYMOUS, "rowkey").item(0).getTextContent());
        assertEquals("tab\there", second.getElementsByTagName("cf:b").item(0).getTextContent());
        // UTF-8 as declared
        assertEquals("two\r\nlines été".replace("\r\n", "\n"), feed.getElementsByTagName("cf:c").item(0).getTextContent());
    }

    @Test
    void atomXmlHasOneElementPerRowWithTheSelectedColumns() throws Exception {
        TableReference w = new TableReference(null, null, "w", null);
        TypedList<ConverterSpec> columns = new TypedList<ConverterSpec>();
        columns.add(new ColumnEntry(w, "rowkey", null));
        columns.add(new ColumnEntry(w, "cf:c", null));
        SelectStatement select = new SelectStatement(null);
        select.setSelectList(columns, false);
        AtomXmlWriter writer = new AtomXmlWriter();
        writer.select = select;
        writer.entityName = "w";
        EvalContext engine = new EvalContext();
        ByteArrayOutputStream out = writeRows(engine, writer);
        writer.finish(engine);

        Element root = parse(out, false).getDocumentElement();
        assertEquals("w", root.getTagName());
        assertEquals(2, root.getElementsByTagName("element").getLength());
        Element second = (Element) root.getElementsByTagName("element").item(1);
        assertEquals(2, second.getElementsByTagName("*").getLength());
        assertEquals("r2", second.getElementsByTagName("rowkey").item(0).getTextContent());
        assertEquals("true", ((Element) second.getElementsByTagName("cf:c").item(0)).getAttribute("m:null"));
    }

    @Test
    void csvAndTsvQuoteTheCellsTakeTheColumnsFromTheQueryAndNameTheFile() throws Exception {
        EvalContext engine = new EvalContext();
        engine.request.format = "csv";
        engine.request.queryString = "@csv&columnnames=rowkey,cf:a,cf:b,cf:c&x=1";
        engine.response().header.setSingleValue("rss:title", "w rows");
        CsvResponseWriter writer = new CsvResponseWriter();
        assertEquals("rowkey,a,b,c\r\nr1,\"x,y\",\"say \"\"hi\"\"\",twolines été\r\nr2,plain,tab\there,",
            writeRows(engine, writer).toString(StandardCharsets.UTF_8));
        assertEquals(Map.of("Content-Disposition", "attachment; filename=w rows.csv"), engine.response().headers);

        engine = new EvalContext();
        engine.request.format = "tsv";
        engine.request.queryString = "filename=w.tsv&columnnames=rowkey,cf:b";
        writer = new CsvResponseWriter();
        assertEquals("rowkey\tb\r\nr1\t\"say \"\"hi\"\"\"\r\nr2\t\"tab\there\"", writeRows(engine, writer).toString(StandardCharsets.UTF_8));
        assertEquals(Map.of("Content-Disposition", "attachment; filename=w.tsv"), engine.response().headers);

        // the column list is found as its own parameter and decoded
        engine = new EvalContext();
        engine.request.format = "csv";
        engine.request.queryString = "title=columnnames&columnnames=rowkey%2Ccf%3Ab";
        assertEquals("rowkey,b\r\nr1,\"say \"\"hi\"\"\"\r\nr2,tab\there", writeRows(engine, new CsvResponseWriter()).toString(StandardCharsets.UTF_8));
    }
}
