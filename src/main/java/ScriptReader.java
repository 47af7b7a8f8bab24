import java.io.InputStream;

/**
 * Loads a whole resource into memory, then parses it as whitespace-separated words per line; '#'
 * starts a comment.
 */
public final class ScriptReader 
{
    public ScriptReader(String name, GameScreen screen) throws Exception
    {
        int buffsUpdateWait = 0;
        try
        {
            InputStream in = this.getClass().getResourceAsStream( name );

            // Reads one byte at a time, and each byte is turned into a String on its own.
            byte buf[] = new byte[1];
            while( (in.read( buf )) != -1 )
            {
                this.buffer.append( new String( buf ) );

                // The counter is checked before it is incremented, so a repaint comes after byte
                // 101 and then every 100 bytes (201, 301, ...).
                if( buffsUpdateWait == 100 )
                {
                    screen.redraw();
                    buffsUpdateWait = 0;
                }
                buffsUpdateWait++;
            }
            in.close();
        }
        catch( Exception errorSpecified )
        {
            // Any failure, including a missing resource, is rethrown as a plain Exception naming
            // the resource.
            errorSpecified.printStackTrace();
            throw new Exception( "kunde ej hitta " + name );
        }		
        
        // Loads the first word at position 0 into word.
        this.readWord();
    }

    /*-----------------------------------------------------------------------------
     *                               ==== MISC ====
     * 
     * Handles low-level misc stuff
     *-----------------------------------------------------------------------------
     */

    public final String getWord()
    {
        return this.word.toString();
    }

    /* ---- METHODS TO READ & PARSE ----
     * Conventions:	
     *	- methods doesn't advance themselves, after call cursor
     *    is still on token, and not next
     * - to break the loop, throw new exception, to throw new exception
     *   cursor most advance.
     */
    /**
     * Read next word, throw exception if no next.
     * Doesn't advance to next word.
     */
    public final String nextWord()
        throws Exception 
    { 
        if( ! this.readWord() )			
            throw new Exception( "getNextWord: raden slut" );
        return this.getWord();
    }
    /* Read next word as int, throw exception if no next. Will automatically read
     * next word, e.g. skipping current word.
     */
    public final int nextInt()
        throws Exception 
    { 
        // readWord stops at a line end, so this never reads a value from the next line.
        if( ! this.readWord() )			
            throw new Exception( "getNextWordAsInt: raden slut" );
        return this.wordAsInt();
    }
	
    public final int wordAsInt()
        throws Exception
    {
        try
        {
            // Empty, non-numeric and out-of-range words all fail, e.g. "12" gives 12 and "1a"
            // throws with the word in the message.
            return Integer.parseInt( this.getWord() );
        }
        catch( Exception alwaysNumber )
        {
        }
        throw new Exception( "getWordAsInt: var inte int! Var:" + this.getWord() );		
    }
	
    /**
     * Reads rest of line, auto advances. When done, pointer point up
     * at nextLine().
     */
    public final String restOfLine()
    {
        StringBuffer ret = new StringBuffer();
        try
        {
            for( ;; )
            {
                    // Ends at a line end, at '#' or at end of input. Every word gets a trailing
                    // space, e.g. "a b" gives "a b ", and no words give "".
                    ret.append( this.nextWord() + " " );
            }
        }
        catch( Exception alwaysEol )
        {
        }
        return ret.toString();
    }
    
    /*-----------------------------------------------------------------------------
     *                         ==== FUNCTIONS ONLY ====
     * 
     * Text reading methods. Should operate on 1-char level.
     * Functions on char stack IF not throwing Exception.
     *-----------------------------------------------------------------------------
     */
    private char peekChar()
            throws Exception
    {
        // check
        if( this.pos < this.buffer.length() )
            return this.buffer.charAt( this.pos );
        else
            throw new Exception( "eof" );
    }
    /**
     * pos never passes the buffer length; this returns false only at the end. peekChar throws
     * there, and the line loops below rely on that exception to stop.
     */
    private boolean advanceChar()
    {
        // check
        if( this.pos < this.buffer.length() )
        {
            this.pos++;
            return true;
        }
        return false;
    }
    
    /* Peek at next section in file, and exit when found or else
     * throws exception that end of file is reached.
     */
    public final void seekSection(String name, boolean autoAdvance) throws Exception
    {
        // Reset position cursor
        pos = 0;

        // Loop to find section header
        do 
        {
            // Scans every character from the start, so a '[' anywhere, not just at a line start,
            // opens a header. Names are compared exactly.
            try
            {
                if( peekChar() == '[' ) // maybe match
                {
                    // store all chars to a stringbuffer
                    StringBuffer tmp = new StringBuffer();
                    this.advanceChar();

                    // A '[' without a ']' runs into end of input. The exception is swallowed and
                    // the search ends as not found.
                    while( (peekChar() != ']') )
                    {
                        tmp.append( this.peekChar() );
                        this.advanceChar();
                    }

                    // match?
                    if( tmp.toString().compareTo( name ) == 0 )
                    {
                        // advance on next line, and break loop
                        if( autoAdvance )
                        {
                            // Moves past the header line and reads the first word of the next
                            // content line. Without autoAdvance the cursor stays on ']'.
                            this.nextLine();
                        }
                        return;
                    }
                }	
            }
            catch( Exception ex )
            {	
            }
        }
        while(  this.advanceChar() );

        // On failure pos is left at the end of the buffer.
        throw new Exception( "fanns ej post " + name );
    }
	
