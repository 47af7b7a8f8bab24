package app.game;

import java.io.InputStream;

/**
 * Tokenizer over a text resource held fully in memory; tokens are split by spaces and tabs, '#'
 * starts a comment up to the line break, and sections begin with [name].
 */
final class ScriptReader {
    // Cursor position and accumulated file data
    private StringBuffer text;
    private StringBuffer word;
    private int pos;

    ScriptReader(String path, MainCanvas canvas) throws Exception {
        this.text = new StringBuffer();
        this.word = new StringBuffer();
        this.pos = 0;

        try {
            InputStream stream = this.getClass().getResourceAsStream(path);

            // Byte buffer for the read loop
            byte[] buf = new byte[1];
            // Bytes are read one at a time and each is turned into a String alone, so one byte
            // maps to one character.
            int count = 0;

            while (stream.read(buf) != -1) {
                this.text.append(new String(buf));
                // Refreshes the screen about every 100 bytes so a loading display keeps updating.
                if (count == 100) {
                    canvas.refreshScreen();
                    count = 0;
                }
                count++;
            }

            stream.close();
            // Primes the first token so currentWord is valid right after construction.
            this.readWord();
        } catch (Exception e) {
            // Any failure, including a missing resource where getResourceAsStream returns null,
            // becomes one Exception naming the path.
            throw new Exception(new StringBuffer().append("kunde ej hitta ").append(path).toString());
        }
    }

    // Most recently read token without advancing
    public final String currentWord() {
        return this.word.toString();
    }

    // Advances to and returns the following token
    public final String nextWord() throws Exception {
        // readWord returns false at a line break or '#', so this throws there instead of returning
        // the previous token.
        if (!this.readWord()) {
            throw new Exception("getNextWord: raden slut");
        } else {
            return this.word.toString();
        }
    }

    // Advances and parses the following token as int
    public final int nextWordAsInt() throws Exception {
        if (!this.readWord()) {
            throw new Exception("getNextWordAsInt: raden slut");
        }
        return this.readInt();
    }

    // Parses the current token as int
    public final int readInt() throws Exception {
        // Parses the current token without advancing.
        try {
            return Integer.parseInt(this.word.toString());
        } catch (Exception e) {
            throw new Exception(new StringBuffer().append("getWordAsInt: var inte int! Var:").append(this.word.toString()).toString());
        }
    }

    // Collects tokens until end of line or file
    public final String restOfLine() {
        // Ends when nextWord throws at the line end; each token is followed by one space, and the
        // result is empty if already at the line end.
        StringBuffer rest = new StringBuffer();
        try {
            while (true) {
                rest.append(new StringBuffer().append(this.nextWord()).append(" ").toString());
            }
        } catch (Exception e) {
            return rest.toString();
        }
    }

    // Character at cursor
    private char peekChar() throws Exception {
        if (this.pos < this.text.length()) {
            return this.text.charAt(this.pos);
        }
        throw new Exception("eof");
    }

    // Moves cursor one char forward
    private boolean advance() {
        if (this.pos >= this.text.length()) {
            return false;
        }
        this.pos++;
        return true;
    }

    // Positions cursor after the given [tag], optionally moving on to the next content line
    public final void seekSection(String tag, boolean advanceOnly) throws Exception {
        // Always scans from the start of the text, so sections can be sought in any order.
        this.pos = 0;
        do {
            try {
                // peekChar throws at the end of text or on a '[' without ']'; the empty catch lets
                // the scan go on.
                if (this.peekChar() == '[') {
                    // Collect tag text between [ and ]
                    StringBuffer name = new StringBuffer();
                    this.advance();
                    while (this.peekChar() != ']') {
                        name.append(this.peekChar());
                        this.advance();
                    }
                    // Is this the tag we are looking for ?
                    if (name.toString().compareTo(tag) == 0) {
                        // The cursor moves to the first content line after the tag, whose first
                        // token becomes current.
                        if (advanceOnly) {
                            this.skipToNextLine(true);
                        }
                        return;
                    }
                }
            } catch (Exception e) {
            }
        } while (this.advance());
        // Reached only when no matching [tag] exists.
        throw new Exception(new StringBuffer().append("fanns ej post ").append(tag).toString());
    }

    // Positions cursor at the named tag, ignoring misses
    public final void seekSection(String tag) {
        // A miss leaves the cursor at the end of the text and the current token unchanged.
        try {
            this.seekSection(tag, true);
        } catch (Exception e) {
        }
    }

    // Advances to first content line after whitespace
    private boolean skipToNextLine(boolean existing) {
        // Moves past the next line break, then past blank, indented-blank and '#' lines, and reads
        // the first token of the next content line; CR LF pairs are skipped as an empty line.
        try {
            while (true) {
                while (this.peekChar() != '\n' && this.peekChar() != '\r') {
                    if (!this.advance()) {
                        return false;
                    }
                }
                if (!this.advance()) {
                    return false;
                }
                while (this.peekChar() == ' ' || this.peekChar() == '\t') {
                    if (!this.advance()) {
                        return false;
                    }
                }
                if (this.peekChar() != '\n' && this.peekChar() != '\r' && this.peekChar() != '#') {
                    break;
                }
            }
            this.readWord();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Advances to the next content line
    public final boolean nextLine() {
        return this.skipToNextLine(true);
    }

    // Reads next token into word buffer
    public final boolean readWord() {
        try {
            // No token is read on a line break or '#', so tokens never cross lines and nextLine is
            // needed to continue.
            if (this.peekChar() == '\n' || this.peekChar() == '\r' || this.peekChar() == '#') {
                return false;
            }
            while (this.peekChar() == ' ' || this.peekChar() == '\t') {
                this.advance();
            }
            this.word = new StringBuffer();
            while (this.pos < this.text.length() && this.peekChar() != ' ' && this.peekChar() != '\t' && this.peekChar() != '\n' && this.peekChar() != '\r' && this.peekChar() != '#') {
                this.word.append(this.peekChar());
                this.advance();
            }
            // Trailing blanks are skipped so the cursor rests on the next token, the line end or the
            // end of the text.
            while (this.pos < this.text.length() && (this.peekChar() == ' ' || this.peekChar() == '\t')) {
                if (!this.advance()) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Reads a tile grid of eight rows from the file
    final void readGrid(LevelScene level) {
        // Errors are swallowed, leaving every cell not yet read at 0.
        try {
            this.skipToNextLine(true);
            int width = this.readInt();
            this.skipToNextLine(true);

            // Indexed [row][column]; here x counts the eight rows and y the columns.
            level.tileMap = new int[8][width];

            for (int x = 0; x < 8; x++) {
                // One entry per column in the row
                for (int y = 0; y < width; y++) {
                    // nextWordAsInt never crosses a line break, so all 8 × width values must
                    // follow the first token on one line, e.g. 24 values for width 3.
                    level.tileMap[x][y] = this.nextWordAsInt();
                }
            }
        } catch (Exception e) {
        }
    }
}
