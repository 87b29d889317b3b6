/*
 * Checks three helpers against fixed inputs: HtmlUtil.refineWXHtml cutting marked WeChat blocks
 * out of a page, FileUtil writing a string to a file and reading it back, and FileUploadResponse
 * turning a byte count and a start time into size, elapsed-time and speed text.
 */
package com.alnevia.enjoywriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alnevia.enjoywriting.Util.FileUtil;
import com.alnevia.enjoywriting.Util.HtmlUtil;
import com.alnevia.enjoywriting.bean.FileUploadResponse;

import java.io.FileNotFoundException;

import org.json.JSONObject;
import org.junit.Test;

/** The public helpers nothing in the app calls yet. */
public class HelpersTest extends AppTestBase {

    @Test
    public void refineWXHtmlCutsEachWeChatBlockWithItsEnclosingTags() {
        // Two marker blocks sit inside three nested sections and one inside three nested divs, so
        // each has enough enclosing tags to be cut. The rotated section carries no marker, yet the
        // expected result drops it too. The expected result also loses the empty paragraph, the
        // image and the line-break paragraph.
        String page = "<h1>T</h1>"
                + "<section><section><section>点击上方关注</section></section></section><p>one</p>"
                + "<div class=\"qr\"><div><div><p>微信扫一扫</p></div></div></div><p>two</p>"
                + "<section><section style=\"-webkit-transform: rotate(45deg)\"></section></section><p>three</p>"
                + "<section><section><section><section><section><section><section>点击右上角分享到朋友圈"
                + "</section></section></section></section></section></section></section>"
                + "<p></p><img src=\"x.png\"><p><br></p><p>end</p>";
        assertEquals("<h1>T</h1><p>one</p><p>two</p><p>three</p><p>end</p>", HtmlUtil.refineWXHtml(page));

        // Too few enclosing tags, or no marker: the page comes back as it was.
        String shallow = "<div><p>微信扫一扫</p></div><section>点击上方</section>";
        assertEquals(shallow, HtmlUtil.refineWXHtml(shallow));
        assertEquals("<p>plain</p>", HtmlUtil.refineWXHtml("<p>plain</p>"));
        // Only the first block with a marker is cut.
        String twice = "<section><section><section>点击上方</section></section></section>|"
                + "<section><section><section>点击上方</section></section></section>";
        // The expected string starts at the separator and keeps the second block whole, so the cut
        // ends exactly at the first block's outermost closing tag.
        assertEquals("|<section><section><section>点击上方</section></section></section>", HtmlUtil.refineWXHtml(twice));
    }

    @Test
    public void readFileSdcardFileReturnsWhatWasWritten() throws Exception {
        // The assertion below shows the name gets a .txt suffix inside a doc folder.
        String path = FileUtil.writeString2File(AppContext.getInstance(), "note", "line one\nline two");
        assertTrue(path.endsWith("/doc/note.txt"));
        assertEquals("line one\nline two", FileUtil.readFileSdcardFile(path));
        // A missing file raises FileNotFoundException rather than giving null or empty text.
        assertThrows(FileNotFoundException.class, () -> FileUtil.readFileSdcardFile(path + ".missing"));
    }

    /**
     * The start time is set elapsed milliseconds before now, so the measured time is at least
     * elapsed. The JSON supplies key "k".
     */
    static FileUploadResponse response(long size, long elapsed) throws Exception {
        return new FileUploadResponse(null, new JSONObject("{\"key\":\"k\",\"hash\":\"h\"}"), size,
                System.currentTimeMillis() - elapsed);
    }

    @Test
    public void fileUploadResponseFormatsSizeTimeAndSpeed() throws Exception {
        // 1023 stays in bytes, and 1536 / 1024 = 1.5 gives "1.50 KB".
        assertEquals("1023.00 B", response(1023, 0).getFileSizeStr());
        assertEquals("1.50 KB", response(1536, 0).getFileSizeStr());
        // Exactly 1 << 20 still shows as "1024.00 KB" and one byte more switches to MB, so a unit
        // is taken only when the size is strictly above its threshold.
        assertEquals("1024.00 KB", response(1 << 20, 0).getFileSizeStr());
        assertEquals("1.00 MB", response((1 << 20) + 1, 0).getFileSizeStr());
        assertEquals("1024.00 MB", response(1L << 30, 0).getFileSizeStr());
        assertEquals("3.00 GB", response(3L << 30, 0).getFileSizeStr());

        // The elapsed time runs until the response is made, so its last digits depend on the clock.
        FileUploadResponse r = response(2 << 20, 3723456);
        assertEquals("k", r.getKey());
        assertTrue(r.getLastTime() < 3724000);
        // 3723456 ms is 3600000 + 120000 + 3000 + 456, that is 1h 2m 3s. The millisecond part is
        // whatever lies above 3723000 when the response is built.
        assertEquals("1h 2m 3s " + (r.getLastTime() - 3723000) + "ms ", r.getLastTimeStr());
        // 2 MiB over about 3723 s is about 0.55 KB per second, below a megabyte, so KB/s is
        // chosen.
        assertEquals(String.format("%.2f KB/s", (2 << 20) * 1000d / r.getLastTime() / 1024), r.getSpeedStr());
        r = response(7200L << 20, 3600000);
        assertTrue(r.getLastTime() < 3601000);
        // Minutes and seconds are both zero here and are left out of the text, leaving only hours
        // and milliseconds.
        assertEquals("1h " + (r.getLastTime() - 3600000) + "ms ", r.getLastTimeStr());
        // 7200 MiB over 3600 s is 2.00 MB/s, so MB/s is chosen.
        assertEquals(String.format("%.2f MB/s", 7200d * 1000 / r.getLastTime()), r.getSpeedStr());
    }
}
