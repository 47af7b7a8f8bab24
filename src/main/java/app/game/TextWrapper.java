/*
 * Splits text into lines that fit a pixel width for the given font, breaking after runs of spaces.
 * Each line takes at least one word, even one wider than maxWidth, then adds words while the
 * measured width stays under maxWidth. Trailing spaces stay on the line. lineCount records how
 * many lines resulted.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
    public int lineCount;
    public Vector lines;

    public TextWrapper(String text, Font font, int maxWidth) throws Exception {
        this.lines = new Vector();

        int lineStart = 0;
        int lineEnd = 0;

        try {
            // Keeping lineEnd + 1 below the length keeps every charAt in bounds, and the loop ends
            // once a line has reached the final character.
            while (lineEnd + 1 < text.length()) {
                while (text.charAt(lineEnd) == ' ' && lineEnd + 1 < text.length())
                    lineEnd++;

                while (text.charAt(lineEnd) != ' ' && lineEnd + 1 < text.length())
                    lineEnd++;

                while (text.charAt(lineEnd) == ' ' && lineEnd + 1 < text.length())
                    lineEnd++;

                // Add following words while the line still fits
                int scan = lineEnd;
                // Example: at maxWidth 100, if "the cat " measures 60 and "the cat sat " measures
                // 110, lineEnd stays after "cat " and "sat" opens the next line.
                while (font.substringWidth(text, lineStart, scan - lineStart) < maxWidth && scan + 1 < text.length()) {
                    lineEnd = scan;

                    while (text.charAt(scan) != ' ' && scan + 1 < text.length())
                        scan++;

                    while (text.charAt(scan) == ' ' && scan + 1 < text.length())
                        scan++;

                    // Takes the last word as well when it still fits and the scan has hit the end
                    // of the text, because the loop condition then stops before the assignment.
                    if (font.substringWidth(text, lineStart, scan - lineStart) < maxWidth && scan + 1 >= text.length())
                        lineEnd = scan;
                }

                // Text of length 0 or 1 never enters the loop and gives lineCount 0. A line that
                // reaches the last character takes it too.
                if (lineEnd + 1 >= text.length())
                    lineEnd = text.length();
                this.lines.addElement(text.substring(lineStart, lineEnd));
                // The next line starts exactly where this one ended, so no characters are dropped.
                lineStart = lineEnd;
            }

            this.lineCount = this.lines.size();
        } catch (Exception e) {
            // Any failure, including a null text or font, is rethrown as an Exception carrying the
            // original message.
            throw new Exception(new StringBuffer().append(" TextBox: ").append(e.getMessage()).toString());
        }
    }
}
