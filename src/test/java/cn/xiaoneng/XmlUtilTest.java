/*
 * Checks that the XML readers stop on truncated input and return what they had read, and how
 * consult-type XML turns into nested groups and labels.
 */
package cn.xiaoneng;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.xiaoneng.consult.ConsultLabel;
import cn.xiaoneng.consult.ConsultTypeGroup;
import cn.xiaoneng.util2.XmlUtil;

/** The XML readers of update answers, chat messages and consult types. */
@RunWith(RobolectricTestRunner.class)
public class XmlUtilTest {
    /** Reads on a daemon thread, so that a read that never ends fails the test instead of hanging it. */
    private static Map read(Callable<Map> read) throws Exception {
        // Daemon threads and a ten-second get: a parse that never returns makes get throw
        // TimeoutException, and its thread cannot keep the JVM alive.
        return Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        }).submit(read).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void aTruncatedUpdateAnswerOrMessageEndsTheReadWithWhatWasRead() throws Exception {
        // Both inputs end in a lone <, so the reader must stop there and still return the fields
        // it read before it.
        Map update = read(() -> XmlUtil.parseXmlByTag("update", "<update><androidversion>1.1</androidversion><", null));
        assertEquals("1.1", update.get("androidversion"));
        Map message = read(() -> XmlUtil.parseMessageXml("<msg type=\"1\" msgid=\"m1\">hi</msg><"));
        assertEquals("m1", message.get("msgid"));
    }

    @Test
    public void consultTypesSitInTheirOwnGroupAndAGroupWithOneListMerges() {
        String xml = "<consulttype><group id=\"1\" name=\"售后\"><group id=\"1.1\" name=\"退换货\"><label id=\"1.1.1\">退货</label></group>"
                + "<group id=\"1.2\" name=\"物流\"><label id=\"1.2.1\">催单</label></group></group></consulttype>";
        List types = XmlUtil.readFastReplyTree(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "consulttype");
        List<ConsultTypeGroup> groups = ((ConsultTypeGroup) types.get(0)).getGroups();
        assertEquals("退货", ((ConsultLabel) groups.get(0).getSubGroups().get(0)).getConsult());
        // Group 1.1 holds only its own label, not the label of group 1.2.
        assertEquals(1, groups.get(0).getSubGroups().size());
        assertEquals("催单", ((ConsultLabel) groups.get(1).getSubGroups().get(0)).getConsult());

        ConsultTypeGroup labelsOnly = new ConsultTypeGroup();
        labelsOnly.setSubGroups(groups.get(1).getSubGroups());
        // A group whose only content is one list of labels is replaced in the result by that list
        // itself.
        ArrayList merged = XmlUtil.mergeGroupChildren(new ArrayList(List.of(labelsOnly)));
        assertEquals(groups.get(1).getSubGroups(), merged.get(0));
    }
}
