package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the jobs: mess.xml parsing, line wrapping, the profile's bytes and the server's records. */
public class RulesTest {
    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start(null);
    }

    /**
     * Feeds the UTF-8 bytes to a parser from the factory; MessageTableHandler adds one ItemRef per
     * str element to the vector it was given.
     */
    static Vector parse(String xml) throws Exception {
        Vector items = new Vector();
        XmlParserFactory.create().newParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), new MessageTableHandler(items));
        return items;
    }

    @Test
    public void xmlGivesEachStrItsTextAndRefusesMalformedInput() throws Exception {
        // The declaration, the comment, the lang attribute, both quote styles and the self-closing
        // br are all passed over; only the two str elements become items, each with its id read
        // from the attribute.
        Vector items = parse("<?xml version=\"1.0\"?>\n<!-- labels -->\n<mess lang='ru'>\n<br/><str id=\"3\">Привет, мир</str>\n<str id='4'>Да</str>\n</mess>");
        assertEquals(2, items.size());
        assertEquals(3, ((ItemRef) items.elementAt(0)).id);
        assertEquals("Привет, мир", ((ItemRef) items.elementAt(0)).name);
        assertEquals("Да", ((ItemRef) items.elementAt(1)).name);

        // The inputs are, in turn: an unclosed root, a stray closing tag, an unquoted attribute,
        // an unterminated comment and an unterminated quote. The AssertionError from fail is not
        // an AppException, so an input that parses still fails the test.
        String[] malformed = {"<mess><str id=\"1\">a</str>", "<mess></str>", "<str id=1>a</str>", "<!-- open", "<str id=\"1>a</str>"};
        for (int i = 0; i < malformed.length; i++) {
            try {
                parse(malformed[i]);
                fail(malformed[i]);
            } catch (AppException e) {
            }
        }
    }

    @Test
    public void longChatLinesWrapToTheScreenAndANarrowWidthStillEnds() {
        String text = "Это очень длинная строка чата, которая не помещается в одну строку экрана";
        ChatMessage line = new ChatMessage("Петя (10:00:00)", text);
        // The last element of messageLines holds the body text wrapped into rows.
        Vector rows = (Vector) line.messageLines.lastElement();
        assertTrue(rows.size() > 1);
        for (int i = 0; i < rows.size(); i++) {
            assertTrue(line.font.stringWidth((String) rows.elementAt(i)) <= line.wrapWidth);
        }
        // Wrapping keeps the words, so getMessage rejoins the rows into the original text.
        assertEquals(text, line.getMessage());
        // The height ItemList adds up is the label row plus the body rows it paints
        assertEquals((1 + rows.size()) * (line.font.getHeight() + line.font.lineHeight), line.getMinWidth());

        // With a width of 0 no word fits, yet wrapping still ends, giving one row per word: three
        // words, 3 rows.
        line.wrapWidth = 0;
        assertEquals(3, line.wrapText("один два три").size());
    }

    @Test
    public void profileBytesReadBackAsTheSameDoll() {
        PlayerProfile entry = new PlayerProfile("Маша");
        entry.doll.gender = 1;
        entry.doll.setPart(3, 2);
        entry.doll.setPart(0, 11);
        PlayerProfile copy = new PlayerProfile(new DataInputStream(new ByteArrayInputStream(entry.toBytes())));
        assertEquals("Маша", copy.name);
        assertEquals(1, copy.doll.gender);
        assertEquals(2, copy.doll.getPart(3));
        assertEquals(11, copy.doll.getPart(0));
        // A part that was never set reads back as 0.
        assertEquals(0, copy.doll.getPart(4));
    }

    static byte[] record(int type, int id, byte[] body) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(type);
        out.writeInt(0);
        // The id goes in little-endian after a zero int, the same layout as the server's records.
        out.writeInt(MessageCodec.swapEndian(id));
        out.write(body);
        return bytes.toByteArray();
    }

    @Test
    public void serverRecordsBecomeTheirMessages() throws Exception {
        byte[] text = new PackedString("Привет").getBody();
        // The chat body is hour, minute and second as bytes, then the packed text; 9, 5, 7 reads
        // back zero-padded as "(09:05:07)".
        byte[] body = new byte[3 + text.length];
        body[0] = 9;
        body[1] = 5;
        body[2] = 7;
        System.arraycopy(text, 0, body, 3, text.length);
        ChatLineMessage line = (ChatLineMessage) Message.parse(record(1, 42, body));
        assertEquals(42, line.id.intValue());
        assertEquals("(09:05:07)", line.time);
        assertEquals("Привет", line.text);

        assertEquals(5, ((PlayerLeftMessage) Message.parse(record(127, 5, new byte[0]))).id.intValue());
        PlayerMessage joined = (PlayerMessage) Message.parse(record(4, 6, new PlayerProfile("Оля").toBytes()));
        assertEquals("Оля", joined.profile.name);
        // Type 6 with only the zero int and no id becomes a DisconnectedMessage; an unknown type
        // such as 9 gives null.
        assertTrue(Message.parse(new byte[] {6, 0, 0, 0, 0}) instanceof DisconnectedMessage);
        assertNull(Message.parse(new byte[] {9, 0, 0, 0, 0}));
    }
}
