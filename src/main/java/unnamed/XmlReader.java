/*
 * Reads the whole stream into one string and then walks it with a single cursor, pos, which the
 * private helpers check and advance. A stack of open element names pairs each end tag with its
 * start tag. Any break in the structure throws an AppException at the point where it is found, so
 * the handler may already have received earlier elements. endDocument is reached only when the
 * whole input parses and no element is left open.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

/**
 * A small XML reader for UTF-8 input: it skips the declaration and comments, hands each start tag
 * with its attributes to XmlHandler.startElement and each run of text to XmlHandler.characters,
 * and calls XmlHandler.endDocument at the end. There is no DTD, namespace or validation support,
 * so the flag changes nothing.
 */
public final class XmlReader extends XmlParser {
    private char[] text;
    private String source;
    private int pos;

    public XmlReader(boolean validating) {
    }

    public final void parse(InputStream input, XmlHandler handler) throws AppException, IOException {
        // The entire input is buffered before parsing starts. The loop stops when read returns 0
        // or less.
        Utf8Reader reader = new Utf8Reader(input);
        StringBuffer buffer = new StringBuffer();
        char[] chunk = new char[256];
        int count;
        while ((count = reader.read(chunk, 0, chunk.length)) > 0) {
            buffer.append(chunk, 0, count);
        }
        this.source = buffer.toString();
        // source and text hold the same characters. startsWith and find search source, and the
        // other helpers index text.
        this.text = this.source.toCharArray();
        this.pos = 0;
        Stack open = new Stack();

        while (this.pos < this.text.length) {
            if (this.text[this.pos] != '<') {
                // A text run lasts until the next '<' or the end of input. Whitespace between tags
                // is also handed to characters.
                int start = this.pos;
                while (this.pos < this.text.length && this.text[this.pos] != '<') {
                    this.pos++;
                }
                handler.characters(this.text, start, this.pos - start);
            } else if (this.startsWith("<?")) {
                // pos lands just after "?>". For example, with "<?xml?>" at 0, find returns 5 and
                // pos becomes 7.
                this.pos = this.find("?>") + 2;
            } else if (this.startsWith("<!--")) {
                this.pos = this.find("-->") + 3;
            } else if (this.startsWith("</")) {
                // Skips "</". A mismatched name, or an end tag with nothing open, throws.
                this.pos += 2;
                String name = this.readName();
                this.skipSpaces();
                this.expect('>');
                if (open.empty() || !open.pop().equals(name)) {
                    throw new AppException("unexpected </" + name + ">");
                }
            } else {
                // Skips the '<' so that readStartTag starts at the name.
                this.pos++;
                this.readStartTag(handler, open);
            }
        }

        if (!open.empty()) {
            // The top of the stack is the innermost element still open.
            throw new AppException("unclosed <" + open.peek() + ">");
        }
        handler.endDocument();
    }

    /**
     * Attributes go into an XmlAttributes, the name in slot 1 and the value in slot 3 of each
     * 8-slot entry.
     */
    private void readStartTag(XmlHandler handler, Stack open) throws AppException {
        String name = this.readName();
        // Names and values alternate here. 16 slots hold 8 attributes, and the ninth doubles the
        // array to 32.
        String[] pairs = new String[16];
        int size = 0;
        this.skipSpaces();
        // peek throws at end of input, so a tag cut off by the end cannot loop forever.
        while (this.peek() != '>' && this.peek() != '/') {
            if (size * 2 == pairs.length) {
                String[] grown = new String[pairs.length * 2];
                System.arraycopy(pairs, 0, grown, 0, pairs.length);
                pairs = grown;
            }
            pairs[size * 2] = this.readName();
            this.skipSpaces();
            this.expect('=');
            this.skipSpaces();
            char quote = this.peek();
            if (quote != '"' && quote != '\'') {
                throw new AppException("attribute without quotes in <" + name + ">");
            }
            this.pos++;
            int start = this.pos;
            // The value ends at the next matching quote, with no escape handling. A value in
            // double quotes may contain ' and '>'.
            this.pos = this.find(String.valueOf(quote));
            pairs[size * 2 + 1] = new String(this.text, start, this.pos - start);
            this.pos++;
            size++;
            this.skipSpaces();
        }

        XmlAttributes attributes = new XmlAttributes();
        attributes.setSize((char) size);
        for (int i = 0; i < size; i++) {
            attributes.entries[(i << 3) + 1] = pairs[i * 2];
            attributes.entries[(i << 3) + 3] = pairs[i * 2 + 1];
        }
        // The handler is called before the tag's end is consumed. A self-closing tag is never
        // pushed, so no end tag is expected for it.
        handler.startElement(name, attributes);

        if (this.peek() == '/') {
            this.pos++;
        } else {
            open.push(name);
        }
        // No spaces are skipped after '/', so "<a/ >" fails here.
        this.expect('>');
    }

    private String readName() throws AppException {
        int start = this.pos;
        // A name stops at whitespace, '=', '/', '>' or end of input. For example, "<br/>" gives
        // "br".
        while (this.pos < this.text.length && " \t\r\n=/>".indexOf(this.text[this.pos]) < 0) {
            this.pos++;
        }
        // An empty name, as in "< a>" or "</>", throws.
        if (this.pos == start) {
            throw new AppException("name expected at " + start);
        }
        return new String(this.text, start, this.pos - start);
    }

    private void skipSpaces() {
        while (this.pos < this.text.length && " \t\r\n".indexOf(this.text[this.pos]) >= 0) {
            this.pos++;
        }
    }

    private char peek() throws AppException {
        // Guards every caller against reading past the text.
        if (this.pos >= this.text.length) {
            throw new AppException("unexpected end");
        }
        return this.text[this.pos];
    }

    private void expect(char c) throws AppException {
        if (this.peek() != c) {
            throw new AppException("'" + c + "' expected at " + this.pos);
        }
        this.pos++;
    }

    private boolean startsWith(String s) {
        return this.source.startsWith(s, this.pos);
    }

    /**
     * The index where s next starts; a missing s is malformed input.
     */
    private int find(String s) throws AppException {
        // The search includes the character at pos itself.
        int index = this.source.indexOf(s, this.pos);
        if (index < 0) {
            throw new AppException("'" + s + "' expected");
        }
        return index;
    }
}