    public final void seekSectionOrSkip( String name )
            throws Exception
    {		
        try
        {
            // A missing section is ignored, but the cursor then sits at end of input, so the reads
            // that follow fail.
            this.seekSection( name, true );
        }
        catch( Exception ignore ){}
    }
    /**	
     * Iterate the pos-variable to the next newline. If multiLine, go on past
     * indentation, blank lines and comment lines and read the first word found.
     */
    private boolean advanceLine(boolean multiLine)
    {
        // The rest of the current line is skipped. With multiLine false the cursor stops on the
        // line break.
        try
        {
            for( ;; )
            {
                // newline found? then continue, else advance
                if( peekChar() == '\n' || peekChar() == '\r' )
                {
                    if( multiLine )
                    {
                        if( ! this.advanceChar() )
                            return false;

                        blanks:
                        for( ;; )
                        {
                            if ( peekChar() == ' ' ||
                                peekChar() == '\t' )
                            {
                                // skip and start from top again
                                if( ! this.advanceChar() )
                                    return false;
                            }
                            else
                            {
                                // A line break or '#' returns to the outer loop, which skips a
                                // comment to its line end. This passes over "\r\n" pairs and blank
                                // lines.
                                if( peekChar() == '\n' ||
                                    peekChar() == '\r' ||
                                    peekChar() == '#')
                                    break blanks;

                                // else, exit
                                this.readWord();
                                // readWord's result is ignored; true is returned once a word start
                                // is found.
                                return true;
                            }
                        }
                    }
                    else
                        return true;
                }
                else
                if( ! this.advanceChar() )
                    return false;
            }
        }
        catch( Exception e )
        {
            // End of input returns false.
            return false;
        }
    }

    public final boolean nextLine()
    {
        return advanceLine( true );
    }
    /**
     * Reads a word into word, and advances cursor accordingly. Exits cleanly
     * at whitespace after word. Won't go into next line.
     * 
     * RETURN
     * Returns TRUE once a word is read, also when it ends the input,
     * FALSE at line end, comment or end of input before the word.
     */
    public final boolean readWord()
    {
        try
        {
            // At a line break or '#' nothing is read and word keeps its old value.
            if( (peekChar() != '\n') &&
                (peekChar() != '\r') &&
                (peekChar() != '#') )
            {

                // initialize
                while( peekChar() == ' ' ||
                       peekChar() == '\t' )
                {
                    advanceChar();
                }
                // word is replaced, not cleared, so a StringBuffer taken from it earlier keeps its
                // old text.
                word = new StringBuffer();

                // read until first keywords
                while( this.pos < this.buffer.length() &&
                    peekChar() != ' ' &&
                    peekChar() != '\t' &&
                    peekChar() != '\n' &&
                    peekChar() != '\r' &&
                    peekChar() != '#' )
                {
                    word.append( peekChar() );
                    advanceChar();
                }

                // read until no more whitespaces
                for( ;; )
                {
                    if( this.pos < this.buffer.length() &&
                        (peekChar() == ' ' ||
                        peekChar() == '\t') )
                    {
                        if( ! this.advanceChar() )
                            return false;
                    }
                    else
                        return true;
                }
            }
        }
        catch( Exception zeroCharacters ){ }

        return false;
    }
	
	/*-----------------------------------------------------------------------------
	 *                         ==== LEVELSCREEN ONLY ====
	 * 
	 * Functions tied to very specific code for LevelScreen
	 *-----------------------------------------------------------------------------
	 */

    public final void loadGrid(LevelScreen levelScreen)
    {
        try
        {
            // Skips to the next line and reads its first word, the column count.
            this.advanceLine( true );
            int w = this.wordAsInt(); // number of columns

            // The word this reads is not stored; the cells start from the word after it.
            advanceLine( true );

            // create tilemap
            final int tmp = 8;
            // Eight rows of w columns, filled row by row, e.g. w = 50 takes 400 values.
            levelScreen.tileMap = new int[tmp][w];
            for (int row = 0; row < tmp; row++)
            {
                for (int col = 0; col < w; col++)
                {
                    // nextInt fails at the line end, so the values must all be on one line, and
                    // cells not reached stay 0. Any failure, including a bad width, is swallowed.
                    levelScreen.tileMap[row][col] = nextInt();
                }
            }
        }
        catch( Exception almostSuccess )
        {
        }
    }
	
	/*-----------------------------------------------------------------------------
	 *                               ==== DATA ====
	 *-----------------------------------------------------------------------------
	 */

	private StringBuffer buffer = new StringBuffer();
	
	public StringBuffer word = new StringBuffer();
	private int pos = 0;
}
