/*
 * Runs one side-scrolling level: it owns the actors, the tile map, the camera, the on-screen
 * messages, the background music and the level script. Each frame, update reads the key states and
 * runs physics through moveActor, scripted scenes, deaths and level switching, and render moves
 * the camera and draws the scene into an off-screen buffer. loadLevel builds a level by running
 * the script's "init" section through runScript and then loading its "map" section. The field
 * clearTimer holds the level-clear wipe: -1 is normal play, 0 and up is the wipe growing, and -2
 * means the wipe is done and loadLevel must run on the next update. The static field Sprite.world
 * points back at this object, so sprites act on whichever LevelScreen was built last.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import app.game.TextWrapper;

public final class LevelScreen
{
    // Samling aktörer.
    public Vector actors = new Vector();
    /**
     * Background actors are drawn behind the player and the actors list, and foreground actors in
     * front. Neither list is updated, moved or hit-tested; only the actors list takes part in
     * physics.
     */
    public Vector backgroundActors = new Vector();
    public Vector foregroundActors = new Vector();

    // Animationer och bilder.
    public AnimFrame anims[];
    /**
     * Sheet image that every AnimFrame in anims cuts its region from; both come from "stuff.anims"
     * in the constructor.
     */
    public Image animImage;
    /**
     * Tile sheet as one row of 16x16 cells, where tile number n starts at x = n * 16. It stays
     * null if "/tiles.png" fails to load.
     */
    public Image tileImage;

    // Tiles finns i en "matris".
    public int tileMap[][];
    /**
     * When false, render draws no tiles and moveActor skips every tile check, so only actors and
     * the fixed floor block movement.
     */
    public boolean collideTiles = true;

    // Samling tecken angående olika tiles.
    public static final boolean solidTiles[] = { false, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, true, false, false, true, true, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false };
    /**
     * Indexed by tile number after the mirror offset of 300 is removed, like solidTiles. A tile
     * that is solid or listed here stops downward movement, but isHazardTile is only consulted in
     * that downward check.
     */
    public static final boolean hazardTiles[] = { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false };
    /**
     * The arguments are column then row, but tileMap is indexed [row][column], hence the swap.
     * Values above 300 are mirrored copies of tile value - 300, so both share one entry in
     * solidTiles. For example, 301 and 1 give the same answer.
     */
    private boolean isSolidTile(int x, int y)
    {
        // Titta om spelaren eller ngn annan aktör colliderar med vissa tiles.
        int tile = tileMap[y][x];
        // Strictly greater, so 300 itself is looked up unchanged.
        if(tile > 300)
        {
            tile -= 300;
        }
        if(solidTiles[tile] == true)
        {
            return true;
        }
        return false;
    }

    /**
     * Same lookup as isSolidTile, but against hazardTiles. It is called only from the downward
     * case of moveActor.
     */
    private boolean isHazardTile(int x, int y)
    {
        int tile = tileMap[y][x];
        if(tile > 300)
        {
            tile -= 300;
        }
        if(hazardTiles[tile] == true || hazardTiles[tile] == true)
        {
            return true;
        }
        return false;
    }

    // Player och spelstate variabler-
    public Sprite player;
    /**
     * ImageStore and AnimCache are taken from the GameScreen in the constructor, not created here.
     */
    public ImageStore loader;
    public AnimCache assets;
    public GameScreen game;
    public Player musicPlayer;
    public boolean messageShowing = false;
    public Vector messages = new Vector();

    /**
     * Time the current message appeared or the previous one was dismissed. onKey ignores dismiss
     * presses within 200 ms of it, so one press cannot skip several messages.
     */
    private long messageStartTime;

    // Graphics (bilder).
    public Image buffer;
    /**
     * Everything is drawn into buffer first and then blitted centered onto the real Graphics at
     * the end of render. This lets the level's screen size differ from the canvas size.
     */
    public Graphics bufferGraphics;
    public Image background;

    /**
     * -1 means normal play. Values from 0 up are the height in pixels of the level-clear wipe,
     * which update grows. -2 means the wipe has finished and update must reload levelName.
     */
    public int clearTimer = -1;
    /**
     * Horizontal camera speed in pixels per frame. render changes it by one per frame while its
     * magnitude is below 4, and setting a pan target, a look-ahead or a camera position resets it
     * to 0.
     */
    private int cameraVelocity = 0;

    /**
     * World x of the screen's left edge. render clamps it to 0 or more.
     */
    public int cameraX = 1;
    public int cameraY = 0;

    /**
     * Fixed vertical camera used outside BACKGROUND_LEVEL; it places the 128-pixel-high map area
     * relative to the screen bottom.
     */
    public int baseCameraY;
    public boolean cameraDown = false;


    /**
     * lookAhead is the screen x at which the camera tries to hold its focus point; setLookAhead
     * derives it from a percentage of screenWidth.
     */
    public int screenWidth, screenHeight, lookAhead;

    public ScriptReader levelLoader;

    /**
     * Shared generator for cloud heights in render.
     */
    public Random random = new Random();
    public String levelName = "  ";

    /**
     * Set by update when the clear wipe ends. The next update calls loadLevel(levelName) and
     * clears it.
     */
    public boolean restartPending = false;

    /**
     * Cloud positions are used only in BACKGROUND_LEVEL mode. render moves them each frame and
     * re-spawns a cloud at the right edge once its x drops below -30.
     */
    public int cloud1X = 0;
    public int cloud1Y = 0;
    public int cloud2X = 0;
    public int cloud2Y = 0;

    /**
     * Short-lived Effect instances. render draws each one, counts its timer down and removes it at
     * 0 or below.
     */
    public Vector effects = new Vector();

    // Timer.
    public int countdownTicks = -1;
    /**
     * Divisor that turns countdownTicks into the displayed number. For example, 120 ticks with 12
     * per unit shows "10".
     */
    public int ticksPerUnit = 12;

    /**
     * Set by scene 106. The next update stops the music and switches the game to
     * GameScreen.CONFIRM without taking a life.
     */
    public boolean levelEndRequested = false;

    /**
     * Guards stopMusic, so a stop without a running player does nothing.
     */
    public boolean musicPlaying = false;
    public String currentMusic = " ";

    /**
     * The held flags turn key levels into press and release events in update. They start true, so
     * on the first update each key that is not pressed sends its release code to the player once.
     */
    public boolean fireHeld = true;
    public boolean upHeld = true;
    public boolean actionHeld = true;

    /**
     * World x the camera should center on instead of the player. 0 means none, and update clears
     * it once the camera center comes within 25 pixels of it.
     */
    public int cameraPanTarget = 0;

    // Konstruktorn (kod som kör när objektet) skapas.
    public LevelScreen(int width, int height, GameScreen game) throws Exception
    {
        // Any failure is printed and rethrown, so a caller never gets a half-built screen without
        // an exception.
        try
        {
            // Sprites reach the level through this static field, so it must be set before the
            // player is created on the next line.
            Sprite.world = this;
            this.game = game;
            loader = game.images;
            assets = game.animCache;
            player = new Player2(0, 0);
            screenWidth = width;
            screenHeight = height;
            setLookAhead(25);
            // For example, a screen height of 208 gives -81, which pushes world y 0 down to screen
            // row 81 when cameraY is subtracted in drawing.
            baseCameraY = -(screenHeight - 128) - 1;
            buffer = Image.createImage(screenWidth, screenHeight);
            bufferGraphics = buffer.getGraphics();
            background = Image.createImage(screenWidth, screenHeight);
            // A failed load is only printed; the lookups below still run and may give back nothing
            // usable.
            if(assets.loadAnims("stuff.anims") == false)
            {
                System.out.println("anims 'stuff' hittades eJ!!!");
            }
            anims = assets.getFrames("stuff.anims");
            animImage = assets.getImage("stuff.anims");
            // If the image does not load, tileImage keeps its previous value, which is null on
            // first construction.
            if(loader.loadImage("/tiles.png"))
            {
                tileImage = loader.findImage("/tiles.png");
            }
        }
        // "catch" fångar ett eventuellt fel.
        catch (Exception ex)
        {
            Exception e = ex;
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Queues a message wrapped to the screen width minus 15 pixels. While any message is queued,
     * update stops running actors and scenes, and render shows the first queued message until
     * onKey dismisses it.
     */
    private void showMessage(String messageString)
    {
        try
        {
            // The time is reset on every new message, so the 200 ms dismiss guard in onKey also
            // covers messages added while another is showing.
            messageStartTime = System.currentTimeMillis();
            messages.addElement(new TextWrapper(messageString, game.font, screenWidth - 15));
            messageShowing = true;
            ((Player2)player).moving = false;
        }
        catch (Exception ex)
        {
            Exception e = ex;
            e.printStackTrace();
        }
    }

    /**
     * Replays currentMusic from the start, always looping, whatever loop value was used when it
     * was first started.
     */
    public final void restartMusic()
    {
        playMusic(currentMusic, 1);
    }

    /**
     * Stops the level's music while the MIDlet is paused.
     */
    public final void pause()
    {
        stopMusic();
    }

    /**
     * Plays the level's music again when the MIDlet resumes.
     */
    public final void resume()
    {
        restartMusic();
    }

    /**
     * Any loop value above 0 repeats the track endlessly, and 0 or less plays it once.
     */
    public final void playMusic(String file, int loop)
    {
        startMidi(file, "audio/midi", loop);
    }

    /**
     * Builds a new Player from a class-path resource and moves it through realize and prefetch
     * before start, the standard MMAPI state order. Errors are printed and swallowed, leaving
     * musicPlaying false if start was not reached.
     */
    private void startMidi(String file, String fileFormat, int loop)
    {
        // With sound off, currentMusic is not updated either, so restartMusic later replays the
        // last track that actually started.
        if(game.soundOn == false)
        {
            return;
        }

        try
        {
            currentMusic = file;
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(file), fileFormat);
            musicPlayer.realize();
            musicPlayer.prefetch();

            // A loop count of -1 means play indefinitely.
            if(loop > 0)
            {
                musicPlayer.setLoopCount(-1);
            }
            else
            {
                musicPlayer.setLoopCount(1);
            }

            musicPlayer.start();

            musicPlaying = true;
        }
        catch (MediaException me)
        {
            MediaException e = me;
            e.printStackTrace();
            System.out.println(e.toString());
        }
        catch (Exception ex)
        {
            Exception e = ex;
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless a track was started while sound was on. The player is stopped, its
     * resources are released and then closed, and the reference is dropped, so the next playMusic
     * must create a new one.
     */
    public final void stopMusic()
    {
        if(game.soundOn == true && musicPlaying == true)
        {
            try
            {
                musicPlayer.getState();
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer.close();
                musicPlayer = null;
                musicPlaying = false;
            }
            catch (MediaException me)
            {
                MediaException e = me;
                e.printStackTrace();
            }
        }
    }

    /**
     * The effect type picks its lifetime in the Effect constructor and its animation and motion in
     * render.
     */
    public final void addEffect(int x, int y, int type)
    {
        effects.addElement(new Effect(x, y, type));
    }

    /**
     * New actors go to the front of the list. Because loadLevel adds the player first, every later
     * addActor pushes it further back, and the player stays the last element; render relies on
     * this when it skips the last index.
     */
    public final void addActor(Sprite actor)
    {
        actors.insertElementAt(actor, 0);
    }

    private void addBackgroundActor(Sprite actor)
    {
        backgroundActors.addElement(actor);
    }

    private void addForegroundActor(Sprite actor)
    {
        foregroundActors.addElement(actor);
    }

    /**
     * One game tick. It grows the clear wipe, or turns key states into player input, runs actors
     * and the current scene unless a message is showing, and then handles death, level end and
     * pending restarts.
     */
    public final void update()
    {
        ((Player2)player).elapsed++;

        // During the wipe nothing else runs. For example, with screenHeight 208 the wipe grows by
        // 4 per tick and passes 218 after 55 ticks.
        if(clearTimer >= 0)
        {
            // The step is derived from screen height so the wipe takes about 50 ticks whatever the
            // screen size.
            clearTimer += screenHeight / 50;

            // The early return means the reload happens on the next tick, when clearTimer is -2
            // and the restartPending check below is reached.
            if(clearTimer > screenHeight + 10)
            {
                clearTimer = -2;
                restartPending = true;
            }
            return;
        }

        // FIXME: detta bör göras genom ett system, inte sådär lat.
        int state = game.getKeyStates();

        // Each bit is edge-detected: the press code goes to the player once when the bit turns on,
        // and the release code once when it turns off. Holding the key sends nothing more.
        if((state & 0x0004) > 0 && upHeld == false)
        {
            ((Player2)player).handleInput(0);
            upHeld = true;
        }
        else if((state & 0x0004) == 0 && upHeld == true)
        {
            ((Player2)player).handleInput(10);
            upHeld = false;
        }

        if((state & 0x0020) > 0 && actionHeld == false)
        {
            ((Player2)player).handleInput(1);
            actionHeld = true;
        }
        else if((state & 0x0020) == 0 && actionHeld == true)
        {
            ((Player2)player).handleInput(9);
            actionHeld = false;
        }

        if((state & 0x0040) > 0 && fireHeld == false)
        {
            ((Player2)player).handleInput(3);
            fireHeld = true;
        }
        else if((state & 0x0040) == 0 && fireHeld == true)
        {
            ((Player2)player).handleInput(12);
            fireHeld = false;
        }

        // A showing message freezes actors, scenes and the pan-target check; input codes above
        // still reach the player.
        if(messageShowing == false)
        {
            // The size is re-read each pass, so actors added to the front during the loop shift
            // the rest and may be updated twice in one tick.
            for(int i = 0; i < actors.size(); i++)
            {
                Sprite s = (Sprite)actors.elementAt(i);
                s.update();
                // After its own update each physical actor gets a gravity step through
                // updateActorActive; actors with noPhysics move only by themselves.
                if(((Sprite)actors.elementAt(i)).noPhysics == false)
                {
                    updateActorActive((Sprite)actors.elementAt(i));
                }
            }

            // Ends a camera pan once the camera center (cameraX + lookAhead) is within 25 pixels
            // of the target. For example, target 400 with lookAhead 70 ends when cameraX is
            // between 306 and 354, exclusive.
            if(cameraPanTarget > 0)
            {
                int center = cameraX + lookAhead;
                if(center < cameraPanTarget + 25 && center > cameraPanTarget - 25)
                {
                    cameraPanTarget = 0;
                    cameraVelocity = 0;
                }
            }

            updateScene();
        }

        try
        {
            // The && binds first: a death counts only outside the wipe (clearTimer == -1), while a
            // requested level end counts at any time.
            if(((Player2)player).dying == true && clearTimer == -1 || levelEndRequested == true)
            {
                // With lives left, only a life is lost. Running out of lives or a requested end
                // stops the music, switches to the confirm state and clears the dying flag so this
                // branch does not fire again.
                if(((Player2)player).lives > 0 && levelEndRequested == false)
                {
                    ((Player2)player).loseLife();
                }
                else
                {
                    stopMusic();
                    game.setState(GameScreen.CONFIRM);
                    messageShowing = false;
                    ((Player2)player).dying = false;
                    game.redraw();
                    levelEndRequested = false;
                }
            }

            // loadLevel failing throws into the catch below, which prints the error.
            // restartPending is then still true, so the reload is tried again on the next tick.
            if(restartPending == true)
            {
                loadLevel(levelName);
                restartPending = false;
                clearTimer = -1;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Applies 5 pixels of gravity through moveActor, only to actors whose x is within 50 pixels
     * outside the visible span. grounded ends up true only when moveActor returns 1; a blocked
     * move (0) or one shortened by another actor (2) sets it false.
     */
    private void updateActorActive(Sprite s)
    {
        if(s.x > cameraX - 50 && s.x < cameraX + screenWidth + 50)
        {
            if(moveActor(s, 3, 5) == 1)
            {
                s.grounded = true;
            }
            else
            {
                s.grounded = false;
            }
        }
    }

    /**
     * Screens wider than 140 pixels get at least 40 percent. For example, width 176 with 25
     * percent gives 176 * 40 / 100 = 70, while width 128 keeps 25 percent and gives 32.
     */
    private void setLookAhead(int percent)
    {
        if(screenWidth > 140 && percent < 40)
        {
            percent = 40;
        }
        // Resetting the velocity stops any drift that was aiming at the old look-ahead point.
        lookAhead = screenWidth * percent / 100;
        cameraVelocity = 0;
    }

    /**
     * Moves the camera, then draws the background, tiles, actors, effects, clouds, HUD, scene text
     * and messages into buffer before one blit. During the wipe it draws the clear screen instead.
     */
    public final void render(Graphics g)
    {
        // clearTimer values of 0 and up and -2 both go to the wipe branch, so the finished wipe
        // stays on screen until update reloads the level.
        if(clearTimer < 0 && clearTimer != -2)
        {
            // The camera follows the player's horizontal center unless a pan target is set.
            int focusX = player.x + player.width / 2;
            if(cameraPanTarget > 0)
            {
                focusX = cameraPanTarget;
            }

            // The two tests together keep a dead zone of 5 pixels on each side of cameraX +
            // lookAhead. Outside it, the velocity grows by one toward the focus while its
            // magnitude is under 4. Inside it, both tests fire and the next block zeroes it.
            if(focusX + 5 > cameraX + lookAhead && Math.abs(cameraVelocity) < 4)
            {
                cameraVelocity++;
            }
            if(focusX - 5 < cameraX + lookAhead && Math.abs(cameraVelocity) < 4)
            {
                cameraVelocity--;
            }
            if(focusX + 5 > cameraX + lookAhead && focusX - 5 < cameraX + lookAhead)
            {
                cameraVelocity = 0;
            }

            // For example, with lookAhead 70, cameraX 100 and the player center at 200, the
            // velocity climbs 1, 2, 3, 4 and the camera moves 10 pixels over those four frames.
            cameraX += cameraVelocity;

            if(cameraX < 1)
            {
                cameraX = 0;
            }

            // Only BACKGROUND_LEVEL scrolls vertically; all other modes lock cameraY to
            // baseCameraY.
            if(screenMode == BACKGROUND_LEVEL)
            {
                // The target is player.y minus half the screen height. Leaving a 10-pixel band
                // around it snaps the camera back to 9 inside the band and sets the drift
                // direction, so the camera bobs one pixel per frame inside the band.
                if(cameraY > player.y - screenHeight / 2 + 10)
                {
                    cameraDown = false;
                    cameraY = player.y - screenHeight / 2 + 9;
                }

                if(cameraY < player.y - screenHeight / 2 - 10)
                {
                    cameraDown = true;
                    cameraY = player.y - screenHeight / 2 - 9;
                }

                // The camera bottom is capped at world y 152. The drift below runs after the cap,
                // so the bottom can end one pixel past it.
                if(cameraY + screenHeight > 152)
                {
                    cameraY = 152 - screenHeight;
                }

                if(cameraDown == true)
                {
                    cameraY++;
                }
                else
                {
                    cameraY--;
                }
            }
            else
            {
                cameraY = baseCameraY;
            }

            // Rita ut.
            bufferGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Only rows 0 to 7 are drawn. Columns run from the one holding cameraX over the screen
            // width plus two. For example, cameraX 250 and width 176 draw columns 15 to 26,
            // covering world x 240 to 431.
            if(collideTiles == true)
            {
                // TODO: fixa vilka tiles som ska ritas ut.
                int startX = cameraX / 16;
                // The extra two columns cover the partly visible column at each edge.
                int endX = 2 + startX + (screenWidth / 16);
                for(int i = startX; i < endX; i++)
                {
                    for(int j = 0; j < 8; j++)
                    {
                        // Tile 0 is empty and left undrawn.
                        if(tileMap[j][i] == 0)
                        {
                            // Do nothing.
                        }
                        else if(tileMap[j][i] <= 300)
                        {
                            // A 16x16 cell is cut from the strip at x = tile * 16. The y position
                            // is lifted by 16, matching moveActor's layout where row r spans world
                            // y (r - 1) * 16 to r * 16.
                            bufferGraphics.drawRegion(tileImage, tileMap[j][i] * 16, 0, 16, 16, 0, i * 16 - cameraX, j * 16 - 16 - cameraY, Graphics.TOP | Graphics.LEFT);
                        }
                        else
                        {
                            // Tiles över 300 ritas speglade.
                            bufferGraphics.drawRegion(tileImage, (tileMap[j][i] - 300) * 16, 0, 16, 16, 2, i * 16 - cameraX, j * 16 - 16 - cameraY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
            // An actor is drawn when its left edge or right edge lies strictly inside the screen
            // span.
            for(int i = 0; i < backgroundActors.size(); i++)
            {
                Sprite bgActor = (Sprite)backgroundActors.elementAt(i);
                // An actor wider than the screen, with both edges outside, is not drawn.
                if(cameraX < bgActor.x && bgActor.x < cameraX + screenWidth || (cameraX < bgActor.x + bgActor.width && bgActor.x + bgActor.width < cameraX + screenWidth))
                {
                    bgActor.render(bufferGraphics);
                }
            }
            // The player is drawn before the other actors when not controllable and after them
            // when controllable, so it is hidden behind or shown over them as it needs.
            if(((Player2)player).controllable == false)
            {
                player.render(bufferGraphics);
            }
            // The last element is skipped because it is the player, which is drawn separately;
            // alwaysDraw actors are drawn even when off screen.
            for(int i = 0; i < actors.size() - 1; i++)
            {
                Sprite actor = (Sprite)actors.elementAt(i);
                if((cameraX < actor.x && actor.x < cameraX + screenWidth) || (cameraX < actor.x + actor.width && actor.x + actor.width < cameraX + screenWidth) || actor.alwaysDraw == true)
                {
                    actor.render(bufferGraphics);
                }
            }
            if(((Player2)player).controllable == true)
            {
                player.render(bufferGraphics);
            }
            // Foreground actors are drawn after the player so they cover it.
            for(int i = 0; i < foregroundActors.size(); i++)
            {
                Sprite fgActor = (Sprite)foregroundActors.elementAt(i);
                if(cameraX < fgActor.x && fgActor.x < cameraX + screenWidth || cameraX < fgActor.x + fgActor.width && fgActor.x + fgActor.width < cameraX + screenWidth)
                {
                    fgActor.render(bufferGraphics);
                }
            }
            // Each kind maps to an animation index and an offset, which can depend on the timer.
            // The effect is drawn at its position minus the offset and then aged by one frame.
            for(int i = 0; i < effects.size(); i++)
            {
                Effect e = (Effect)effects.elementAt(i);
                int animIndex = 30;
                int xOffset = 5;
                int yOffset = 5;

                // Kinds without a case use animation 30 with offset 5, 5.
                switch (e.kind)
                {
                    case 0:
                        animIndex = 30;
                        break;

                    case 1:
                        animIndex = 29;
                        break;

                    case 2:
                        animIndex = 35;
                        break;

                    case 3:
                        animIndex = 37;
                        break;

                    // Flipping every frame alternates the offset between 5 and 0, so the sprite
                    // jitters by 5 pixels.
                    case 4:
                        animIndex = 31;
                        e.flipped = !e.flipped;

                        if(e.flipped == true)
                        {
                            xOffset = 0;
                            yOffset = 0;
                        }
                        break;

                    // The offset shrinks with the timer. For example, timer 3, 2, 1 draws at x +
                    // 6, x + 4, x + 2 and y - 6, y - 4, y - 2, closing in on the spawn point.
                    case 5:
                        animIndex = 42;
                        xOffset = -(e.timer * 2);
                        yOffset = e.timer * 2;
                        break;

                    // The animation moves 3 pixels left per frame and follows a parabola with its
                    // top at timer 9. At timer 12 it is drawn at (x, y + 45), at timer 9 at (x -
                    // 9, y), and at timer 1 at (x - 33, y + 320).
                    case 6:
                        animIndex = 34;
                        xOffset = (-e.timer + 12) * 3;
                        yOffset = -(5 * (-e.timer + 9) * (-e.timer + 9));
                        break;

                    // Same arc as kind 6 but moving right: timer 12 gives an offset of 12 and
                    // timer 1 gives -21, so it travels from x - 12 to x + 21.
                    case 7:
                        animIndex = 47;
                        xOffset = (e.timer + 12) * 3 - 60;
                        yOffset = -(5 * (-e.timer + 9) * (-e.timer + 9));
                        break;

                    default:
                        animIndex = 30;
                        break;
                }
                // drawAnim subtracts the camera, so effect positions are world coordinates.
                drawAnim(bufferGraphics, animIndex, 0, e.x - xOffset, e.y - yOffset);
                e.timer--;
                // Kinds not listed in the Effect constructor start with timer 0, so they are drawn
                // for exactly one frame.
                if(e.timer <= 0)
                {
                    // Decrementing i after removal keeps the next effect, now at index i, from
                    // being skipped.
                    effects.removeElementAt(i--);
                }
            }
            // Clouds exist only in BACKGROUND_LEVEL mode. Each moves left at its own speed and
            // sinks every frame.
            if(screenMode == BACKGROUND_LEVEL)
            {
                // A cloud that leaves past -30 re-enters at screenWidth. Its new y is the low 8
                // bits of a random int, 0 to 255.
                if(cloud1X < -30)
                {
                    cloud1X = screenWidth;
                    // nextInt can be negative, but masking with 0xFF keeps the result between 0
                    // and 255.
                    cloud1Y = random.nextInt() & 0xFF;
                }
                if(cloud2X < -30)
                {
                    cloud2X = screenWidth;
                    cloud2Y = random.nextInt() & 0xFF;
                }
                // These positions go through drawAnim, so the camera offset is subtracted from
                // them as well.
                cloud1X -= 15;
                cloud2X -= 21;
                cloud1Y = cloud1Y + 2;
                cloud2Y = cloud2Y + 4;
                drawAnim(bufferGraphics, 38, 0, cloud1X, cloud1Y);
                drawAnim(bufferGraphics, 38, 0, cloud2X, cloud2Y);
            }

            // Rita ut statusdjävulen.
            bufferGraphics.setFont(game.font);
            // The health bar is a 3-pixel strip across the top, filled in proportion to health out
            // of 100.
            bufferGraphics.setColor(0x00771100);
            bufferGraphics.fillRect(0, 0, screenWidth, 3);
            bufferGraphics.setColor(0x00FF5500);
            // For example, health 50 on a 176-pixel screen fills 88 pixels.
            int w = screenWidth * player.health / 100;
            bufferGraphics.fillRect(0, 0, w, 3);
            bufferGraphics.setColor(0x00FF5500);
            bufferGraphics.drawString(((Player2)player).score + "", screenWidth - 5, 5, Graphics.TOP | Graphics.RIGHT);

            // One icon is drawn per life beyond the current one, 12 pixels apart. For example, 3
            // lives draw 2 icons at x 3 and 15.
            if(((Player2)player).lives > -1)
            {
                for(int i = 0; i < ((Player2)player).lives - 1; i++)
                {
                    drawHudAnim(bufferGraphics, 32, 0, 3 + 12 * i, 5);
                }
            }

            // The game-over text appears once the last life's health is gone, while the death is
            // still being processed.
            if(((Player2)player).lives <= 1 && ((Player2)player).health <= 0)
            {
                bufferGraphics.setColor(0x00FF5555);
                bufferGraphics.drawString("GAME OVER", screenWidth / 2, screenHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
            }

            // The countdown is shown only while countdownTicks is 0 or more; loadLevel resets it
            // to -1.
            if(countdownTicks >= 0)
            {
                bufferGraphics.setColor(0x00FF5555);
                // Integer division truncates. For example, 23 ticks at 12 per unit shows "1".
                bufferGraphics.drawString(countdownTicks / ticksPerUnit + "", screenWidth / 2, 20, Graphics.BASELINE | Graphics.HCENTER);
            }

            // Scene text is drawn after the HUD so it appears above it, but under the message box.
            drawSceneText(bufferGraphics);

            // Only the first queued message is drawn, in a white box four lines high. Later
            // messages wait until onKey removes the first.
            if(messageShowing == true)
            {
                bufferGraphics.setColor(0x00FFFFFF);
                // The box height is fixed at four lines, so text wrapped to more lines runs past
                // it.
                bufferGraphics.fillRect(5, 5, screenWidth - 5 - 5, game.font.getHeight() * 4 + 5);
                bufferGraphics.setColor(0x00002255);

                int iExtra = 0;
                // Messages of one or two lines are pushed down one line so they sit nearer the box
                // center.
                if(((TextWrapper)messages.elementAt(0)).lineCount <= 2)
                {
                    iExtra = 1;
                }
                for(int i = 0; i < ((TextWrapper)messages.elementAt(0)).lineCount; i++)
                {
                    bufferGraphics.drawString((String)((TextWrapper)messages.elementAt(0)).lines.elementAt(i), screenWidth / 2, game.font.getHeight() * (i + iExtra) + 5, Graphics.TOP | Graphics.HCENTER);
                }
            }

            // Rita ut allt på skärmen.
            g.drawImage(buffer, game.getWidth() / 2, game.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        else
        {
            // The wipe is a dark band growing from the top to clearTimer rows. The three captions
            // then appear one after another as it passes fixed fractions of the screen height.
            bufferGraphics.setColor(0x00000001);
            // At -2 the fill height is negative, so nothing new is filled and the last wipe frame
            // stays.
            bufferGraphics.fillRect(0, 0, screenWidth, clearTimer);
            bufferGraphics.setColor(0x00FF5500);
            // For example, with screenHeight 208 the step is 4, so the captions appear past 80,
            // 140 and 200.
            if(clearTimer > 20 * (screenHeight / 50))
            {
                bufferGraphics.drawString("Level Clear!", screenWidth / 2, 35, Graphics.TOP | Graphics.HCENTER);
            }
            if(clearTimer > 35 * (screenHeight / 50))
            {
                bufferGraphics.drawString("Time bonus: " + ((Player2)player).timeLeft, screenWidth / 2, 55, Graphics.TOP | Graphics.HCENTER);
            }
            if(clearTimer > 50 * (screenHeight / 50))
            {
                bufferGraphics.drawString("Life bonus: " + ((Player2)player).levelBonus, screenWidth / 2, 75, Graphics.TOP | Graphics.HCENTER);
            }
            // The wipe branch draws into the buffer without clearing it first, so each frame adds
            // to the last one.
            g.drawImage(buffer, game.getWidth() / 2, game.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * No bounds check; an index outside anims throws ArrayIndexOutOfBoundsException.
     */
    public final AnimFrame getAnim(int index)
    {
        return anims[index];
    }

    /**
     * World-space drawing: the camera is subtracted and the frame's own offset added. For example,
     * drawX 300, cameraX 250 and offsetX -4 place the frame at screen x 46.
     */
    public final void drawAnim(Graphics g, int animIndex, int transform, int drawX, int drawY)
    {
        g.drawRegion(animImage, anims[animIndex].srcX, anims[animIndex].srcY, anims[animIndex].srcWidth, anims[animIndex].srcHeight, transform, drawX - cameraX + anims[animIndex].offsetX, drawY - cameraY + anims[animIndex].offsetY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Screen-space twin of drawAnim that ignores the camera, used for HUD icons and the static
     * background art.
     */
    public final void drawHudAnim(Graphics g, int animIndex, int transform, int drawX, int drawY)
    {
        g.drawRegion(animImage, anims[animIndex].srcX, anims[animIndex].srcY, anims[animIndex].srcWidth, anims[animIndex].srcHeight, transform, drawX + anims[animIndex].offsetX, drawY + anims[animIndex].offsetY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Key presses either dismiss messages or pass through to the player. Key 4 does both jobs, so
     * while a message shows it only dismisses.
     */
    public final void onKey(int key)
    {
        if(messageShowing == true)
        {
            // The 200 ms guard stops one key repeat from skipping a whole chain of messages.
            if(key == 4 && System.currentTimeMillis() - messageStartTime > 200)
            {
                messages.removeElementAt(0);
                messageStartTime = System.currentTimeMillis();
                if(messages.size() == 0)
                {
                    messageShowing = false;
                }
            }
        }
        else
        {
            // Only codes 2, 4, 6 and 7 are passed on, each with the same value; any other code is
            // ignored here.
            switch (key)
            {
                case 2:
                    ((Player2)player).handleInput(2);
                    break;

                case 4:
                    ((Player2)player).handleInput(4);
                    break;

                case 6:
                    ((Player2)player).handleInput(6);
                    break;

                case 7:
                    ((Player2)player).handleInput(7);
                    break;
            }
        }
    }

    /**
     * Tests the point (source.x + x, source.y + y) against every live, tangible actor other than
     * the source, and returns how many contain it. Only op 0 applies damage; any other op just
     * counts.
     */
    public final int checkHits(Sprite source, int x, int y, int op, int strength)
    {
        int hitCount = 0;
        // The point is relative to the source's position, so callers pass the attack point as an
        // offset.
        int dx = source.x + x;
        int dy = source.y + y;

        for(int i = 0; i < actors.size(); i++)
        {
            Sprite target = (Sprite)actors.elementAt(i);
            // A target with zero health is skipped, so hitting a dead actor neither counts nor
            // spawns effects.
            if(source == target || target.health <= 0 || target.intangible == true)
            {
                // Do nothing, object is doing damage to itself or target object is dead.
            }
            else if(dx < target.x + target.width && dx > target.x && dy < target.y + target.height && dy > target.y)
            {
                // Damage incoming!
                hitCount++;
                // The comparisons above are strict, so a point exactly on a target's edge misses.
                switch (op)
                {
                    case 0:
                        // A hit that takeHit accepts spawns effect kind 0, notifies the source,
                        // and scores the strength's absolute value when the player is the source.
                        if(target.takeHit(strength, source) == true)
                        {
                            effects.addElement(new Effect(dx, dy, 0));
                            source.onHit();

                            if(source.equals(player))
                            {
                                ((Player2)player).addScore(Math.abs(strength));
                            }
                        }
                        else if(target.bodyType() != 10003)
                        {
                            // A rejected hit spawns effect kind 1, except on targets whose
                            // bodyType is 10003.
                            effects.addElement(new Effect(dx, dy, 1));
                        }
                        break;
                }
            }
        }
        // The count includes targets whose takeHit returned false.
        return hitCount;
    }

    /**
     * Direction 0 moves left, 1 right, 2 up and 3 down, each by up to dx pixels. Returns 0 when
     * nothing moved, 1 when the actor moved freely and 2 when contact with another actor shortened
     * the move. Map row r covers world
     * y from (r - 1) * 16 to r * 16, which matches the 16-pixel lift in render.
     */
    public final int moveActor(Sprite source, int direction, int dx)
    {
        // type becomes 1 only when another actor shortens the move. Tile and floor limits leave it
        // 0, so those moves still return 1.
        int type = 0;
        int xDelta = 0;
        int yDelta = 0;

        // Each case works out xDelta or yDelta from actors first, then tiles, and the shared code
        // at the end applies it.
        switch (direction)
        {
            // Moving left stops at x 0: a move that would reach 0 or less is cancelled outright,
            // not shortened.
            case 0:
                xDelta = -dx;

                // For example, x 3 and dx 5 cancel the move, leaving the actor at 3.
                if(source.x + xDelta <= 0)
                {
                    xDelta = 0;
                }

                // Actors are checked only when their right edge lies within dx to the left of the
                // source and the two overlap vertically. The source is then stopped one pixel
                // right of that edge; for example, source x 100 and an edge at 97 give xDelta -2.
                for(int i = 0; i < actors.size(); i++)
                {
                    Sprite s = (Sprite)actors.elementAt(i);
                    if(source == s)
                    {
                        // Do nothing, source cant collide with itself.
                    }
                    else if(source.passive == true || s.passive == true)
                    {
                        // Don't perform hit detection, passive object.
                    }
                    else if(s.ignoresSides == true)
                    {
                        // Don't perform hit detection, target is insignificant in right-left direction.
                    }
                    else if(source.x - dx <= s.x + s.width && source.x > s.x + s.width && source.y <= s.y + s.height && source.y + source.height >= s.y)
                    {
                        // Here each matching actor overwrites xDelta in list order.
                        xDelta = s.x + s.width - source.x + 1;
                        type = 1;
                    }

                    if(source.x - xDelta < 0)
                    {
                        xDelta = 0;
                    }
                }

                // Tiles block only once the target x passes 4 pixels left of the column holding
                // the source's x + 5. The column left of it is then checked in every row the
                // source spans.
                if(collideTiles == true)
                {
                    int left;
                    int right;
                    int hitX;

                    int tileEdge = 0;
                    int tileLimit = -10000;

                    // Rows are derived by rounding up with (y + 15) / 16, which fits the layout
                    // where row r spans world y (r - 1) * 16 to r * 16.
                    left = (source.y + 16 - 1) / 16;
                    right = (source.y + source.height + 16 - 1) / 16;
                    // The 5-pixel inset lets the source overlap a wall slightly before the column
                    // change.
                    hitX = (source.x + 5) / 16;

                    if(left >= 0 && right >= 0 && hitX >= 0)
                    {
                        // For example, x 30 gives hitX 2 and tileEdge 28. A 5-pixel move to 25
                        // crosses it, and if column 1 is solid in those rows, tileLimit becomes
                        // -(2 - 1) = -1, stopping the source at x 29.
                        tileEdge = hitX * 16 - 0;
                        tileEdge -= 4;

                        if(source.x + xDelta < tileEdge)
                        {
                            boolean blocked = false;
                            for(int i = left; i <= right; i++)
                            {
                                if(isSolidTile(hitX - 1, i) == true)
                                {
                                    blocked = true;
                                }
                            }
                            if(blocked == true)
                            {
                                // Both values are negative here, so the larger one is the shorter
                                // move.
                                tileLimit = -(Math.abs(source.x - tileEdge) - 1);
                            }
                            if(tileLimit > xDelta)
                            {
                                xDelta = tileLimit;
                            }
                        }
                    }
                }
                // A sprite carrying the player moves it the same distance; -xDelta turns the
                // leftward delta back into a positive distance.
                if(source.riding == true)
                {
                    moveActor(player, 0, -xDelta);
                }
                break;

            // Moving right mirrors the left case. Among actors, the nearest one wins, and tiles
            // use the column right of the one holding x + width - 5.
            case 1:
                xDelta = dx;
                for(int i = 0; i < actors.size(); i++)
                {
                    Sprite target = (Sprite)actors.elementAt(i);
                    if(source == target)
                    {
                        // Do nothing.
                    }
                    else if(source.passive == true || target.passive == true)
                    {
                        // Do nothing.
                    }
                    else if(target.ignoresSides == true)
                    {
                        // Do nothing.
                    }
                    else if(!(source.x + source.width + dx >= target.x && source.x + source.width < target.x && source.y <= target.y + target.height && source.y + source.height >= target.y))
                    {
                        // Do nothing.
                    }
                    else
                    {
                        // Stops the source one pixel short of the target. For example, source
                        // right edge 50 and target x 54 give 3.
                        int newXDelta = target.x - (source.x + source.width + 1);
                        // The first hit always sets the delta; later hits replace it only when
                        // nearer.
                        if(type != 0 && newXDelta < xDelta || type == 0)
                        {
                            xDelta = newXDelta;
                            type = 1;
                        }
                    }
                }

                // For example, a right edge of 60 gives hitX 3 and tileEdge 68. A move ending past
                // 67 with column 4 solid is cut to 68 - 60 - 1 = 7 pixels.
                if(collideTiles == true)
                {
                    int left;
                    int right;
                    int hitX;

                    int tileEdge = 0;
                    int tileLimit = 10000;

                    left = (source.y + 16 - 1) / 16;
                    right = (source.y + source.height + 16 - 1) / 16;
                    hitX = (source.x + source.width - 5) / 16;

                    if(left >= 0 && right >= 0 && hitX >= 0)
                    {
                        // The edge is 4 pixels past the right side of the hitX column, mirroring
                        // the -4 in the left case.
                        tileEdge = (hitX + 1) * 16;
                        tileEdge += 4;
                        // The + 1 makes the check fire one pixel earlier than the bare right edge
                        // would.
                        if(source.x + source.width + xDelta + 1 > tileEdge)
                        {
                            boolean isTileBlocking = false;
                            for(int row = left; row <= right; row++)
                            {
                                if(isSolidTile(hitX + 1, row) == true)
                                {
                                    isTileBlocking = true;
                                }
                            }
                            if(isTileBlocking == true)
                            {
                                // Both values are positive here, so the smaller one is the shorter
                                // move.
                                tileLimit = Math.abs(tileEdge - (source.x + source.width)) - 1;
                            }
                            if(tileLimit < xDelta)
                            {
                                xDelta = tileLimit;
                            }
                        }
                    }
                }
                // The player is moved by the final distance, after actor and tile limits.
                if(source.riding == true)
                {
                    moveActor(player, 1, xDelta);
                }
                break;

            // Moving up checks actors only; tiles and the top of the map never block upward
            // movement.
            case 2:
                yDelta = -dx;
                // The carried player is moved up first, one pixel further, and made airborne,
                // before the actor checks below change yDelta.
                if(source.riding == true)
                {
                    moveActor(player, 2, dx + 1);
                    player.grounded = false;
                }
                for(int i = 0; i < actors.size(); i++)
                {
                    Sprite target = (Sprite)actors.elementAt(i);
                    if(source == target)
                    {
                        // Do nothing.
                    }
                    else if(source.passive == true || target.passive == true)
                    {
                        // Do nothing.
                    }
                    else if(target.ignoresSides == true)
                    {
                        // Do nothing.
                    }
                    else if(!(source.y - dx <= target.y + target.height + 1 && source.y > target.y + target.height && source.x <= target.x + target.width && source.x + source.width >= target.x))
                    {
                        // Do nothing.
                    }
                    else
                    {
                        // Collision!
                        int newYDelta = target.y + target.height - source.y + 1;
                        // newYDelta is negative, so the largest value is the smallest climb; it is
                        // then clamped so it never goes above the requested dx.
                        if(type != 0 && newYDelta > yDelta || type == 0)
                        {
                            yDelta = newYDelta;
                            // For example, a target bottom 8 pixels above with dx 5 would give -7,
                            // which is clamped to -5.
                            if(-newYDelta > dx)
                            {
                                yDelta = -dx;
                            }
                            type = 1;
                        }
                    }
                }
                break;

            // Moving down runs the actor checks, then the tile checks, then the floor limit, each
            // able to shorten yDelta.
            case 3:
                yDelta = dx;
                // Strange. Hit detection against all objects first...
                for(int i = 0; i < actors.size(); i++)
                {
                    Sprite sp = (Sprite)actors.elementAt(i);
                    if(source == sp)
                    {
                        // Do nothing.
                    }
                    else if(source.passive == true || sp.passive == true)
                    {
                        // Do nothing.
                    }
                    else if(sp.ignoresTop == true)
                    {
                        // Do nothing.
                    }
                    else if(source.y + source.height + dx > sp.y && source.y + source.height <= sp.y && source.x <= sp.x + sp.width && source.x + source.width >= sp.x)
                    {
                        // Distance from the source's bottom to the top of the actor below; the
                        // nearest actor wins.
                        int yDif = sp.y - (source.y + source.height);

                        // Actors with ignoresTop are skipped above, so the player can pass down
                        // through them.
                        if(type != 0 && yDif < yDelta || type == 0)
                        {
                            yDelta = yDif;
                            type = 1;

                            // Landing within 2 pixels of an actor makes it carry the player, and
                            // moveActor then drags the player with it in every direction.
                            if(source == player && yDif < 2)
                            {
                                sp.riding = true;
                                player.grounded = false;
                            }
                        }
                    }
                }

                // Do ground collision detection.
                if(collideTiles == true)
                {
                    // Tiles are checked under the columns from x + 5 to x + width - 4, and only
                    // while hitY is below 7, so row hitY + 1 stays within the 8 rows render draws.
                    int left;
                    int right;
                    int hitY;

                    int tileTop = 0;
                    int tileLimit = 10000;

                    // The insets keep a tile barely touched at the edge from holding the actor up.
                    left = (source.x + 5) / 16;
                    right = (source.x + source.width - 4) / 16;
                    // For example, a bottom at 94 gives hitY (94 + 15) / 16 = 6 and tileTop 96,
                    // the top of row 7 in moveActor's row layout.
                    hitY = (source.y + source.height + 16 - 1) / 16;

                    // tileTop is the top edge of row hitY + 1, the row just under the source's
                    // bottom.
                    if(left >= 0 && right >= 0 && hitY >= 0 && hitY < 7)
                    {
                        // For example, a bottom at 94 with dx 5 would reach 99. If row 7 blocks
                        // under any checked column, yDelta becomes 96 - 94 = 2 and the actor lands
                        // on the tile.
                        tileTop = hitY * 16;

                        if(source.y + source.height + yDelta > tileTop)
                        {
                            boolean tileBlocks = false;

                            for(int i = left; i <= right; i++)
                            {
                                // Hazard tiles are checked here too, so actors stand on them as
                                // they would on solid tiles.
                                if(isSolidTile(i, hitY + 1) == true || isHazardTile(i, hitY + 1) == true)
                                {
                                    tileBlocks = true;
                                }
                            }

                            if(tileBlocks == true)
                            {
                                // For example, a bottom at 94 over tileTop 96 gives a limit of 2.
                                tileLimit = Math.abs(tileTop - (source.y + source.height));
                            }

                            if(tileLimit < yDelta)
                            {
                                yDelta = tileLimit;
                            }

                            // If even the source's top would pass tileTop, the move is dropped
                            // entirely.
                            if(source.y + yDelta > tileTop)
                            {
                                yDelta = 0;
                            }
                        }
                    }
                }

                // The carried player is moved down one pixel further than the carrier, so it keeps
                // contact.
                if(source.riding == true)
                {
                    moveActor(player, 3, yDelta + 1);
                }

                // Stays 10000, and so limits nothing, unless the fixed floor below applies.
                int floorLimit = 10000;
                // 112 is the bottom of map row 7, the last row drawn. Outside BACKGROUND_LEVEL it
                // is a hard floor. In BACKGROUND_LEVEL there is no floor, and hurt(200) is called
                // once y passes 150.
                if(source.y + source.height + dx > 112)
                {
                    // For example, a bottom at 110 with dx 5 outside BACKGROUND_LEVEL gives
                    // floorLimit 2.
                    if(screenMode != BACKGROUND_LEVEL)
                    {
                        floorLimit = 112 - source.y - source.height;
                    }
                    else if(source.y > 150)
                    {
                        source.hurt(200);
                    }
                }

                // Applied last, so the fixed floor overrides actor and tile limits when it is
                // closer.
                if(floorLimit < yDelta)
                {
                    yDelta = floorLimit;
                }
        }

        // Carrying ends once the player stands on something else or is at the exit.
        if(source.riding == true && (player.grounded == true || ((Player2)player).atExit() == true))
        {
            source.riding = false;
        }

        // The bitwise OR is 0 only when both deltas are 0, so only a true non-move returns 0.
        if((xDelta | yDelta) == 0)
        {
            return 0;
        }
        else
        {
            // The position changes only here, after every limit has been applied.
            source.x += xDelta;
            source.y += yDelta;
            if(type != 0)
            {
                return 2;
            }
            else
            {
                return 1;
            }
        }
    }

    // Backgrounds.
    public static final int BACKGROUND_BLACK = 0;
    /**
     * BACKGROUND_BLACK and BACKGROUND_COLOR are accepted by setScene but draw nothing into the
     * background.
     */
    public static final int BACKGROUND_COLOR = 1;
    /**
     * Turns on vertical camera bobbing, clouds and the bottomless floor.
     */
    public static final int BACKGROUND_LEVEL = 1005;
    /**
     * Paints the background image once, when setScene switches to this mode.
     */
    public static final int BACKGROUND_LEVEL_DARK = 1000;

    /**
     * Read by render and moveActor every frame and changed only through setScene, from a level
     * script's "bg" command.
     */
    private int screenMode = BACKGROUND_BLACK;
    /**
     * Paints the given Graphics, which is the background image, only when the mode changes;
     * repeating the current mode is a no-op. Errors are printed and the new mode is kept.
     */
    private void setScene(Graphics g, int wid, int hei, int mode)
    {
        // Because the mode is saved before painting, a failed paint is not retried by asking for
        // the same mode again.
        if(mode == screenMode)
        {
            return;
        }
        screenMode = mode;
        try
        {
            switch (mode)
            {
                case BACKGROUND_BLACK:
                    break;

                case BACKGROUND_COLOR:
                    break;

                // Paints a vertical gradient whose blue value equals the row number, then scatters
                // points, draws art index 39 near the bottom, and finishes with a 16-row band.
                case BACKGROUND_LEVEL_DARK:
                    for(int i = 0; i < hei; i++)
                    {
                        // Each line's blue value is its row index, so the background gets bluer
                        // toward the bottom.
                        g.setColor(0, 0, i);
                        g.drawLine(0, i, wid, i);
                    }

                    // A fresh generator is used, so the points differ each time this mode is set.
                    Random r = new Random();
                    g.setColor(-1);
                    for(int i = 0; i < 50; i++)
                    {
                        // nextInt can be negative, but masking with 0xDD keeps each coordinate
                        // between 0 and 221.
                        g.fillRect(r.nextInt() & 0xDD, r.nextInt() & 0xDD, 1, 1);
                    }

                    // drawHudAnim ignores the camera, so the art sits at a fixed spot on the
                    // background image.
                    drawHudAnim(g, 39, 0, 0, hei - 15 - 28);

                    // Row hei - i gets red and green i * i and blue i * 16, so the band brightens
                    // toward the bottom edge. For example, i = 15 gives 225, 225, 240.
                    for(int i = 0; i < 16; i++)
                    {
                        g.setColor(0 + i * i, 0 + i * i, 0 + i * 16);
                        g.drawLine(0, hei - i, wid, hei - i);
                    }
                    break;

                case BACKGROUND_LEVEL:
                    break;
            }
        }

        catch (Exception ex)
        {
            Exception e = ex;
            e.printStackTrace();
        }
    }

    /**
     * 0 means no scene is running; startScene sets it to 1 and updateScene advances it once per
     * update tick.
     */
    public int sceneTimer = 0;
    public int sceneId = 0;
    /**
     * Starts the numbered scene from its first tick, replacing any scene already running.
     */
    private void startScene(int sceneId)
    {
        sceneTimer = 1;
        this.sceneId = sceneId;
    }

    /**
     * Advances the running scene by one tick. It runs only while no message shows, so a message
     * pauses the scene's timing. A case that sets sceneTimer to -1 ends the scene, because the
     * increment below leaves 0.
     */
    private void updateScene()
    {
        if(sceneTimer == 0)
        {
            return;
        }

        // Unknown ids set the timer to 0, which the increment then raises to 1.
        switch (sceneId)
        {
            // A speech bubble enters from 80 pixels left of the camera, slides right 20 pixels per
            // tick on ticks 2 to 29, shows a message on tick 20, and is removed on tick 30.
            case 100:
                if(sceneTimer == 1)
                {
                    // The bubble goes through addActor, so it is updated and drawn like any other
                    // actor while the scene runs.
                    addActor(dialogActor = new Bubble(cameraX - 80, 5, 80, 10, 28, 1));
                }
                else if(sceneTimer > 1 && sceneTimer < 30)
                {
                    dialogActor.x += 20;
                }
                // The message freezes this scene until it is dismissed, because update skips
                // updateScene while a message shows.
                if(sceneTimer == 20)
                {
                    showMessage("Yikes! What the &%\u00a4# was that?!");
                }
                if(sceneTimer == 30)
                {
                    actors.removeElement(dialogActor);
                    dialogActor = null;
                    // Clearing dialogActor lets a later run of scene 100 create a fresh bubble.
                    sceneTimer = -1;
                }
                break;

            // Fires a projectile from the right screen edge every 39 ticks and never ends by
            // itself. Resetting to 1 gives 2 after the increment, so the next shot comes at 40
            // again.
            case 103:
                // The projectile is placed at world x cameraX + screenWidth, so it enters from the
                // right edge wherever the camera is.
                if(sceneTimer == 40)
                {
                    addActor(new Projectile(cameraX + screenWidth, 75, -8, 0, 18));
                    sceneTimer = 1;
                }
                break;

            // A 60-tick scene with no actions of its own; drawSceneText shows its captions while
            // it runs.
            case 105:
                if(sceneTimer > 60)
                {
                    sceneTimer = -1;
                }
                break;

            // After 90 ticks, and once no message shows, update ends the level through the
            // levelEndRequested path.
            case 106:
                // Waiting for messageShowing to be false keeps the level from ending while a
                // message is on screen.
                if(sceneTimer > 90 && messageShowing == false)
                {
                    levelEndRequested = true;
                    sceneTimer = -1;
                }
                break;

            // No break is needed here, as this is the last case.
            default:
                sceneTimer = 0;
        }
        // Runs after every case, so the ticks counted above include this increment.
        sceneTimer++;
    }

    /**
     * Draws captions for the scenes that have text, keyed on sceneTimer. It runs every frame from
     * render, even while a message shows, and stops once the timer is 0.
     */
    private void drawSceneText(Graphics g)
    {
        switch (sceneId)
        {
            // Scene 105 shows its first caption after tick 10 and its second after tick 30, until
            // the scene ends at tick 61.
            case 105:
                if(sceneTimer > 10)
                {
                    g.setColor(0x00FF5555);
                    if(sceneTimer > 10)
                    {
                        g.drawString("Northern Sweden", screenWidth / 2, 30, (Graphics.BASELINE | Graphics.HCENTER));
                    }
                    if(sceneTimer > 30)
                    {
                        g.drawString("March 2006...", screenWidth / 2, 60, (Graphics.BASELINE | Graphics.HCENTER));
                    }
                }
                break;

            // Scene 106 shows its first caption after tick 50 and its second after tick 60, until
            // the level ends after tick 90.
            case 106:
                if(sceneTimer > 50)
                {
                    g.setColor(0x00FF5555);
                    if(sceneTimer > 50)
                    {
                        g.drawString("To be continued...", screenWidth / 2, 30, (Graphics.BASELINE | Graphics.HCENTER));
                    }
                    if(sceneTimer > 60)
                    {
                        g.drawString("Thanks for playing!!", screenWidth / 2, 60, (Graphics.BASELINE | Graphics.HCENTER));
                    }
                }
        }
    }

    /**
     * The bubble created by scene 100, kept so the scene can move it each tick and remove it at
     * the end.
     */
    public Sprite dialogActor;

    /**
     * Resets all per-level state and builds the level from "/data/levels/" plus the file name: the
     * script's "init" section first, then the map grid. The game state goes to 3 while loading and
     * to 2 when done, and errors are printed and rethrown.
     */
    public final void loadLevel(String levelFile) throws Exception
    {
        // Music is stopped first; a "music" command in the init section starts the level's own
        // track.
        stopMusic();
        game.setState(3);
        game.redraw();
        levelName = levelFile;
        ((Player2)player).bonusEnabled = true;

        try
        {
            // Fresh lists drop every actor from the previous level.
            actors = new Vector();
            backgroundActors = new Vector();
            foregroundActors = new Vector();

            // The player must be added before the script's actors: each later addActor inserts at
            // index 0, which keeps the player last, and render relies on that.
            addActor(player);

            // Leftover messages would otherwise keep actors frozen in the new level.
            while (messages.size() != 0)
            {
                messages.removeElementAt(0);
            }

            // Asks the VM to reclaim the old level's objects before the new level is loaded.
            System.gc();

            messageShowing = false;
            countdownTicks = -1;
            sceneTimer = 0;
            // levelLoader stays set after loading, so runScript can be called later for other
            // sections of the same file.
            levelLoader = new ScriptReader("/data/levels/" + levelFile, game);
            // init runs before the map is read, so commands there that set the camera, player
            // position or background come first.
            runScript("init");
            // The map section is then read into this screen by loadGrid.
            levelLoader.seekSection("map", false);
            levelLoader.loadGrid(this);
            // needsClear is set only on success; a throw leaves the game in loading state 3.
            game.setState(2);
            game.needsClear = true;
        }
        catch (Exception ex)
        {
            Exception e = ex;
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Reads commands from the named section, one per line, until a line whose word is "end".
     * Unknown words are skipped, and nextLine at the bottom moves to the next line after every
     * command.
     */
    public final void runScript(String i) throws Exception
    {
        try
        {
            // A section that is missing is handled inside seekSectionOrSkip.
            levelLoader.seekSectionOrSkip(i);
            // The loop has no other exit: the section must end with "end", or it runs until the
            // reader throws.
            while(levelLoader.getWord().equals("end") == false)
            {
                if(levelLoader.getWord().equals("new") == true)
                {
                    // Java evaluates arguments left to right, so the script fields are read in
                    // order: a word, six ints, then a word.
                    addActor(Sprite.create(levelLoader.nextWord(), levelLoader.nextInt(), levelLoader.nextInt(), levelLoader.nextInt(), levelLoader.nextInt(), levelLoader.nextInt(), levelLoader.nextInt(), levelLoader.nextWord()));
                }
                else if(levelLoader.getWord().equals("newbg") == true)
                {
                    addBackgroundActor(Sprite.create(levelLoader.nextWord(), levelLoader.nextInt(), levelLoader.nextInt(), levelLoader.nextInt(), levelLoader.nextInt(), levelLoader.nextInt(), levelLoader.nextInt(), levelLoader.nextWord()));
                }
                else if(levelLoader.getWord().equals("newfg") == true)
                {
                    addForegroundActor(Sprite.create(levelLoader.nextWord(), levelLoader.nextInt(), levelLoader.nextInt(), levelLoader.nextInt(), levelLoader.nextInt(), levelLoader.nextInt(), levelLoader.nextInt(), levelLoader.nextWord()));
                }
                else if(levelLoader.getWord().equals("setpos") == true)
                {
                    ((Player2)player).placeAt(levelLoader.nextInt(), levelLoader.nextInt());
                }
                else if(levelLoader.getWord().equals("setcam") == true)
                {
                    // Moves the camera at once; zeroing the velocity stops any drift toward the
                    // old focus.
                    cameraX = levelLoader.nextInt();
                    cameraVelocity = 0;
                }
                else if(levelLoader.getWord().equals("msg") == true)
                {
                    showMessage(levelLoader.restOfLine());
                }
                else if(levelLoader.getWord().equals("golvl") == true)
                {
                    // Starts the clear wipe with the next level's name already stored. When the
                    // wipe finishes, update reloads levelName, which is then the new level.
                    levelName = levelLoader.nextWord();
                    clearTimer = 0;
                    ((Player2)player).awardBonus();
                }
                else if(levelLoader.getWord().equals("lvlPar") == true)
                {
                    ((Player2)player).timeLimit = levelLoader.nextInt();
                }
                else if(levelLoader.getWord().equals("save") == true)
                {
                    // Argumentet läses men används inte.
                    levelLoader.nextInt();
                    // Saves the game's settings through GameScreen; the number read above is not
                    // used.
                    game.saveSettings();
                }
                else if(levelLoader.getWord().equals("music") == true)
                {
                    // The previous player is stopped and released before the new track is created.
                    stopMusic();
                    playMusic(levelLoader.nextWord(), levelLoader.nextInt());
                }
                else if(levelLoader.getWord().equals("musicOff") == true)
                {
                    stopMusic();
                }
                else if(levelLoader.getWord().equals("sfx") == true)
                {
                    // The sound effect number is read so the line is consumed, but nothing is
                    // played.
                    levelLoader.nextInt();
                }
                else if(levelLoader.getWord().equals("hpng") == true)
                {
                    // Starts the numbered scene in updateScene from tick 1.
                    startScene(levelLoader.nextInt());
                }
                else if(levelLoader.getWord().equals("camPan") == true)
                {
                    // A target of 0 or less leaves no pan active, because update and render test
                    // for > 0.
                    cameraPanTarget = levelLoader.nextInt();
                    cameraVelocity = 0;
                }
                else if(levelLoader.getWord().equals("camFocus") == true)
                {
                    setLookAhead(levelLoader.nextInt());
                }
                else if(levelLoader.getWord().equals("noScoring") == true)
                {
                    ((Player2)player).bonusEnabled = false;
                }
                else if(levelLoader.getWord().equals("bg") == true)
                {
                    // Paints the background image for the given mode; repeating the current mode
                    // changes nothing.
                    setScene(background.getGraphics(), screenWidth, screenHeight, levelLoader.nextInt());
                }
                // Commands read their arguments with nextWord and nextInt, and nextLine then drops
                // the rest of the line, so extra fields are ignored.
                levelLoader.nextLine();
            }
        }
        catch (Exception ex)
        {
            // The error is printed here and rethrown, so loadLevel's own catch also sees it.
            Exception e = ex;
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * A short visual effect at a world position. The constructor sets its lifetime from the kind,
     * and render picks the animation, moves it and counts the timer down each frame.
     */
    static class Effect
    {
        /**
         * timer is the number of frames left to draw. It starts at 0 for kinds the constructor
         * does not list, which render then draws only once.
         */
        int x, y, kind, timer;
        boolean flipped = false;

        Effect(int px, int py, int type)
        {
            x = px;
            y = py;
            kind = type;
            // Kinds 0 and 1 are single-frame hit flashes from checkHits. Kinds 2, 3, 4, 6 and 7
            // last 12 frames, and kind 5 lasts 3.
            switch (kind)
            {
                case 0:
                case 1:
                    timer = 1;
                    break;

                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                    timer = 12;
                    break;

                case 5:
                    timer = 3;
                    break;
            }
        }
    }
}
