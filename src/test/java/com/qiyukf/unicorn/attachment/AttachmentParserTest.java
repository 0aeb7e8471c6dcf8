/*
 * Runs every sample message body through AttachmentParser and checks several things for each. The
 * parsed class and cmd must match the sample. Every input key must come back from toJson(false)
 * with the same text. Parsing that output again must give identical JSON. Samples with an expected
 * text must render it. After the loop, a few samples are re-parsed to check single fields,
 * send-time output and null for an unknown cmd or text that is not JSON.
 */
package com.qiyukf.unicorn.attachment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AttachmentParserTest {

    /** A message body per registered cmd, its class, and the text shown (null: not displayable). */
    private static final Object[][] SAMPLES = {
            {"{'cmd':1,'fromPage':'p','fromTitle':'t','fromCustom':'c','entryid':3,'groupid':4,'staffid':5,'stafftype':1,"
                    + "'version':2,'fromType':'a','fromSubType':'b','bundleid':'x','fromIp':'ip','foreignid':'f'}", SessionFromAttachment.class, null},
            {"{'cmd':2,'code':200,'before':1,'sessionid':9,'staffid':'s1','message':'m','exchange':'e','stafftype':1,"
                    + "'operator_enable':1,'groupname':'g','staffname':'n','iconurl':'u'}", StaffTransferAttachment.class, null},
            {"{'cmd':4}", PlaceholderAttachment.class, null},
            {"{'cmd':5,'sessionid':7}", SessionEndAttachment.class, null},
            {"{'cmd':6,'sessionid':8}", SessionIdAttachment.class, null},
            {"{'cmd':15,'code':200,'before':2}", ResultCodeAttachment.class, null},
            {"{'cmd':51,'evaluation':5,'sessionid':9,'fromType':'t','evaluation_success':true}", EvaluationAttachment.class, null},
            {"{'cmd':60,'answer_label':'L','answer_list':[{'id':1,'question':'q1','answer':'a1'},{'id':2,'question':'q2','answer':'a2'}],"
                    + "'operator_hint_desc':'H'}", RobotAnswerAttachment.class, "L\r\nq1\r\nq2\r\nH"},
            {"{'cmd':60,'answer_list':[{'id':1,'question':'q1','answer':'a1'}]}", RobotAnswerAttachment.class, "a1"},
            {"{'cmd':63,'question':'Q?','questionid':3}", QuestionAttachment.class, "Q?"},
            {"{'cmd':90,'message':'M','entries':[{'type':1,'id':7,'label':'e1','entryid':1},{'type':2,'id':8,'label':'e2','entryid':2}],"
                    + "'iconurl':'i','clickable':false}", MultiEntryAttachment.class, "M\r\ne1\r\ne2"},
            {"{'cmd':110,'push_token':'tok'}", PushTokenAttachment.class, null},
            {"{'cmd':113,'is_open':1}", SwitchAttachment.class, null},
            {"{'cmd':121,'title':'t','desc':'d','url':'u','picture':'p','show':1,'note':'n'}", LinkCardAttachment.class, null},
    };

    @Test
    public void parsesEachCmdRoundTripsAndDisplays() throws Exception {
        AttachmentParser parser = AttachmentParser.getInstance();
        for (Object[] sample : SAMPLES) {
            // The samples use single quotes, which org.json accepts. in.toString() then hands the
            // parser standard double-quoted JSON.
            JSONObject in = new JSONObject((String) sample[0]);
            BaseAttachment attachment = parser.parseAttachment(in.toString());
            assertEquals(sample[1], attachment.getClass());
            assertEquals(in.getInt("cmd"), attachment.getCmd());
            JSONObject out = new JSONObject(attachment.toJson(false));
            for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Values are compared as strings, so an int and a long, or other number forms with
                // the same text, still match. The key is the assertion message. Extra keys in the
                // output are allowed.
                assertEquals(key, in.get(key).toString(), out.get(key).toString());
            }
            // A second parse of the serialised form must serialise to exactly the same text, so
            // nothing is lost or reordered on re-parse.
            assertEquals(attachment.toJson(false), parser.parse(attachment.toJson(false)).toJson(false));
            if (sample[2] != null) {
                // Worked example from the two cmd 60 samples. With answer_label, the text is the
                // label, each question, then the hint, joined by CRLF: "L\r\nq1\r\nq2\r\nH".
                // Without the label, the single entry shows only its answer, "a1".
                assertEquals(sample[2], ((DisplayableAttachment) attachment).toDisplayText(RuntimeEnvironment.getApplication()));
            }
        }
        // SAMPLES[10] is the cmd 90 body. Its second entry carries id 8, which must come back as
        // the secondary id, and clickable false must be kept.
        MultiEntryAttachment entries = (MultiEntryAttachment) parser.parse((String) SAMPLES[10][0]);
        assertEquals(8, entries.entries.get(1).getSecondaryId());
        assertFalse(entries.clickable);
        // SAMPLES[13] is the cmd 121 link card, which counts toward unread.
        assertTrue(parser.parse((String) SAMPLES[13][0]).countToUnread());
        // SAMPLES[6] is the cmd 51 evaluation. toJson(true) must leave out evaluation_success,
        // although the toJson(false) round trip above kept it.
        assertFalse(new JSONObject(parser.parse((String) SAMPLES[6][0]).toJson(true)).has("evaluation_success"));
        // cmd 16 has no registered class here, so it gives null, as does text that is not JSON.
        assertNull(parser.parse("{'cmd':16,'deviceid':'d'}"));
        assertNull(parser.parse("not json"));
    }
}
