package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Scripts parsed by ScriptParser and evaluated by an EvalContext; the rows they push are checked. */
class ScriptEngineTest {

    /** The named value of each row the script pushes, the current item holding the given name/value pairs. */
    static List<String> run(EvalContext context, String body, String name, String... items) throws HBaseException {
        List<String> pushed = new ArrayList<>();
        Row row = new Row();
        for (int i = 0; i + 1 < items.length; i += 2) row.setAttribute(items[i], items[i + 1], false);
        context.pushRow(row);
        context.pushHandler((ctx, item) -> pushed.add(item.getValue(name, false)));
        ScriptParser.parse("test.rsb", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\n" + body + "</rsb:script>")
            .handler.process(context);
        return pushed;
    }

    static List<String> run(String body, String name, String... items) throws HBaseException {
        return run(new EvalContext(), body, name, items);
    }

    @Test
    void anErrorInTryGoesToTheCatchOfItsCodeWithItInErrorAndPassesOtherCatches() throws Exception {
        String body = "<rsb:try>\n<rsb:call op='NoSuchOperation'/>\n<rsb:push v='after'/>\n"
            + "<rsb:catch code='rsb:other'><rsb:push v='other'/></rsb:catch>\n"
            + "<rsb:catch code='rsb:c*'><rsb:push v='[_code] [$_error._message] [_error._details] [title]'/></rsb:catch>\n"
            + "</rsb:try>\n<rsb:push v='[_error._code]'/>\n";
        assertEquals(List.of("rsb:call Unknown operation: NoSuchOperation Line 3. Home", ""), run(body, "v", "title", "Home"));

        HBaseException e = assertThrows(HBaseException.class, () -> run(
            "<rsb:try><rsb:call op='NoSuchOperation'/><rsb:catch code='rsb:other'><rsb:push v='x'/></rsb:catch></rsb:try>", "v"));
        assertEquals("rsb:call", e.getCode());
    }

    @Test
    void conditionsTestTheItemsAttributesAndElseIsTakenWhenOneDoesNotHold() throws Exception {
        String body = "<rsb:equals attr='color' value='blue'><rsb:push b='blue'/><rsb:else><rsb:push b='not blue'/></rsb:else></rsb:equals>"
            + "<rsb:equals attr='color' value='RED' case='ignore'><rsb:push b='red'/></rsb:equals>"
            + "<rsb:equals attr='color' value='RED'><rsb:push b='RED'/></rsb:equals>"
            + "<rsb:exists attr='size'><rsb:push b='size'/><rsb:else><rsb:push b='no size'/></rsb:else></rsb:exists>"
            + "<rsb:notnull attr='color'><rsb:push b='has color'/></rsb:notnull>";
        assertEquals(List.of("not blue", "red", "no size", "has color"), run(body, "b", "color", "red"));
    }

    @Test
    void selectRunsTheFirstCaseMatchingExactlyByGlobOrByRegexElseTheDefault() throws Exception {
        String body = "<rsb:enum list='apple,banana,b12,kiwi'><rsb:select value='[_value]'>"
            + "<rsb:case value='apple'><rsb:push m='exact [_value]'/></rsb:case>"
            + "<rsb:case value='ban*' match='glob'><rsb:push m='glob [_value]'/></rsb:case>"
            + "<rsb:case value='^b\\d+$' match='regex'><rsb:push m='regex [_value]'/></rsb:case>"
            + "<rsb:else><rsb:push m='default [_value]'/></rsb:else></rsb:select></rsb:enum>";
        assertEquals(List.of("exact apple", "glob banana", "regex b12", "default kiwi"), run(body, "m"));
    }

    @Test
    void continueSkipsTheRestOfThePassAndBreakOutsideALoopIsRefused() throws Exception {
        String body = "<rsb:enum list='a;b;c;d;e' separator=';'>"
            + "<rsb:equals attr='_value' value='b'><rsb:continue/></rsb:equals>"
            + "<rsb:equals attr='_value' value='d'><rsb:break/></rsb:equals>"
            + "<rsb:push v='[_index]:[_value]'/></rsb:enum>";
        assertEquals(List.of("1:a", "3:c"), run(body, "v"));
        // an empty list makes no pass
        assertEquals(List.of("after"), run("<rsb:enum list='[l]'><rsb:push v='[_index]'/></rsb:enum><rsb:push v='after'/>", "v", "l", ""));

        assertThrows(BreakOutsideLoopException.class, () -> run("<rsb:try><rsb:break/></rsb:try>", "v"));
    }

    @Test
    void functionsApplyToValues() throws Exception {
        String body = "<rsb:push r='[x | asin] [x | min(3, -2.5, 7)] [t | identity]|[t | string]'/>";
        assertEquals(List.of("0.5235987755982989 -2.5  a  b |a b"), run(body, "r", "x", "0.5", "t", " a  b "));
        // a missing value is empty, which min leaves out: the smallest of the others
        assertEquals(List.of("3"), run("<rsb:push r='[y | min(3, 7)]'/>", "r"));

        for (String x : new String[] {"2", "abc"}) {
            HBaseException e = assertThrows(HBaseException.class, () -> run("<rsb:push r='[x | asin]'/>", "r", "x", x));
            assertEquals("ASIN", e.getCode());
        }
    }

    @Test
    void aSavedFeedIsReplayedFromMemoryAndFromItsDiskCacheFile(@TempDir Path dir) throws Exception {
        Vector items = new Vector();
        for (String title : new String[] {"News", "one", "two"}) {
            AttributeItem item = new AttributeItem();
            item.setAttribute("rss:title", title, false);
            items.add(item);
        }
        EvalContext context = new EvalContext();
        context.memoryCache.put("rsbcache://local/mem/news", items);
        String file = dir.resolve("news.xml").toString();
        FeedCache.writeCacheFile(context, items, file);

        String call = "<rsb:call op='%s'><rsb:push t='[rss:title]'/></rsb:call>";
        assertEquals(List.of("one", "two"), run(context, String.format(call, "rsbcache://local/mem/news"), "t"));
        assertEquals(List.of("one", "two"),
            run(context, String.format(call, "rsbcache://local/disk/" + StringUtil.urlEncode(file)), "t"));

        // a feed that names a DTD is read without fetching it
        Path feed = dir.resolve("dtd.xml");
        Files.writeString(feed, "<!DOCTYPE rss SYSTEM \"rss-0.91.dtd\"><rss><channel><item><t>one</t></item></channel></rss>");
        assertEquals(List.of("one"), run(context, String.format(call, feed.toUri()).replace("rss:title", "t"), "t"));
    }

    @Test
    void theOnlyNewModeKeepsTheItemsItsCacheFileDoesNotHold(@TempDir Path dir) throws Exception {
        EvalContext context = new EvalContext();
        String[][] feeds = {{"old"}, {"x", "y", "old"}};
        String[] files = {dir.resolve("cache.xml").toString(), dir.resolve("feed.xml").toString()};
        for (int f = 0; f < 2; f++) {
            Vector items = new Vector();
            items.add(new AttributeItem());
            for (String title : feeds[f]) {
                AttributeItem item = new AttributeItem();
                item.setAttribute("rss:title", title, false);
                if (title.equals("old")) item.setAttribute("rss:guid", title, false);
                items.add(item);
            }
            FeedCache.writeCacheFile(context, items, files[f]);
        }
        FeedCache cache = new FeedCache(context, "test.rsb", "file://" + files[1]);
        cache.updateMode = FeedCache.UPDATE_MODE_NONE;
        cache.cacheMode = FeedCache.CACHE_MODE_READ;
        cache.cacheFileName = files[0];
        cache.load(context);
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < cache.getItemCount(); i++) titles.add(cache.getItem(i).getValue("rss:title", false));
        assertEquals(List.of("x", "y"), titles);
    }
}
