package cn.xiaoneng;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.xiaoneng.consult.ConsultLabel;
import cn.xiaoneng.consult.ConsultTypeGroup;
import cn.xiaoneng.util2.XmlUtil;
import cn.xiaoneng.util2.XmlUtil2;

/** The XML readers of update answers, chat messages and consult types. */
@RunWith(RobolectricTestRunner.class)
public class XmlUtilTest {
    @Test(timeout = 20000)
    public void aTruncatedUpdateAnswerOrMessageEndsTheReadWithWhatWasRead() {
        Map update = XmlUtil.parseXmlByTag("update", "<update><androidversion>1.1</androidversion><androidurl>http://a", null);
        assertEquals("1.1", update.get("androidversion"));
        Map message = XmlUtil.parseMessageXml("<msg type=\"1\" msgid=\"m1\">hi");
        assertEquals("m1", message.get("msgid"));
    }

    @Test
    public void consultTypesSitInTheirOwnGroupAndAGroupWithOneListMerges() {
        String xml = "<consulttype><group id=\"1\" name=\"售后\"><group id=\"1.1\" name=\"退换货\"><label id=\"1.1.1\">退货</label></group>"
                + "<group id=\"1.2\" name=\"物流\"><label id=\"1.2.1\">催单</label></group></group></consulttype>";
        List types = XmlUtil2.readFastReplyTree(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "consulttype");
        List<ConsultTypeGroup> groups = ((ConsultTypeGroup) types.get(0)).getGroups();
        assertEquals("退货", ((ConsultLabel) groups.get(0).getSubGroups().get(0)).getConsult());
        assertEquals(1, groups.get(0).getSubGroups().size());
        assertEquals("催单", ((ConsultLabel) groups.get(1).getSubGroups().get(0)).getConsult());

        ConsultTypeGroup labelsOnly = new ConsultTypeGroup();
        labelsOnly.setSubGroups(groups.get(1).getSubGroups());
        ArrayList merged = XmlUtil2.mergeGroupChildren(new ArrayList(List.of(labelsOnly)));
        assertEquals(groups.get(1).getSubGroups(), merged.get(0));
    }
}
