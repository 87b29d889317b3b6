/*
 * Checks what starting the app leaves behind. The server's settings end up in AppSetting, and the
 * local tables hold 5 ClassKnowledge and 10 WritingReview rows. The main screen's class list shows
 * those 5 rows, and image 3 is written under the external cache's appImage folder.
 */
package com.alnevia.enjoywriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.alnevia.enjoywriting.Util.FileUtil;
import com.alnevia.enjoywriting.bean.ClassKnowledge;
import com.alnevia.enjoywriting.bean.WritingReview;

import java.io.File;

import org.junit.Test;
import org.litepal.crud.DataSupport;

public class StartTest extends AppTestBase {

    @Test
    public void splashStoresSettingsAndCachesFirstPagesThenOpensMain() {
        MainActivity main = startApp();
        AppSetting setting = AppContext.getInstance().getSetting();
        assertEquals("http://localhost:8000/files/composition", setting.STOR_COMPOSITION);
        assertEquals(1, setting.CONTACT_EW_ID);
        assertEquals(5, DataSupport.findAll(ClassKnowledge.class).size());
        assertEquals(10, DataSupport.findAll(WritingReview.class).size());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.enjoy_class_view);
        assertEquals(5, list.getAdapter().getItemCount());
        assertNotNull(DataSupport.findFirst(ClassKnowledge.class).getTitle());
        // File.length() gives 0 for a missing file, so this fails both when the image was never
        // written and when it was written empty.
        assertTrue(new File(FileUtil.getExternalCacheDir(main) + "/appImage/3.png").length() > 0);
    }
}
