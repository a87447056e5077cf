import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet owns every shared object: the display, the three canvases, both obstacle groups, the
 * loop thread, the score table and its record store. The nested classes reach all of them through
 * their midlet field. Because GameCanvas, MenuCanvas and IntroCanvas are nested in this class, its
 * methods can set their private image fields directly.
 */
public class swimmer extends MIDlet implements CommandListener {
    /**
     * Obtained once in the constructor. The nested canvases call setCurrent on it to change which
     * screen the device shows.
     */
    private Display display;
    /**
     * First group of three obstacles. It is spawned with wave 0 and moves from the first tick of a
     * race. checkCollisions and paint read its items array on every tick.
     */
    public Obstacles obstaclesA;
    /**
     * Starts true, so the state 3 branch of the loop does nothing until the state 7 wait clears
     * it. Pause keys and hideNotify set it back to true during a race.
     */
    public boolean paused;
    /**
     * Shows the race and also the help, high-score, sound and waiting screens. Its paint and
     * keyPressed choose between them by state, so switching among those screens only means
     * changing state and repainting.
     */
    public GameCanvas gameCanvas;
    // 1 intro, 2 menu, 3 game, 4 help, 5 high scores, 6 sound settings, 7 waiting
    public int state = 1;
    /**
     * Built in the constructor but not started there; startApp starts it. The canvases reach it
     * for hit, hitTick, scrollSpeed and the end-animation counters.
     */
    public GameLoop gameLoop;
    /**
     * Menu music from /highScore.ott. MenuCanvas.showNotify loops it, starting a race stops it,
     * and the sound setting sets its gain to 0 or 150.
     */
    Sound sound;
    /**
     * Tells the state 7 wait where to go next. At 0 the wait ends in a race and the loop sets it
     * to 1. At 1 the wait ends in the menu and the loop sets it back to 0. commandAction also sets
     * it to 0 after a finish.
     */
    int loadingStep;
    /**
     * Milliseconds that the loop sleeps after each pass. Every tick count in the game is in these
     * units, so 10 ticks are about one second and the 6000-tick clock is about ten minutes, plus
     * the time each pass itself takes.
     */
    public static final int DELAY = 100;
    /**
     * IntroCanvas.paint sets this to null once the intro ends, which is why the loop's state 1
     * case copies and null-checks it.
     */
    public IntroCanvas introCanvas;
    public MenuCanvas menuCanvas;
    /**
     * The only command added to nameBox. commandAction compares by reference to recognise it.
     */
    public Command okCommand;
    /**
     * Where the help and sound screens return when left: 2 means the menu, 3 means back into the
     * running race, unpaused. The menu and the pause menu set it before entering those screens.
     */
    public int backState = 1;
    /**
     * The five best entries in ascending order, with name and score at the same index. A score is
     * the time taken in ticks; the default scores of 6000 are the whole ten minutes.
     */
    String[] names;
    /**
     * Parallel to names: scores[i] is the time of the entry named names[i]. qualifies reloads both
     * arrays from the store, and commandAction inserts into both in step.
     */
    int[] scores;
    /**
     * Stays null if opening fails. Every use below sits in a try block that swallows the
     * exception, so a missing store only loses score saving and display.
     */
    RecordStore recordStore;
    /**
     * Once distance passes this, no new obstacle groups spawn and paint draws the finish line. The
     * race ends 128 units later, at the 38528 tested in run.
     */
    public static final int COURSE_LENGTH = 38400;
    /**
     * Second obstacle group, spawned with wave 1. It stays still until distance reaches 128 and
     * secondWave turns on, so its groups arrive offset from those of obstaclesA.
     */
    public Obstacles obstaclesB;
    /**
     * Shown after a qualifying finish to take a name of up to 10 characters. Its OK command leads
     * to commandAction, which stores the result.
     */
    public TextBox nameBox;

    /**
     * Builds everything before the first frame. The intro canvas is made current at once, so it is
     * on screen while the menu and game canvases load their images and sounds, and the two
     * obstacle groups each draw a random pattern.
     */
    public swimmer() {
        this.paused = true;
        this.recordStore = null;
        this.names = new String[]{"xxx", "xxx", "xxx", "xxx", "xxx"};
        this.scores = new int[]{6000, 6000, 6000, 6000, 6000};
        this.loadingStep = 0;
        this.sound = null;
        this.display = Display.getDisplay(this);
        // The loop needs this midlet reference, and the canvases built next read midlet.gameLoop,
        // so it exists before them. The thread is started only in startApp.
        this.gameLoop = new GameLoop(this);
        this.introCanvas = new IntroCanvas(this);
        // Shows the intro before the other canvases are built. The loop will tick it only once
        // startApp has started the thread.
        this.display.setCurrent(this.introCanvas);
        this.menuCanvas = new MenuCanvas(this);
        this.gameCanvas = new GameCanvas(this);
        // Wave 0 and wave 1 pick their pattern rows by different uses of the same random value.
        // reset calls spawn again for each new race.
        this.obstaclesA = new Obstacles(0, 0);
        this.obstaclesB = new Obstacles(0, 1);
        try {
            // Opens the store named "score", creating it if needed. A new store holds no records
            // until the high-score screen first writes the defaults.
            this.recordStore = RecordStore.openRecordStore("score", true);
        } catch (Exception e) {
        }

        // The text box allows at most 10 characters of any kind. Its title and command label are
        // the texts shown to the player.
        nameBox = new TextBox("请输入姓名", "", 10, TextField.ANY);
        okCommand = new Command("确定", Command.SCREEN, 1);

        // Only the OK command is attached here. commandAction also handles any command of type
        // BACK.
        this.nameBox.addCommand(okCommand);
        this.nameBox.setCommandListener(this);

        try {
            // Reads the tune into a fixed 243-byte buffer with a single read call. If the stream
            // or the Sound constructor throws, the stack trace is printed and sound stays as it
            // was.
            InputStream stream = getClass().getResourceAsStream("/highScore.ott");
            byte[] bytes = new byte[243];
            stream.read(bytes);
            stream.close();
            // Type 1 is the tone format of the Nokia Sound API, which is the format all .ott
            // resources here are loaded as.
            this.sound = new Sound(bytes, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 150 is the same menu-music gain that the sound-on choice restores in the settings
        // screen.
        this.sound.setGain(150);
    }

    /**
     * Runs on the UI thread when a command fires on nameBox. OK inserts the finished time into the
     * top five, rewrites all five records and shows the high-score screen with a way back to the
     * menu. A BACK-type command resets the race and goes to the waiting state instead.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            String name = nameBox.getString();
            // The stored value is the time taken, 6000 less timeLeft when OK is pressed. gameOver
            // has already stopped the countdown.
            int score = 6000 - gameCanvas.timeLeft;
            // Insertion by carrying: whenever the carried score is strictly smaller, it swaps with
            // slot i and the displaced entry is carried on. With scores {3000,4000,5000,6000,6000}
            // and a new 4800, slot 2 takes 4800 and carries 5000, slot 3 takes 5000 and carries
            // 6000, and at slot 4 6000 is not below 6000, so that entry drops off. The result is
            // {3000,4000,4800,5000,6000}. A tie lands after the existing equal entries.
            for (int i = 0; i < 5; i++) {
                if (score < scores[i]) {
                    int temp = scores[i];
                    scores[i] = score;
                    score = temp;
                    String tempName = names[i];
                    names[i] = name;
                    name = tempName;
                }
            }
            // Rewrites records 1 to 5 in table order; setRecord needs those ids to exist already.
            // The first failure ends the loop and is swallowed, so later records keep their old
            // contents.
            try {
                for (int i = 0; i < 5; i++) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    dataOutputStream.writeUTF(this.names[i]);
                    dataOutputStream.writeInt(this.scores[i]);
                    byte[] record = byteArrayOutputStream.toByteArray();
                    this.recordStore.setRecord(i + 1, record, 0, record.length);
                    byteArrayOutputStream.close();
                    dataOutputStream.close();
                }
            } catch (Exception e) {
            }
            // Goes to the high-score screen on gameCanvas. Its back keys set state 2 and show the
            // menu directly, so backState 2 here only records that the menu is the way out.
            state = 5;
            backState = 2;
            display.setCurrent(gameCanvas);
            nameBox.setString("");
            // Clears the finished race, swaps back to menu images and sets loadingStep to 0, so
            // the next start from the menu leads through the wait into a new race.
            gameCanvas.reset();
            clearGameImages();
            loadMenuImages();
            loadingStep = 0;
            return;
        }
        // Resets the race and swaps to menu images, then waits in state 7 with loadingStep 0. From
        // there the loop's next step is to set state 3 and clear paused.
        if (command.getCommandType() == Command.BACK) {
            state = 7;
            gameCanvas.reset();
            clearGameImages();
            loadMenuImages();
            loadingStep = 0;
        }
    }

    /**
     * Only closes the record store; a missing or failing store is ignored. MenuCanvas calls this
     * itself before notifyDestroyed when the exit item is chosen.
     */
    public void destroyApp(boolean unconditional) {
        try {
            this.recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Drops the references to every race image so they can be collected before the menu images
     * load. It is called each time a race is left, paired with loadMenuImages.
     */
    void clearGameImages() {
        this.gameCanvas.frameImage = null;
        this.gameCanvas.beachImage = null;
        this.gameCanvas.manImage = null;
        this.gameCanvas.seaImage = null;
        this.gameCanvas.digitsImage = null;
        this.gameCanvas.bloodImage = null;
        this.gameCanvas.iconImage = null;
        this.gameCanvas.softKeyImage = null;
        this.gameCanvas.smallBoatImage = null;
        this.gameCanvas.bigBoatImage = null;
        this.gameCanvas.fishImage = null;
        this.gameCanvas.resultImage = null;
    }

    /**
     * Drops the two menu images when a race starts, paired with loadGameImages, so both image sets
     * are not held at once.
     */
    void clearMenuImages() {
        this.menuCanvas.backgroundImage = null;
        this.menuCanvas.itemsImage = null;
    }

    /**
     * Reloads every image the race needs, in order. An exception stops the sequence and is
     * swallowed, which leaves the remaining fields null.
     */
    void loadGameImages() {
        try {
            this.gameCanvas.frameImage = Image.createImage("/kuang.png");
            this.gameCanvas.beachImage = Image.createImage("/beach.png");
            this.gameCanvas.manImage = Image.createImage("/man.png");
            this.gameCanvas.seaImage = Image.createImage("/sea.png");
            this.gameCanvas.digitsImage = Image.createImage("/duck&stone&number.png");
            this.gameCanvas.bloodImage = Image.createImage("/blood.png");
            this.gameCanvas.iconImage = Image.createImage("/dengta&swiminglogo.png");
            this.gameCanvas.softKeyImage = Image.createImage("/zi.png");
            this.gameCanvas.smallBoatImage = Image.createImage("/smallboat.png");
            this.gameCanvas.bigBoatImage = Image.createImage("/bigboat.png");
            this.gameCanvas.fishImage = Image.createImage("/fish.png");
            this.gameCanvas.resultImage = Image.createImage("/40.png");
        } catch (Exception e) {
        }
    }

    /**
     * Reloads the menu background and item strip after a race. A failure is swallowed and leaves
     * the fields null.
     */
    void loadMenuImages() {
        try {
            this.menuCanvas.backgroundImage = Image.createImage("/menu_mainBG.png");
            this.menuCanvas.itemsImage = Image.createImage("/menu_main.png");
        } catch (Exception e) {
        }
    }

    /**
     * Left empty; the race itself is paused by GameCanvas.hideNotify when its canvas stops being
     * shown.
     */
    public void pauseApp() {
    }

    /**
     * Left empty. The pause-menu handlers for -5 and 5 call it before leaving the race for another
     * screen.
     */
    void prepare() {
    }

    /**
     * The game thread runs an endless loop. It is started on the first call; a resume after
     * pauseApp finds it running.
     */
    public void startApp() {
        // isAlive is false before the first start, and a Thread can be started only once, since a
        // second start throws. This check stops a later startApp from starting it again.
        if (!this.gameLoop.isAlive()) {
            this.gameLoop.start();
        }
    }

    void cleanup() {
    }

    /**
     * The single timing thread. Each pass it advances the intro, a race in progress, its end
     * animation or the state 7 wait, then sleeps DELAY. The counters below are read by
     * GameCanvas.paint as well as written here, and reset sets several of them back for a new
     * race.
     */
    static class GameLoop extends Thread {
        /**
         * Counts 0 to 9 while at the surface with oxygen below 4; each wrap to 0 adds one unit of
         * oxygen, so refilling takes about a second per unit.
         */
        int breathRecoverTick;
        /**
         * Counts 0 to 9 while diving; each wrap to 0 takes one unit of oxygen. Neither breath
         * counter is cleared between dives, so the first change after a switch can come early.
         */
        int breathDrainTick;
        /**
         * Counts 0 to 9 after a hit. paint draws the swimmer only when it is a multiple of 4, at
         * 0, 4 and 8, which makes the swimmer blink.
         */
        int hitTick;
        /**
         * True from a collision or empty oxygen until hitTick wraps. While it is set the scenery,
         * player and obstacles stop and the animation frames freeze.
         */
        boolean hit;
        /**
         * End-animation phase, 0 to 3. Each of the first three phases lasts one 14-tick endTick
         * cycle, and at 3 the result panel starts to slide in.
         */
        int endPhase;
        int waitTick;
        /**
         * 0 to 13 within an end phase. paint shows the end message only while it is 0 to 6, so the
         * message blinks at half duty.
         */
        int endTick;
        /**
         * Top of the result panel during the end animation. It rises in steps of 2 to 40, and
         * keyPressed acts on the end screen only once it equals 40.
         */
        int endY;
        /**
         * Pixels per tick for the scenery, distance and obstacles: 2, 4 or 8 for strokes 0, 1 and
         * 2. The stroke keys set it and reset restores 2.
         */
        int scrollSpeed;
        private final swimmer midlet;
        /**
         * Alternates 0 and 1, so the swimmer, dive and fish frames advance only every other tick,
         * about every 200 ms.
         */
        int animTick;

        public GameLoop(swimmer midlet) {
            this.midlet = midlet;
            this.animTick = 0;
            this.hitTick = 0;
            this.hit = false;
            this.breathDrainTick = 0;
            this.breathRecoverTick = 0;
            this.scrollSpeed = 2;
            this.endTick = 0;
            this.endPhase = 0;
            this.endY = 0;
            this.waitTick = 0;
        }

        /**
         * Tests the swimmer's 16 by 24 box at playerX, playerY against each obstacle not yet hit,
         * item by item and group A before group B at each index. Two ranges overlap on an axis
         * when the obstacle's left or top edge lies either in the span from the player edge minus
         * the obstacle's size up to the player edge, or from the player edge to the player edge
         * plus 16 or 24. The first hit marks that item, costs one life, plays the hit tone and
         * returns, so a tick costs at most one life.
         */
        void checkCollisions() {
            for (int i = 0; i < 3; i++) {
                // Column 2 is the hit flag. Once it is 1 the item is never tested again, although
                // paint still draws it, and spawn clears it for the next group.
                if (midlet.obstaclesA.items[i][2] == 0) {
                    // Types 3, 4 and 5 are tested as one box from widthOf and heightOf. Types 1, 2
                    // and 6 are tested as two smaller boxes fitted inside their sprite, and any
                    // other type is not tested.
                    if (midlet.obstaclesA.items[i][3] != 3 && midlet.obstaclesA.items[i][3] != 4 && midlet.obstaclesA.items[i][3] != 5) {
                        switch (midlet.obstaclesA.items[i][3]) {
                            // Type 1: an upper box at x+1, y+1 that is 12 wide and 16 tall, then a
                            // lower box at x+3, y+16 that is 8 wide and 6 tall, all inside its 16
                            // by 24 size.
                            case 1:
                                if ((midlet.obstaclesA.items[i][0] + 1 + 12 >= midlet.gameCanvas.playerX
                                        && midlet.obstaclesA.items[i][0] + 1 <= midlet.gameCanvas.playerX || midlet.obstaclesA.items[i][0]
                                        + 1 <= midlet.gameCanvas.playerX + 16
                                        && midlet.obstaclesA.items[i][0] + 1 >= midlet.gameCanvas.playerX) && (midlet.obstaclesA.items[i][1]
                                        + 1 + 16 >= midlet.gameCanvas.playerY
                                        && midlet.obstaclesA.items[i][1] + 1 <= midlet.gameCanvas.playerY || midlet.obstaclesA.items[i][1]
                                        + 1 <= midlet.gameCanvas.playerY + 24 && midlet.obstaclesA.items[i][1] >= midlet.gameCanvas.playerY)) {
                                    // Setting hit starts the 10-tick recovery in run, and the flag
                                    // in column 2 stops this item from costing a second life. The
                                    // early return ends the scan for this tick.
                                    hit = true;
                                    midlet.obstaclesA.items[i][2] = 1;
                                    midlet.gameCanvas.lives--;
                                    playHitSound();
                                    return;
                                }
                                if ((midlet.obstaclesA.items[i][0] + 3 + 8 >= midlet.gameCanvas.playerX
                                        && midlet.obstaclesA.items[i][0] + 3 <= midlet.gameCanvas.playerX || midlet.obstaclesA.items[i][0]
                                        + 3 <= midlet.gameCanvas.playerX + 16
                                        && midlet.obstaclesA.items[i][0] + 3 >= midlet.gameCanvas.playerX) && (midlet.obstaclesA.items[i][1]
                                        + 16 + 6 >= midlet.gameCanvas.playerY
                                        && midlet.obstaclesA.items[i][1] + 16 <= midlet.gameCanvas.playerY || midlet.obstaclesA.items[i][1]
                                        + 16 <= midlet.gameCanvas.playerY + 24
                                        && midlet.obstaclesA.items[i][1] + 16 >= midlet.gameCanvas.playerY)) {
                                    hit = true;
                                    midlet.obstaclesA.items[i][2] = 1;
                                    midlet.gameCanvas.lives--;
                                    playHitSound();
                                    return;
                                }
                                break;
                            // Type 2: an upper box at x+2, y+2 that is 20 by 35, then a lower box
                            // at x+4, y+38 that is 16 by 7, inside its 24 by 48 size.
                            case 2:
                                if ((midlet.obstaclesA.items[i][0] + 2 + 20 >= midlet.gameCanvas.playerX
                                        && midlet.obstaclesA.items[i][0] + 2 <= midlet.gameCanvas.playerX || midlet.obstaclesA.items[i][0]
                                        + 2 <= midlet.gameCanvas.playerX + 16
                                        && midlet.obstaclesA.items[i][0] + 2 >= midlet.gameCanvas.playerX) && (midlet.obstaclesA.items[i][1]
                                        + 2 + 35 >= midlet.gameCanvas.playerY
                                        && midlet.obstaclesA.items[i][1] + 2 <= midlet.gameCanvas.playerY || midlet.obstaclesA.items[i][1]
                                        + 2 <= midlet.gameCanvas.playerY + 24
                                        && midlet.obstaclesA.items[i][1] + 2 >= midlet.gameCanvas.playerY)) {
                                    hit = true;
                                    midlet.obstaclesA.items[i][2] = 1;
                                    midlet.gameCanvas.lives--;
                                    playHitSound();
                                    return;
                                }
                                if ((midlet.obstaclesA.items[i][0] + 4 + 16 >= midlet.gameCanvas.playerX
                                        && midlet.obstaclesA.items[i][0] + 4 <= midlet.gameCanvas.playerX || midlet.obstaclesA.items[i][0]
                                        + 4 <= midlet.gameCanvas.playerX + 16
                                        && midlet.obstaclesA.items[i][0] + 4 >= midlet.gameCanvas.playerX) && (midlet.obstaclesA.items[i][1]
                                        + 38 + 7 >= midlet.gameCanvas.playerY
                                        && midlet.obstaclesA.items[i][1] + 38 <= midlet.gameCanvas.playerY || midlet.obstaclesA.items[i][1]
                                        + 38 <= midlet.gameCanvas.playerY + 24
                                        && midlet.obstaclesA.items[i][1] + 38 >= midlet.gameCanvas.playerY)) {
                                    hit = true;
                                    midlet.obstaclesA.items[i][2] = 1;
                                    midlet.gameCanvas.lives--;
                                    playHitSound();
                                    return;
                                }
                                break;
                            // Type 6: a box at x+2, y+2 that is 10 by 8, then one at x+2, y+10
                            // that is 10 by 20, both inside its 16 by 32 size.
                            case 6:
                                if ((midlet.obstaclesA.items[i][0] + 2 + 10 >= midlet.gameCanvas.playerX
                                        && midlet.obstaclesA.items[i][0] + 2 <= midlet.gameCanvas.playerX || midlet.obstaclesA.items[i][0]
                                        + 2 <= midlet.gameCanvas.playerX + 16
                                        && midlet.obstaclesA.items[i][0] + 2 >= midlet.gameCanvas.playerX) && (midlet.obstaclesA.items[i][1]
                                        + 2 + 8 >= midlet.gameCanvas.playerY && midlet.obstaclesA.items[i][1] + 2 <= midlet.gameCanvas.playerY
                                        || midlet.obstaclesA.items[i][1] + 2 <= midlet.gameCanvas.playerY + 24
                                        && midlet.obstaclesA.items[i][1] + 2 >= midlet.gameCanvas.playerY)) {
                                    hit = true;
                                    midlet.obstaclesA.items[i][2] = 1;
                                    midlet.gameCanvas.lives--;
                                    playHitSound();
                                    return;
                                }
                                if ((midlet.obstaclesA.items[i][0] + 2 + 10 >= midlet.gameCanvas.playerX
                                        && midlet.obstaclesA.items[i][0] + 2 <= midlet.gameCanvas.playerX || midlet.obstaclesA.items[i][0]
                                        + 2 <= midlet.gameCanvas.playerX + 16
                                        && midlet.obstaclesA.items[i][0] + 2 >= midlet.gameCanvas.playerX) && (midlet.obstaclesA.items[i][1]
                                        + 10 + 20 >= midlet.gameCanvas.playerY
                                        && midlet.obstaclesA.items[i][1] + 10 <= midlet.gameCanvas.playerY || midlet.obstaclesA.items[i][1]
                                        + 10 <= midlet.gameCanvas.playerY + 24
                                        && midlet.obstaclesA.items[i][1] + 10 >= midlet.gameCanvas.playerY)) {
                                    hit = true;
                                    midlet.obstaclesA.items[i][2] = 1;
                                    midlet.gameCanvas.lives--;
                                    playHitSound();
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                    } else if ((midlet.obstaclesA.items[i][0] + midlet.obstaclesA.widthOf(midlet.obstaclesA.items[i][3]) >= midlet.gameCanvas.playerX
                            && midlet.obstaclesA.items[i][0] <= midlet.gameCanvas.playerX || midlet.obstaclesA.items[i][0]
                            <= midlet.gameCanvas.playerX + 16 && midlet.obstaclesA.items[i][0] >= midlet.gameCanvas.playerX)
                            && (midlet.obstaclesA.items[i][1] + midlet.obstaclesA.heightOf(midlet.obstaclesA.items[i][3]) >= midlet.gameCanvas.playerY
                            && midlet.obstaclesA.items[i][1] <= midlet.gameCanvas.playerY || midlet.obstaclesA.items[i][1]
                            <= midlet.gameCanvas.playerY + 24 && midlet.obstaclesA.items[i][1] >= midlet.gameCanvas.playerY)) {
                        hit = true;
                        midlet.obstaclesA.items[i][2] = 1;
                        midlet.gameCanvas.lives--;
                        playHitSound();
                        return;
                    }
                }
                // Same tests for group B at the same index, so each of the six items is checked at
                // most once per call.
                if (midlet.obstaclesB.items[i][2] == 0) {
                    if (midlet.obstaclesB.items[i][3] != 3 && midlet.obstaclesB.items[i][3] != 4 && midlet.obstaclesB.items[i][3] != 5) {
                        switch (midlet.obstaclesB.items[i][3]) {
                            case 1:
                                if ((midlet.obstaclesB.items[i][0] + 1 + 12 >= midlet.gameCanvas.playerX
                                        && midlet.obstaclesB.items[i][0] + 1 <= midlet.gameCanvas.playerX || midlet.obstaclesB.items[i][0] + 1
                                        <= midlet.gameCanvas.playerX + 16 && midlet.obstaclesB.items[i][0] + 1 >= midlet.gameCanvas.playerX)
                                        && (midlet.obstaclesB.items[i][1] + 1 + 16 >= midlet.gameCanvas.playerY
                                        && midlet.obstaclesB.items[i][1] + 1 <= midlet.gameCanvas.playerY || midlet.obstaclesB.items[i][1] + 1
                                        <= midlet.gameCanvas.playerY + 24 && midlet.obstaclesB.items[i][1] >= midlet.gameCanvas.playerY)) {
                                    hit = true;
                                    midlet.obstaclesB.items[i][2] = 1;
                                    midlet.gameCanvas.lives--;
                                    playHitSound();
                                    return;
                                }
                                if ((midlet.obstaclesB.items[i][0] + 3 + 8 >= midlet.gameCanvas.playerX
                                        && midlet.obstaclesB.items[i][0] + 3 <= midlet.gameCanvas.playerX || midlet.obstaclesB.items[i][0] + 3
                                        <= midlet.gameCanvas.playerX + 16 && midlet.obstaclesB.items[i][0] + 3 >= midlet.gameCanvas.playerX)
                                        && (midlet.obstaclesB.items[i][1] + 16 + 6 >= midlet.gameCanvas.playerY
                                        && midlet.obstaclesB.items[i][1] + 16 <= midlet.gameCanvas.playerY || midlet.obstaclesB.items[i][1] + 16
                                        <= midlet.gameCanvas.playerY + 24 && midlet.obstaclesB.items[i][1] + 16 >= midlet.gameCanvas.playerY)) {
                                    hit = true;
                                    midlet.obstaclesB.items[i][2] = 1;
                                    midlet.gameCanvas.lives--;
                                    playHitSound();
                                    return;
                                }
                                break;
                            case 2:
                                if ((midlet.obstaclesB.items[i][0] + 2 + 20 >= midlet.gameCanvas.playerX
                                        && midlet.obstaclesB.items[i][0] + 2 <= midlet.gameCanvas.playerX || midlet.obstaclesB.items[i][0] + 2
                                        <= midlet.gameCanvas.playerX + 16 && midlet.obstaclesB.items[i][0] + 2 >= midlet.gameCanvas.playerX)
                                        && (midlet.obstaclesB.items[i][1] + 2 + 35 >= midlet.gameCanvas.playerY
                                        && midlet.obstaclesB.items[i][1] + 2 <= midlet.gameCanvas.playerY || midlet.obstaclesB.items[i][1] + 2
                                        <= midlet.gameCanvas.playerY + 24 && midlet.obstaclesB.items[i][1] + 2 >= midlet.gameCanvas.playerY)) {
                                    hit = true;
                                    midlet.obstaclesB.items[i][2] = 1;
                                    midlet.gameCanvas.lives--;
                                    playHitSound();
                                    return;
                                }
                                if ((midlet.obstaclesB.items[i][0] + 4 + 16 >= midlet.gameCanvas.playerX
                                        && midlet.obstaclesB.items[i][0] + 4 <= midlet.gameCanvas.playerX || midlet.obstaclesB.items[i][0] + 4
                                        <= midlet.gameCanvas.playerX + 16 && midlet.obstaclesB.items[i][0] + 4 >= midlet.gameCanvas.playerX)
                                        && (midlet.obstaclesB.items[i][1] + 38 + 7 >= midlet.gameCanvas.playerY
                                        && midlet.obstaclesB.items[i][1] + 38 <= midlet.gameCanvas.playerY || midlet.obstaclesB.items[i][1] + 38
                                        <= midlet.gameCanvas.playerY + 24 && midlet.obstaclesB.items[i][1] + 38 >= midlet.gameCanvas.playerY)) {
                                    hit = true;
                                    midlet.obstaclesB.items[i][2] = 1;
                                    midlet.gameCanvas.lives--;
                                    playHitSound();
                                    return;
                                }
                                break;
                            case 6:
                                if ((midlet.obstaclesB.items[i][0] + 2 + 10 >= midlet.gameCanvas.playerX
                                        && midlet.obstaclesB.items[i][0] + 2 <= midlet.gameCanvas.playerX || midlet.obstaclesB.items[i][0] + 2
                                        <= midlet.gameCanvas.playerX + 16 && midlet.obstaclesB.items[i][0] + 2 >= midlet.gameCanvas.playerX)
                                        && (midlet.obstaclesB.items[i][1] + 2 + 8 >= midlet.gameCanvas.playerY
                                        && midlet.obstaclesB.items[i][1] + 2 <= midlet.gameCanvas.playerY || midlet.obstaclesB.items[i][1] + 2
                                        <= midlet.gameCanvas.playerY + 24 && midlet.obstaclesB.items[i][1] + 2 >= midlet.gameCanvas.playerY)) {
                                    hit = true;
                                    midlet.obstaclesB.items[i][2] = 1;
                                    midlet.gameCanvas.lives--;
                                    playHitSound();
                                    return;
                                }
                                if ((midlet.obstaclesB.items[i][0] + 2 + 10 >= midlet.gameCanvas.playerX
                                        && midlet.obstaclesB.items[i][0] + 2 <= midlet.gameCanvas.playerX || midlet.obstaclesB.items[i][0] + 2
                                        <= midlet.gameCanvas.playerX + 16 && midlet.obstaclesB.items[i][0] + 2 >= midlet.gameCanvas.playerX)
                                        && (midlet.obstaclesB.items[i][1] + 10 + 20 >= midlet.gameCanvas.playerY
                                        && midlet.obstaclesB.items[i][1] + 10 <= midlet.gameCanvas.playerY || midlet.obstaclesB.items[i][1] + 10
                                        <= midlet.gameCanvas.playerY + 24 && midlet.obstaclesB.items[i][1] + 10 >= midlet.gameCanvas.playerY)) {
                                    hit = true;
                                    midlet.obstaclesB.items[i][2] = 1;
                                    midlet.gameCanvas.lives--;
                                    playHitSound();
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                    } else if ((midlet.obstaclesB.items[i][0] + midlet.obstaclesB.widthOf(midlet.obstaclesB.items[i][3]) >= midlet.gameCanvas.playerX
                            && midlet.obstaclesB.items[i][0] <= midlet.gameCanvas.playerX || midlet.obstaclesB.items[i][0]
                            <= midlet.gameCanvas.playerX + 16 && midlet.obstaclesB.items[i][0] >= midlet.gameCanvas.playerX)
                            && (midlet.obstaclesB.items[i][1] + midlet.obstaclesB.heightOf(midlet.obstaclesB.items[i][3]) >= midlet.gameCanvas.playerY
                            && midlet.obstaclesB.items[i][1] <= midlet.gameCanvas.playerY || midlet.obstaclesB.items[i][1]
                            <= midlet.gameCanvas.playerY + 24 && midlet.obstaclesB.items[i][1] >= midlet.gameCanvas.playerY)) {
                        hit = true;
                        midlet.obstaclesB.items[i][2] = 1;
                        midlet.gameCanvas.lives--;
                        playHitSound();
                        return;
                    }
                }
            }
        }

        /**
         * Plays the hit tone once. It first stops the tone unless its state is 1, the stopped
         * state, so a new hit restarts the tone rather than calling play on a tone still sounding.
         */
        void playHitSound() {
            if (midlet.gameCanvas.hitSound.getState() != 1) {
                midlet.gameCanvas.hitSound.stop();
                midlet.gameCanvas.hitSound.play(1);
            } else {
                midlet.gameCanvas.hitSound.play(1);
            }
        }

        /**
         * Never returns. Each pass handles one state and sleeps DELAY. States 2, 4, 5 and 6 fall
         * to the default branch, so those screens change only when a key handler repaints.
         */
        public void run() {
            while (true) {
                switch (midlet.state) {
                    case 1:
                        // IntroCanvas.paint reads tick to pick its phase and switches to the menu
                        // itself once tick reaches 100, and drops introCanvas, maybe after state was
                        // read here: so it is read once and checked.
                        IntroCanvas intro = midlet.introCanvas;
                        if (intro != null) {
                            intro.tick = intro.tick + 1;
                            intro.repaint();
                        }
                        break;
                    case 3:
                        // A race advances only while unpaused and not over. After gameOver the
                        // end-animation block below runs instead, even while paused.
                        if (!midlet.paused && !midlet.gameCanvas.gameOver) {
                            if (midlet.gameCanvas.timeLeft > 0) {
                                // minutes drops on the tick that starts each 600-tick block, which
                                // keeps timeLeft minus 600 times minutes between 0 and 599. At
                                // 6000 it becomes 9 and timeLeft 5999, which paint shows as
                                // 9:59.9. At 5400 it becomes 8 and timeLeft 5399.
                                if (midlet.gameCanvas.timeLeft % 600 == 0) {
                                    midlet.gameCanvas.minutes--;
                                }
                                midlet.gameCanvas.timeLeft--;
                            } else {
                                // Out of time ends the race with reason 3. That tick still runs
                                // the rest of this block, and the end animation starts from the
                                // next test below.
                                midlet.gameCanvas.endReason = 3;
                                midlet.gameCanvas.gameOver = true;
                            }
                            // At the surface, oxygen refills one unit per 10 ticks up to 4. While
                            // diving it drains one unit per 10 ticks, so a full tank lasts about
                            // four seconds underwater.
                            if (!midlet.gameCanvas.diving) {
                                if (midlet.gameCanvas.oxygen < 4) {
                                    breathRecoverTick = (breathRecoverTick + 1) % 10;
                                    if (breathRecoverTick == 0) {
                                        midlet.gameCanvas.oxygen++;
                                    }
                                }
                            } else {
                                breathDrainTick = (breathDrainTick + 1) % 10;
                                if (breathDrainTick == 0) {
                                    midlet.gameCanvas.oxygen--;
                                    // Empty oxygen sets hit without costing a life. When the
                                    // recovery ends, lives is tested first, then oxygen, so this
                                    // ends the race with reason 0 unless lives is also 0.
                                    if (midlet.gameCanvas.oxygen == 0) {
                                        hit = true;
                                    }
                                }
                            }
                            // Swimmer frames cycle 0 to 2 for crawl and 0 to 3 for breaststroke
                            // and butterfly, and the dive and fish frames toggle, all only on even
                            // ticks and not during a hit.
                            animTick = (animTick + 1) % 2;
                            if (animTick == 0 && !hit) {
                                switch (midlet.gameCanvas.stroke) {
                                    case 0:
                                        midlet.gameCanvas.crawlFrame = (midlet.gameCanvas.crawlFrame + 1) % 3;
                                        break;
                                    case 1:
                                        midlet.gameCanvas.breastFrame = (midlet.gameCanvas.breastFrame + 1) % 4;
                                        break;
                                    case 2:
                                        midlet.gameCanvas.butterflyFrame = (midlet.gameCanvas.butterflyFrame + 1) % 4;
                                        break;
                                    default:
                                        break;
                                }
                                midlet.gameCanvas.diveFrame = (midlet.gameCanvas.diveFrame + 1) % 2;
                                midlet.gameCanvas.fishFrame = (midlet.gameCanvas.fishFrame + 1) % 2;
                            }
                            // Scenery, collisions, steering and obstacles move only outside a hit,
                            // so a hit freezes the whole field for the 10 recovery ticks.
                            if (!hit) {
                                if (!midlet.gameCanvas.diving) {
                                    // Diving skips the collision test entirely, which is how a
                                    // dive passes under any obstacle.
                                    checkCollisions();
                                }
                                // scrollY counts up to 384. On the tick it has reached 384 it
                                // returns to 0 instead of moving, and that tick adds no distance.
                                if (midlet.gameCanvas.scrollY < 384) {
                                    midlet.gameCanvas.scrollY = midlet.gameCanvas.scrollY + scrollSpeed;
                                    midlet.gameCanvas.distance = midlet.gameCanvas.distance + scrollSpeed;
                                    // Group B starts moving once 128 units are covered and keeps
                                    // moving for the rest of the race, since only reset clears
                                    // this flag.
                                    if (midlet.gameCanvas.distance >= 128) {
                                        midlet.gameCanvas.secondWave = true;
                                    }
                                    // The race is won at 38528, COURSE_LENGTH plus 128. At
                                    // butterfly speed 8 that takes 4816 ticks, within the
                                    // 6000-tick clock. At crawl speed 2 it would take 19264 ticks,
                                    // so stroke changes are needed to finish.
                                    if (midlet.gameCanvas.distance >= 38528) {
                                        midlet.gameCanvas.endReason = 2;
                                        midlet.gameCanvas.gameOver = true;
                                    }
                                } else {
                                    midlet.gameCanvas.scrollY = 0;
                                }
                                // moveDir 1 moves left and 2 moves right, 4 pixels per tick. From
                                // the start at 32 the swimmer reaches exactly 0 on the left and
                                // stops at 76 on the right, because the bound is tested before the
                                // step.
                                switch (midlet.gameCanvas.moveDir) {
                                    case 1:
                                        if (midlet.gameCanvas.playerX > 0) {
                                            midlet.gameCanvas.playerX = midlet.gameCanvas.playerX - 4;
                                        }
                                        break;
                                    case 2:
                                        if (midlet.gameCanvas.playerX < 76) {
                                            midlet.gameCanvas.playerX = midlet.gameCanvas.playerX + 4;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // A group moves until its travel reaches 256 and is then replaced:
                                // at speed 2 that is 128 ticks, at speed 8 32. Past COURSE_LENGTH
                                // no new group spawns, but travel still restarts from 0, so the
                                // old items keep moving down.
                                if (midlet.obstaclesA.travel < 256) {
                                    moveObstaclesA(midlet.obstaclesA.pattern);
                                } else {
                                    if (midlet.gameCanvas.distance < COURSE_LENGTH) {
                                        midlet.obstaclesA.spawn(0);
                                    }
                                    midlet.obstaclesA.travel = 0;
                                }
                                // Group B follows the same cycle, but only after secondWave, which
                                // staggers it behind group A.
                                if (midlet.gameCanvas.secondWave) {
                                    if (midlet.obstaclesB.travel < 256) {
                                        moveObstaclesB(midlet.obstaclesB.pattern);
                                    } else {
                                        if (midlet.gameCanvas.distance < COURSE_LENGTH) {
                                            midlet.obstaclesB.spawn(1);
                                        }
                                        midlet.obstaclesB.travel = 0;
                                    }
                                }
                            } else {
                                // Recovery lasts 10 ticks, about a second. Only at its end does a
                                // hit become game over, first for no lives left as reason 1, then
                                // for empty oxygen as reason 0.
                                hitTick = (hitTick + 1) % 10;
                                if (hitTick == 0) {
                                    if (midlet.gameCanvas.lives == 0) {
                                        midlet.gameCanvas.endReason = 1;
                                        midlet.gameCanvas.gameOver = true;
                                    } else if (midlet.gameCanvas.oxygen == 0) {
                                        midlet.gameCanvas.endReason = 0;
                                        midlet.gameCanvas.gameOver = true;
                                    }
                                    // hit is cleared even when the race has just ended, so nothing
                                    // is frozen while the end animation runs.
                                    hit = false;
                                }
                            }
                            midlet.gameCanvas.repaint();
                        }
                        // End animation. For losses, three blinking phases of 14 ticks play first,
                        // 42 ticks, and then endY climbs 2 per tick to 40, 20 more ticks. A
                        // finish, reason 2, skips straight to the 20-tick slide. paint reads all
                        // three counters.
                        if (midlet.gameCanvas.gameOver) {
                            if (midlet.gameCanvas.endReason != 2) {
                                if (endPhase < 3) {
                                    endTick = (endTick + 1) % 14;
                                    if (endTick == 0) {
                                        endPhase++;
                                    }
                                } else if (endPhase == 3 && endY < 40) {
                                    endY += 2;
                                }
                            } else if (endY < 40) {
                                endY += 2;
                            }
                            midlet.gameCanvas.repaint();
                        }
                        break;
                    case 7:
                        // Each stay in state 7 lasts 20 ticks, about two seconds. waitTick is
                        // always 0 when the wait ends, so the next wait starts from 0 again.
                        waitTick = (waitTick + 1) % 20;
                        if (waitTick == 0) {
                            switch (midlet.loadingStep) {
                                // Coming from the menu: start the race and mark that the next wait
                                // returns to the menu.
                                case 0:
                                    midlet.state = 3;
                                    midlet.paused = false;
                                    midlet.loadingStep = 1;
                                    break;
                                // Coming from a race: show the menu. MenuCanvas.showNotify then
                                // restarts the menu music.
                                case 1:
                                    midlet.state = 2;
                                    midlet.display.setCurrent(midlet.menuCanvas);
                                    midlet.loadingStep = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // An interrupted sleep is ignored and the loop simply goes on.
                try {
                    Thread.sleep(DELAY);
                } catch (Exception e) {
                }
            }
        }

        /**
         * Moves group A one tick along its pattern and always advances travel by scrollSpeed at
         * the end. Every pattern moves items down by scrollSpeed, and some also slide one item
         * sideways once travel passes a threshold, until its x reaches a bound.
         */
        void moveObstaclesA(int pattern) {
            // Patterns 0 and 1 make boats and fish, types 1, 2 and 6, catch up once they enter the
            // view. In pattern 0, the type 6 fish starts at y -128 with height 32, so its bottom
            // y+h is -96 while travel is 0. Both gain 2 per tick until y+h reaches 0 with travel
            // at 96. It then moves 4 per tick until y+h meets travel at 192, and from then on
            // moves 2 per tick again.
            if (pattern <= 1) {
                for (int i = 0; i < 3; i++) {
                    if (midlet.obstaclesA.items[i][3] != 2 && midlet.obstaclesA.items[i][3] != 1 && midlet.obstaclesA.items[i][3] != 6
                            || midlet.obstaclesA.items[i][1] + midlet.obstaclesA.heightOf(midlet.obstaclesA.items[i][3]) >= midlet.obstaclesA.travel) {
                        midlet.obstaclesA.items[i][1] = midlet.obstaclesA.items[i][1] + scrollSpeed;
                    } else if (midlet.obstaclesA.items[i][1] + midlet.obstaclesA.heightOf(midlet.obstaclesA.items[i][3]) >= 0) {
                        midlet.obstaclesA.items[i][1] = midlet.obstaclesA.items[i][1] + scrollSpeed * 2;
                    } else {
                        midlet.obstaclesA.items[i][1] = midlet.obstaclesA.items[i][1] + scrollSpeed;
                    }
                }
            } else {
                // Sideways drift is tested before each step. In pattern 2, item 1 starts at x 55
                // and at speed 2 moves 53, 51, ... 33, 31 and stops there, because 31 is not above
                // 32. A faster stroke moves it in larger steps, so where it stops depends on the
                // speed.
                switch (pattern) {
                    case 2:
                        for (int i = 0; i < 3; i++) {
                            midlet.obstaclesA.items[i][1] = midlet.obstaclesA.items[i][1] + scrollSpeed;
                            if (i == 1 && midlet.obstaclesA.travel > 60 && midlet.obstaclesA.items[i][0] > 32) {
                                midlet.obstaclesA.items[i][0] = midlet.obstaclesA.items[i][0] - scrollSpeed;
                            }
                            if (i == 2 && midlet.obstaclesA.travel > 60 && midlet.obstaclesA.items[i][0] > 2) {
                                midlet.obstaclesA.items[i][0] = midlet.obstaclesA.items[i][0] - scrollSpeed;
                            }
                        }
                        break;
                    case 3:
                        for (int i = 0; i < 3; i++) {
                            midlet.obstaclesA.items[i][1] = midlet.obstaclesA.items[i][1] + scrollSpeed;
                            if (i == 1 && midlet.obstaclesA.travel > 90 && midlet.obstaclesA.items[i][0] > 0) {
                                midlet.obstaclesA.items[i][0] = midlet.obstaclesA.items[i][0] - scrollSpeed;
                            }
                        }
                        break;
                    case 4:
                        for (int i = 0; i < 3; i++) {
                            midlet.obstaclesA.items[i][1] = midlet.obstaclesA.items[i][1] + scrollSpeed;
                            if (i == 0 && midlet.obstaclesA.travel > 90 && midlet.obstaclesA.items[i][0] < 40) {
                                midlet.obstaclesA.items[i][0] = midlet.obstaclesA.items[i][0] + scrollSpeed;
                            }
                        }
                        break;
                    case 5:
                        for (int i = 0; i < 3; i++) {
                            midlet.obstaclesA.items[i][1] = midlet.obstaclesA.items[i][1] + scrollSpeed;
                            if (i == 2 && midlet.obstaclesA.travel > 110 && midlet.obstaclesA.items[i][0] < 76) {
                                midlet.obstaclesA.items[i][0] = midlet.obstaclesA.items[i][0] + scrollSpeed;
                            }
                        }
                        break;
                    case 6:
                        for (int i = 0; i < 3; i++) {
                            midlet.obstaclesA.items[i][1] = midlet.obstaclesA.items[i][1] + scrollSpeed;
                            if (i == 2 && midlet.obstaclesA.travel > 40 && midlet.obstaclesA.items[i][0] > 0) {
                                midlet.obstaclesA.items[i][0] = midlet.obstaclesA.items[i][0] - scrollSpeed;
                            }
                        }
                        break;
                    case 7:
                        for (int i = 0; i < 3; i++) {
                            midlet.obstaclesA.items[i][1] = midlet.obstaclesA.items[i][1] + scrollSpeed;
                        }
                        break;
                    case 8:
                        for (int i = 0; i < 3; i++) {
                            midlet.obstaclesA.items[i][1] = midlet.obstaclesA.items[i][1] + scrollSpeed;
                            if (i == 1 && midlet.obstaclesA.travel > 30 && midlet.obstaclesA.items[i][0] > 0) {
                                midlet.obstaclesA.items[i][0] = midlet.obstaclesA.items[i][0] - scrollSpeed;
                            }
                        }
                        break;
                    case 9:
                        for (int i = 0; i < 3; i++) {
                            midlet.obstaclesA.items[i][1] = midlet.obstaclesA.items[i][1] + scrollSpeed;
                            if (i == 1 && midlet.obstaclesA.travel > 100 && midlet.obstaclesA.items[i][0] < 70) {
                                midlet.obstaclesA.items[i][0] = midlet.obstaclesA.items[i][0] + scrollSpeed;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // travel runs from 0 in steps of scrollSpeed. run compares it with 256 to replace the
            // group, and the pattern thresholds above also read it.
            midlet.obstaclesA.travel = midlet.obstaclesA.travel + scrollSpeed;
        }

        /**
         * The same movement as moveObstaclesA, applied to group B with the same pattern numbers,
         * bounds and thresholds. obstaclesB.travel also places the finish line in paint.
         */
        void moveObstaclesB(int pattern) {
            if (pattern <= 1) {
                for (int i = 0; i < 3; i++) {
                    if (midlet.obstaclesB.items[i][3] != 2 && midlet.obstaclesB.items[i][3] != 1 && midlet.obstaclesB.items[i][3] != 6
                            || midlet.obstaclesB.items[i][1] + midlet.obstaclesB.heightOf(midlet.obstaclesB.items[i][3]) >= midlet.obstaclesB.travel) {
                        midlet.obstaclesB.items[i][1] = midlet.obstaclesB.items[i][1] + scrollSpeed;
                    } else if (midlet.obstaclesB.items[i][1] + midlet.obstaclesB.heightOf(midlet.obstaclesB.items[i][3]) >= 0) {
                        midlet.obstaclesB.items[i][1] = midlet.obstaclesB.items[i][1] + scrollSpeed * 2;
                    } else {
                        midlet.obstaclesB.items[i][1] = midlet.obstaclesB.items[i][1] + scrollSpeed;
                    }
                }
            } else {
                switch (pattern) {
                    case 2:
                        for (int i = 0; i < 3; i++) {
                            midlet.obstaclesB.items[i][1] = midlet.obstaclesB.items[i][1] + scrollSpeed;
                            if (i == 1 && midlet.obstaclesB.travel > 60 && midlet.obstaclesB.items[i][0] > 32) {
                                midlet.obstaclesB.items[i][0] = midlet.obstaclesB.items[i][0] - scrollSpeed;
                            }
                            if (i == 2 && midlet.obstaclesB.travel > 60 && midlet.obstaclesB.items[i][0] > 2) {
                                midlet.obstaclesB.items[i][0] = midlet.obstaclesB.items[i][0] - scrollSpeed;
                            }
                        }
                        break;
                    case 3:
                        for (int i = 0; i < 3; i++) {
                            midlet.obstaclesB.items[i][1] = midlet.obstaclesB.items[i][1] + scrollSpeed;
                            if (i == 1 && midlet.obstaclesB.travel > 90 && midlet.obstaclesB.items[i][0] > 0) {
                                midlet.obstaclesB.items[i][0] = midlet.obstaclesB.items[i][0] - scrollSpeed;
                            }
                        }
                        break;
                    case 4:
                        for (int i = 0; i < 3; i++) {
                            midlet.obstaclesB.items[i][1] = midlet.obstaclesB.items[i][1] + scrollSpeed;
                            if (i == 0 && midlet.obstaclesB.travel > 90 && midlet.obstaclesB.items[i][0] < 40) {
                                midlet.obstaclesB.items[i][0] = midlet.obstaclesB.items[i][0] + scrollSpeed;
                            }
                        }
                        break;
                    case 5:
                        for (int i = 0; i < 3; i++) {
                            midlet.obstaclesB.items[i][1] = midlet.obstaclesB.items[i][1] + scrollSpeed;
                            if (i == 2 && midlet.obstaclesB.travel > 110 && midlet.obstaclesB.items[i][0] < 76) {
                                midlet.obstaclesB.items[i][0] = midlet.obstaclesB.items[i][0] + scrollSpeed;
                            }
                        }
                        break;
                    case 6:
                        for (int i = 0; i < 3; i++) {
                            midlet.obstaclesB.items[i][1] = midlet.obstaclesB.items[i][1] + scrollSpeed;
                            if (i == 2 && midlet.obstaclesB.travel > 40 && midlet.obstaclesB.items[i][0] > 0) {
                                midlet.obstaclesB.items[i][0] = midlet.obstaclesB.items[i][0] - scrollSpeed;
                            }
                        }
                        break;
                    case 7:
                        for (int i = 0; i < 3; i++) {
                            midlet.obstaclesB.items[i][1] = midlet.obstaclesB.items[i][1] + scrollSpeed;
                        }
                        break;
                    case 8:
                        for (int i = 0; i < 3; i++) {
                            midlet.obstaclesB.items[i][1] = midlet.obstaclesB.items[i][1] + scrollSpeed;
                            if (i == 1 && midlet.obstaclesB.travel > 30 && midlet.obstaclesB.items[i][0] > 0) {
                                midlet.obstaclesB.items[i][0] = midlet.obstaclesB.items[i][0] - scrollSpeed;
                            }
                        }
                        break;
                    case 9:
                        for (int i = 0; i < 3; i++) {
                            midlet.obstaclesB.items[i][1] = midlet.obstaclesB.items[i][1] + scrollSpeed;
                            if (i == 1 && midlet.obstaclesB.travel > 100 && midlet.obstaclesB.items[i][0] < 70) {
                                midlet.obstaclesB.items[i][0] = midlet.obstaclesB.items[i][0] + scrollSpeed;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            midlet.obstaclesB.travel = midlet.obstaclesB.travel + scrollSpeed;
        }
    }

    /**
     * One group of three obstacles with its pattern table, current items and travel counter. It is
     * an inner class, so it can only be built with a swimmer instance, as the constructor does.
     * Each instance owns its own Random.
     */
    class Obstacles {
        // each row: x, y, y and type for three obstacles
        int[][] patterns;
        /**
         * Index of the row last copied by spawn. run passes it to the move methods, so rows and
         * movement patterns match one to one.
         */
        int pattern;
        // each item: {x, y, already hit, type}
        int[][] items;
        /**
         * Row index drawn by the latest spawn, the same value that pattern gets.
         */
        int chosen;
        /**
         * Distance this group has moved since it was spawned; see moveObstaclesA. reset and run
         * set it back to 0.
         */
        int travel;
        private Random random = new Random();

        /**
         * travel sets the starting count and wave is passed straight to spawn, so a wave other
         * than 0 or 1 leaves all items at zero, which is type 0, drawn and tested as nothing.
         */
        public Obstacles(int travel, int wave) {
            this.pattern = 0;
            this.items = new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
            // Ten rows. Each triple gives the x, the starting y, which is negative so the item
            // begins above the view, and the type of one item. spawn reads only indexes 0 to 8 of
            // a row.
            this.patterns = new int[][]{{10, -128, 6, 40, -110, 6, 60, -60, 3}, {40, -120, 3, 5, -120, 6, 40, -120, 6},
                    {0, -100, 3, 55, -60, 6, 25, -60, 6}, {0, -10, 5, 40, -90, 6, 60, -128, 1},
                    {10, -80, 2, 40, -120, 5, 70, -50, 4}, {0, -120, 2, 40, -40, 5, 50, -100, 1},
                    {0, -128, 2, 60, -90, 1, 35, -60, 2}, {20, -120, 6, 50, -70, 6, 10, -20, 5},
                    {10, -90, 1, 30, -32, 6, 60, -80, 2, 50}, {5, -120, 2, 50, -110, 1, 30, -30, 3}};
            this.chosen = 0;
            this.travel = travel;
            spawn(wave);
        }

        /**
         * Copies one random row of patterns into items and re-arms every item's hit flag. The wave
         * number only selects how the row index is drawn; any other value leaves items untouched.
         */
        public void spawn(int wave) {
            switch (wave) {
                case 0:
                    // nextRandom returns 0 to 99, and its remainder by 10 picks a row 0 to 9. For
                    // 67 the row is 7.
                    this.chosen = nextRandom() % 10;
                    for (int i = 0; i < 3; i++) {
                        this.items[i][0] = this.patterns[this.chosen][i * 3];
                        this.items[i][1] = this.patterns[this.chosen][(i * 3) + 1];
                        this.items[i][3] = this.patterns[this.chosen][(i * 3) + 2];
                        this.items[i][2] = 0;
                    }
                    this.pattern = this.chosen;
                    break;
                case 1:
                    // Dividing the same 0 to 99 range by 10 also gives 0 to 9, so wave 1 picks its
                    // row from the tens digit instead. For 67 the row is 6.
                    this.chosen = nextRandom() / 10;
                    for (int i = 0; i < 3; i++) {
                        this.items[i][0] = this.patterns[this.chosen][i * 3];
                        this.items[i][1] = this.patterns[this.chosen][(i * 3) + 1];
                        this.items[i][3] = this.patterns[this.chosen][(i * 3) + 2];
                        this.items[i][2] = 0;
                    }
                    this.pattern = this.chosen;
                    break;
                default:
                    break;
            }
        }

        /**
         * Sprite height by type: 6 is 32, 4 and 5 are 8, 1 is 24, 2 is 48, 3 is 16, and any other
         * type, including 0, is 0. The catch-up rule and the whole-box collision test read it.
         */
        int heightOf(int type) {
            if (type == 6) {
                return 32;
            } else if (type == 4 || type == 5) {
                return 8;
            } else if (type == 1) {
                return 24;
            } else {
                if (type == 2) {
                    return 48;
                }
                return type == 3 ? 16 : 0;
            }
        }

        /**
         * Sprite width by type: 16 for types 1, 3, 5 and 6, 24 for type 2, and 8 for type 4 and
         * any other type.
         */
        int widthOf(int type) {
            if (type == 1 || type == 3 || type == 5 || type == 6) {
                return 16;
            }
            if (type == 2) {
                return 24;
            }
            return 8;
        }

        /**
         * Takes the remainder of Random.nextInt by 100, which Java truncates toward zero into the
         * range -99 to 99, then drops the sign to give 0 to 99. For -1234567 the remainder is -67,
         * and 67 is returned.
         */
        public int nextRandom() {
            int nextInt = this.random.nextInt();
            nextInt -= (nextInt / 100) * 100;
            return nextInt > 0 ? nextInt : -nextInt;
        }
    }

    /**
     * Draws the race, with its sea, obstacles, timer, bars, menus and end screens, and also the
     * help, high-score, sound and waiting screens, picking by state. keyPressed turns keys into
     * changes of state, pause menus, steering, diving and stroke. The loop thread writes most of
     * the race fields and this canvas reads them when painting, while reset puts them back for a
     * new race.
     */
    static class GameCanvas extends FullCanvas {
        private Image frameImage;
        private Image beachImage;
        private Image bigBoatImage;
        /**
         * Starts at 8. Each hit takes one, and the health bar shows 7 pixels per life, so a full 8
         * fills its 56 pixels.
         */
        int lives;
        private Image bloodImage;
        /**
         * Crawl frame 0 to 2, which selects sheet columns 0 to 2 of manImage in paint.
         */
        int crawlFrame;
        /**
         * Units of breath, 0 to 4. The bar shows 14 pixels per unit, so 4 fills the same 56 pixels
         * as 8 lives.
         */
        int oxygen;
        /**
         * Dive frame 0 or 1, which selects sheet columns 11 and 12 of manImage.
         */
        int diveFrame;
        private Image fishImage;
        /**
         * Fish frame 0 or 1. paint shifts fishImage 16 pixels left for frame 1.
         */
        int fishFrame;
        /**
         * Butterfly frame 0 to 3, which selects sheet columns 7 to 10 of manImage. breastFrame
         * selects columns 3 to 6.
         */
        int butterflyFrame;
        private Image softKeyImage;
        // 0 out of oxygen, 1 out of health, 2 finished, 3 out of time
        int endReason;
        /**
         * Keeps the win or lose tune to a single play per ending, even though paint runs every
         * tick of the end animation. reset clears it.
         */
        boolean endSoundPlayed;
        /**
         * Text of the help screen, shown six lines at a time from helpTop.
         */
        String[] helpLines;
        /**
         * Tone played on each collision. The sound setting switches its gain between 255 and 0.
         */
        public Sound hitSound;
        /**
         * Index of the first help line on screen, 0 up to helpLineCount minus helpPageLines, which
         * is 29.
         */
        int helpTop;
        /**
         * Vertical shift of the sea and beach images, 0 up to 384 in steps of scrollSpeed.
         */
        int scrollY;
        /**
         * True only while the down key or 8 is held. It skips collision tests, drains oxygen and
         * picks the dive frames.
         */
        boolean diving;
        /**
         * Set by run on win, timeout, no lives or no oxygen. It stops the race ticks, starts the
         * end animation and makes keyPressed wait for the result panel.
         */
        boolean gameOver;
        /**
         * Choice shown on the sound screen, 1 for on and 0 for off. It takes effect only when
         * confirmed.
         */
        int soundChoice;
        /**
         * 0 for still, 1 for left, 2 for right. It is set on key press and cleared on release, and
         * run moves playerX by 4 per tick from it.
         */
        int moveDir;
        /**
         * True once distance reaches 128. From then on run moves group B as well.
         */
        boolean secondWave;
        /**
         * Highlighted item of the four-item pause menu, 0 to 3, wrapping with the up and down
         * keys.
         */
        int pauseMenuIndex;
        /**
         * Highlighted item of the two-item quit menu, 0 or 1.
         */
        int quitMenuIndex;
        /**
         * Number of help lines, equal to the 35 entries of helpLines, so helpBottom never goes
         * past the end of the array.
         */
        int helpLineCount;
        /**
         * Total pixels swum this race. It grows by scrollSpeed per moving tick and is compared
         * with 128, COURSE_LENGTH and 38528.
         */
        int distance;
        public Sound loseSound;
        private Image manImage;
        /**
         * One past the last help line on screen. It is always set to helpTop plus helpPageLines.
         */
        int helpBottom;
        /**
         * Whole minutes left, kept by run so that timeLeft minus 600 times minutes stays between 0
         * and 599. paint's timer depends on that.
         */
        int minutes;
        private Image digitsImage;
        int breastFrame;
        /**
         * Left edge of the swimmer, 0 to 76 in steps of 4 from the start at 32. reset does not
         * change it, so a new race starts where the last one left off.
         */
        int playerX;
        /**
         * Top of the swimmer. Nothing shown changes it from 70, so the swimmer stays at one height
         * while the scenery moves.
         */
        int playerY;
        /**
         * Sound choice last confirmed. Leaving the sound screen with the right soft key copies it
         * back into soundChoice.
         */
        int soundSetting;
        private Image seaImage;
        int helpPageLines;
        private Image smallBoatImage;
        /**
         * 0 for crawl, 1 for breaststroke, 2 for butterfly. Each change also sets the loop's
         * scrollSpeed to 2, 4 or 8.
         */
        int stroke;
        private Image iconImage;
        private final swimmer midlet;
        /**
         * Ticks left on the race clock, from 6000 down to 0. commandAction and qualifies turn it
         * into the time taken, 6000 minus timeLeft.
         */
        int timeLeft;
        private Image resultImage;
        public Sound winSound;
        /**
         * -1 before any pause, 0 for the four-item pause menu from the left soft key, 1 for the
         * continue-or-leave menu from the right soft key or hideNotify.
         */
        int pauseMenuType;

        /**
         * Sets the values for the first race and loads the three tones. Images stay null here;
         * loadGameImages fills them when a race is started from the menu.
         */
        public GameCanvas(swimmer midlet) {
            this.midlet = midlet;
            this.frameImage = null;
            this.beachImage = null;
            this.manImage = null;
            this.seaImage = null;
            this.digitsImage = null;
            this.bloodImage = null;
            this.iconImage = null;
            this.softKeyImage = null;
            this.smallBoatImage = null;
            this.bigBoatImage = null;
            this.fishImage = null;
            this.resultImage = null;
            this.scrollY = 0;
            this.stroke = 0;
            this.diving = false;
            this.crawlFrame = 0;
            this.breastFrame = 0;
            this.butterflyFrame = 0;
            this.diveFrame = 0;
            // Starting point of the swimmer. From x 32 the 4-pixel steps reach exactly 0 and 76.
            this.playerX = 32;
            this.playerY = 70;
            this.timeLeft = 6000;
            this.minutes = 10;
            this.lives = 8;
            this.oxygen = 4;
            this.moveDir = 0;
            this.pauseMenuType = -1;
            this.pauseMenuIndex = 0;
            this.quitMenuIndex = 0;
            this.gameOver = false;
            this.endReason = 0;
            this.fishFrame = 0;
            this.distance = 0;
            this.secondWave = false;
            this.hitSound = null;
            this.winSound = null;
            this.loseSound = null;
            this.endSoundPlayed = false;
            this.helpTop = 0;
            this.helpPageLines = 6;
            this.helpBottom = this.helpPageLines;
            this.helpLineCount = 35;
            // Thirty-five lines, matching helpLineCount. The empty strings are spacer lines, and
            // paint draws each entry on its own row.
            this.helpLines = new String[]{"    铁人三项激流勇进", "",
                    "1.游戏说明：", "    激流勇进是一款体",
                    "育竞技游戏，矫健的身",
                    "姿在金沙碧海之间搏浪",
                    "前进。在起点至终点的",
                    "游泳过程中，玩家会遇",
                    "到各种障碍物，有海豚、",
                    "浮标、鸭子、船只、岩",
                    "石。这些都是玩家需要",
                    "避让的对象，若遇无法",
                    "无法避让的障碍，玩家",
                    "可闷水至海面下来躲避，",
                    "闷水有时间限度。玩家",
                    "闷水时间过长、多次受",
                    "到碰撞、未能在规定时",
                    "间内到达目的地上述情",
                    "况都会导致游戏失败。", "", "2.游戏操作:",
                    "方向上键/数字键2：", "变换泳姿",
                    "方向下键/数字键8：", "闷水",
                    "方向左键/数字键4：", "向左移动",
                    "方向右键/数字键6：", "向右移动", "",
                    "客服电话:", "010-00000000", "13900000000", "客服Email:",
                    "support@mail.example"};
            this.soundChoice = 1;
            this.soundSetting = 1;
            // Loads the tones before setGain below. If loading throws, the trace is printed and
            // the tones not reached stay null.
            loadSounds();
            this.hitSound.setGain(255);
        }

        /**
         * Reads each tone with a single read into a buffer sized for that resource, 17, 28 and 27
         * bytes, and builds it in tone format. The first exception ends the sequence and is
         * printed.
         */
        void loadSounds() {
            try {
                InputStream stream = getClass().getResourceAsStream("/hit.ott");
                byte[] bytes = new byte[17];
                stream.read(bytes);
                stream.close();
                this.hitSound = new Sound(bytes, 1);
                InputStream stream1 = getClass().getResourceAsStream("/win.ott");
                byte[] bytes1 = new byte[28];
                stream1.read(bytes1);
                stream1.close();
                this.winSound = new Sound(bytes1, 1);
                InputStream stream2 = getClass().getResourceAsStream("/lose.ott");
                byte[] bytes2 = new byte[27];
                stream2.read(bytes2);
                stream2.close();
                this.loseSound = new Sound(bytes2, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Puts every per-race value back: clock, lives, oxygen, stroke and speed, scroll,
         * distance, both obstacle groups and the loop's end-animation counters. It does not touch
         * playerX, moveDir, hit, hitTick, the animation frames or the pause-menu fields. Every
         * exit from a race calls it.
         */
        public void reset() {
            this.stroke = 0;
            this.lives = 8;
            this.oxygen = 4;
            this.timeLeft = 6000;
            this.minutes = 10;
            this.scrollY = 0;
            // travel is set to 0 before spawn so each group's cycle, and with it the pattern
            // thresholds, starts from the top.
            this.midlet.obstaclesA.travel = 0;
            this.midlet.obstaclesB.travel = 0;
            this.midlet.obstaclesA.spawn(0);
            this.midlet.obstaclesB.spawn(1);
            this.diving = false;
            this.distance = 0;
            this.secondWave = false;
            // Speed 2 matches stroke 0, which is set at the top of this method.
            this.midlet.gameLoop.scrollSpeed = 2;
            this.midlet.gameLoop.endTick = 0;
            this.midlet.gameLoop.endPhase = 0;
            this.midlet.gameLoop.endY = 0;
            this.gameOver = false;
            this.endSoundPlayed = false;
        }

        /**
         * Called when this canvas stops being shown, for example when another screen or the system
         * takes the display. It pauses with the quit menu, and the race stays frozen until the
         * player picks continue.
         */
        public void hideNotify() {
            this.midlet.paused = true;
            this.pauseMenuType = 1;
        }

        /**
         * Reloads the five-entry table from records 1 to 5 before comparing. If the store is
         * missing or has fewer records, the read stops at the first failure and the in-memory
         * values already loaded are kept.
         */
        boolean qualifies() {
            try {
                for (int i = 1; i <= 5; i++) {
                    byte[] record = this.midlet.recordStore.getRecord(i);
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
                    DataInputStream dataStream = new DataInputStream(byteStream);
                    this.midlet.names[i - 1] = dataStream.readUTF();
                    this.midlet.scores[i - 1] = dataStream.readInt();
                    byteStream.close();
                    dataStream.close();
                }
            } catch (Exception e) {
            }
            // A run qualifies only when strictly below the fifth entry. This matches the strict
            // test in commandAction, so a qualifying value always lands in the table. The value is
            // the time taken, and the defaults of 6000 are the whole ten minutes, so any finished
            // run beats an untouched slot.
            if (6000 - this.timeLeft < this.midlet.scores[4]) {
                return true;
            }
            return false;
        }

        /**
         * All key input while this canvas is shown, dispatched by state. The codes -6, -7 and -5
         * are the Nokia left, right and middle soft keys, and -1 to -4 are the up, down, left and
         * right arrows. The number keys 2, 4, 5, 6 and 8 mirror them.
         */
        protected void keyPressed(int keyCode) {
            switch (this.midlet.state) {
                // During a race, keys steer, dive, change stroke or drive the pause menus. Once it
                // is over, any key moves on, but only after the result panel has finished sliding
                // in.
                case 3:
                    if (!this.gameOver) {
                        switch (keyCode) {
                            // The right soft key pauses with the quit menu. When already paused,
                            // it resumes from either menu and resets both highlights.
                            case -7:
                                if (this.midlet.paused) {
                                    this.midlet.paused = false;
                                    this.pauseMenuIndex = 0;
                                    this.quitMenuIndex = 0;
                                    break;
                                }
                                this.midlet.paused = true;
                                this.pauseMenuType = 1;
                                repaint();
                                break;
                            // The left soft key opens the four-item pause menu. When already
                            // paused, it confirms the highlighted item of whichever menu is open.
                            case -6:
                                if (this.midlet.paused) {
                                    // Pause menu items in order: continue, sound settings, help,
                                    // leave. Settings and help set backState 3, so leaving them
                                    // returns to this race.
                                    if (this.pauseMenuType == 0) {
                                        switch (this.pauseMenuIndex) {
                                            case 0:
                                                this.midlet.paused = false;
                                                break;
                                            case 1:
                                                this.midlet.backState = 3;
                                                this.midlet.state = 6;
                                                repaint();
                                                break;
                                            case 2:
                                                this.midlet.backState = 3;
                                                this.midlet.state = 4;
                                                repaint();
                                                break;
                                            // Leaving resets the race and waits in state 7.
                                            // loadingStep is 1 here because the race was entered
                                            // through the wait, so that wait ends at the menu.
                                            case 3:
                                                reset();
                                                this.midlet.state = 7;
                                                repaint();
                                                this.midlet.clearGameImages();
                                                this.midlet.loadMenuImages();
                                                break;
                                            default:
                                                break;
                                        }
                                        this.pauseMenuIndex = 0;
                                        break;
                                    }
                                    // Quit menu: item 0 resumes and item 1 leaves the race the
                                    // same way as the pause menu's last item.
                                    if (this.pauseMenuType == 1) {
                                        switch (this.quitMenuIndex) {
                                            case 0:
                                                this.midlet.paused = false;
                                                break;
                                            case 1:
                                                reset();
                                                this.midlet.state = 7;
                                                repaint();
                                                this.midlet.clearGameImages();
                                                this.midlet.loadMenuImages();
                                                break;
                                            default:
                                                break;
                                        }
                                        this.quitMenuIndex = 0;
                                    }
                                    break;
                                }
                                // Not paused: open the four-item menu, highlighting whatever
                                // pauseMenuIndex holds, which is 0 after any earlier confirm.
                                this.midlet.paused = true;
                                this.pauseMenuType = 0;
                                repaint();
                                break;
                            // The middle soft key only confirms menu items and does nothing during
                            // play. It calls prepare before leaving the race for another screen.
                            case -5:
                                if (this.midlet.paused) {
                                    if (this.pauseMenuType == 0) {
                                        switch (this.pauseMenuIndex) {
                                            case 0:
                                                this.midlet.paused = false;
                                                break;
                                            case 1:
                                                this.midlet.prepare();
                                                this.midlet.backState = 3;
                                                this.midlet.state = 6;
                                                repaint();
                                                break;
                                            case 2:
                                                this.midlet.prepare();
                                                this.midlet.backState = 3;
                                                this.midlet.state = 4;
                                                repaint();
                                                break;
                                            case 3:
                                                this.midlet.prepare();
                                                reset();
                                                this.midlet.state = 7;
                                                repaint();
                                                this.midlet.clearGameImages();
                                                this.midlet.loadMenuImages();
                                                break;
                                            default:
                                                break;
                                        }
                                        this.pauseMenuIndex = 0;
                                    } else if (this.pauseMenuType == 1) {
                                        switch (this.quitMenuIndex) {
                                            case 0:
                                                this.midlet.paused = false;
                                                break;
                                            case 1:
                                                this.midlet.prepare();
                                                reset();
                                                this.midlet.state = 7;
                                                repaint();
                                                this.midlet.clearGameImages();
                                                this.midlet.loadMenuImages();
                                                break;
                                            default:
                                                break;
                                        }
                                        this.quitMenuIndex = 0;
                                    }
                                }
                                break;
                            // Right arrow. Steering keys are ignored while paused, so moveDir
                            // cannot change under a menu.
                            case -4:
                                if (!this.midlet.paused) {
                                    this.moveDir = 2;
                                }
                                break;
                            case -3:
                                if (!this.midlet.paused) {
                                    this.moveDir = 1;
                                }
                                break;
                            // Down arrow: while paused it moves the highlight down with
                            // wrap-around, otherwise it starts a dive held until release.
                            case -2:
                                if (this.midlet.paused) {
                                    if (this.pauseMenuType == 0) {
                                        this.pauseMenuIndex = (this.pauseMenuIndex + 1) % 4;
                                        repaint();
                                        break;
                                    }
                                    if (this.pauseMenuType == 1) {
                                        this.quitMenuIndex = (this.quitMenuIndex + 1) % 2;
                                        repaint();
                                    }
                                    break;
                                }
                                this.diving = true;
                                break;
                            // Up arrow: while paused it moves the highlight up, adding the menu
                            // size before the remainder so that 0 wraps to the last item. During
                            // play it cycles the stroke.
                            case -1:
                                if (this.midlet.paused) {
                                    if (this.pauseMenuType == 0) {
                                        this.pauseMenuIndex = (this.pauseMenuIndex - 1 + 4) % 4;
                                        repaint();
                                        break;
                                    }
                                    if (this.pauseMenuType == 1) {
                                        this.quitMenuIndex = (this.quitMenuIndex - 1 + 2) % 2;
                                        repaint();
                                    }
                                    break;
                                }
                                // Crawl goes to breaststroke, breaststroke to butterfly, and
                                // butterfly back to crawl, with speeds 2, 4 and 8. Each press
                                // changes speed at once, and the next tick already scrolls and
                                // moves obstacles at the new rate.
                                switch (this.stroke) {
                                    case 0:
                                        this.stroke = 1;
                                        this.midlet.gameLoop.scrollSpeed = 4;
                                        break;
                                    case 1:
                                        this.stroke = 2;
                                        this.midlet.gameLoop.scrollSpeed = 8;
                                        break;
                                    case 2:
                                        this.stroke = 0;
                                        this.midlet.gameLoop.scrollSpeed = 2;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            // Key 2 behaves exactly like the up arrow.
                            case Canvas.KEY_NUM2:
                                if (this.midlet.paused) {
                                    if (this.pauseMenuType == 0) {
                                        this.pauseMenuIndex = (this.pauseMenuIndex - 1 + 4) % 4;
                                        repaint();
                                        break;
                                    }
                                    if (this.pauseMenuType == 1) {
                                        this.quitMenuIndex = (this.quitMenuIndex - 1 + 2) % 2;
                                        repaint();
                                    }
                                    break;
                                }
                                switch (this.stroke) {
                                    case 0:
                                        this.stroke = 1;
                                        this.midlet.gameLoop.scrollSpeed = 4;
                                        break;
                                    case 1:
                                        this.stroke = 2;
                                        this.midlet.gameLoop.scrollSpeed = 8;
                                        break;
                                    case 2:
                                        this.stroke = 0;
                                        this.midlet.gameLoop.scrollSpeed = 2;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case Canvas.KEY_NUM4:
                                if (!this.midlet.paused) {
                                    this.moveDir = 1;
                                }
                                break;
                            // Key 5 behaves exactly like the middle soft key.
                            case Canvas.KEY_NUM5:
                                if (this.midlet.paused) {
                                    if (this.pauseMenuType == 0) {
                                        switch (this.pauseMenuIndex) {
                                            case 0:
                                                this.midlet.paused = false;
                                                break;
                                            case 1:
                                                this.midlet.prepare();
                                                this.midlet.backState = 3;
                                                this.midlet.state = 6;
                                                repaint();
                                                break;
                                            case 2:
                                                this.midlet.prepare();
                                                this.midlet.backState = 3;
                                                this.midlet.state = 4;
                                                repaint();
                                                break;
                                            case 3:
                                                this.midlet.prepare();
                                                reset();
                                                this.midlet.state = 7;
                                                repaint();
                                                this.midlet.clearGameImages();
                                                this.midlet.loadMenuImages();
                                                break;
                                            default:
                                                break;
                                        }
                                        this.pauseMenuIndex = 0;
                                    } else if (this.pauseMenuType == 1) {
                                        switch (this.quitMenuIndex) {
                                            case 0:
                                                this.midlet.paused = false;
                                                break;
                                            case 1:
                                                this.midlet.prepare();
                                                reset();
                                                this.midlet.state = 7;
                                                repaint();
                                                this.midlet.clearGameImages();
                                                this.midlet.loadMenuImages();
                                                break;
                                            default:
                                                break;
                                        }
                                        this.quitMenuIndex = 0;
                                    }
                                }
                                break;
                            case Canvas.KEY_NUM6:
                                if (!this.midlet.paused) {
                                    this.moveDir = 2;
                                }
                                break;
                            case Canvas.KEY_NUM8:
                                if (this.midlet.paused) {
                                    if (this.pauseMenuType == 0) {
                                        this.pauseMenuIndex = (this.pauseMenuIndex + 1) % 4;
                                        repaint();
                                        break;
                                    }
                                    if (this.pauseMenuType == 1) {
                                        this.quitMenuIndex = (this.quitMenuIndex + 1) % 2;
                                        repaint();
                                    }
                                    break;
                                }
                                this.diving = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Ignored until endY reaches 40, the end of the slide. The loop adds 2 per
                    // tick from 0, so 40 is reached exactly.
                    if (this.midlet.gameLoop.endY == 40) {
                        // A finish goes to the name box if it makes the top five. Losses, reasons
                        // 0, 1 and 3, fall through to the reset below.
                        if (this.endReason != 0 && this.endReason != 1 && this.endReason != 3) {
                            if (this.endReason == 2) {
                                // For a qualifying time the race is left as it is, and
                                // commandAction resets it after storing. Otherwise it resets and
                                // waits in state 7, which returns to the menu.
                                if (qualifies()) {
                                    this.midlet.display.setCurrent(this.midlet.nameBox);
                                } else {
                                    reset();
                                    this.midlet.state = 7;
                                    repaint();
                                    this.midlet.clearGameImages();
                                    this.midlet.loadMenuImages();
                                }
                                // Stops the win tune whichever way a finish is left.
                                this.winSound.stop();
                            }
                            break;
                        }
                        // For a loss: reset, wait in state 7 back to the menu, swap images and
                        // stop the lose tune.
                        reset();
                        this.midlet.state = 7;
                        repaint();
                        this.midlet.clearGameImages();
                        this.midlet.loadMenuImages();
                        this.loseSound.stop();
                    }
                    break;
                // Help screen: up and down, or 2 and 8, scroll one line within 0 to 29. The right
                // soft key or 5 returns to backState, either showing the menu or resuming the race
                // unpaused on this same canvas.
                case 4:
                    switch (keyCode) {
                        case -7:
                            if (this.midlet.backState == 2) {
                                this.midlet.state = 2;
                                this.helpTop = 0;
                                this.helpBottom = this.helpPageLines;
                                this.midlet.display.setCurrent(this.midlet.menuCanvas);
                                break;
                            }
                            if (this.midlet.backState == 3) {
                                this.midlet.state = 3;
                                this.midlet.paused = false;
                                this.helpTop = 0;
                                this.helpBottom = this.helpPageLines;
                            }
                            break;
                        case -2:
                            if (this.helpTop < this.helpLineCount - this.helpPageLines) {
                                this.helpTop++;
                                this.helpBottom = this.helpTop + this.helpPageLines;
                                repaint();
                            }
                            break;
                        case -1:
                            if (this.helpTop > 0) {
                                this.helpTop--;
                                this.helpBottom = this.helpTop + this.helpPageLines;
                                repaint();
                            }
                            break;
                        case Canvas.KEY_NUM2:
                            if (this.helpTop > 0) {
                                this.helpTop--;
                                this.helpBottom = this.helpTop + this.helpPageLines;
                                repaint();
                            }
                            break;
                        case Canvas.KEY_NUM5:
                            if (this.midlet.backState == 2) {
                                this.midlet.state = 2;
                                this.helpTop = 0;
                                this.helpBottom = this.helpPageLines;
                                this.midlet.display.setCurrent(this.midlet.menuCanvas);
                                break;
                            }
                            if (this.midlet.backState == 3) {
                                this.midlet.state = 3;
                                this.midlet.paused = false;
                                this.helpTop = 0;
                                this.helpBottom = this.helpPageLines;
                            }
                            break;
                        case Canvas.KEY_NUM8:
                            if (this.helpTop < this.helpLineCount - this.helpPageLines) {
                                this.helpTop++;
                                this.helpBottom = this.helpTop + this.helpPageLines;
                                repaint();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // High-score screen: the right soft key or 5 shows the menu directly.
                case 5:
                    switch (keyCode) {
                        case -7:
                            this.midlet.state = 2;
                            this.midlet.display.setCurrent(this.midlet.menuCanvas);
                            break;
                        case Canvas.KEY_NUM5:
                            this.midlet.state = 2;
                            this.midlet.display.setCurrent(this.midlet.menuCanvas);
                            break;
                        default:
                            break;
                    }
                    break;
                // Sound screen: the left and right keys only move the choice. The left soft key,
                // the middle soft key or 5 applies it, while the right soft key cancels. Both ways
                // out return to backState.
                case 6:
                    switch (keyCode) {
                        case -7:
                            // Cancel restores the shown choice from the last confirmed one, so a
                            // later visit opens on the setting in force.
                            this.soundChoice = this.soundSetting;
                            if (this.midlet.backState == 2) {
                                this.midlet.state = 2;
                                this.midlet.display.setCurrent(this.midlet.menuCanvas);
                                break;
                            }
                            if (this.midlet.backState == 3) {
                                this.midlet.state = 3;
                                this.midlet.paused = false;
                            }
                            break;
                        case -6:
                            // On: 255 for the three tones and 150 for the menu music. Off: stop
                            // the menu music unless it is already stopped, then 0 for all four.
                            // The choice then becomes the confirmed setting.
                            if (this.soundChoice == 1) {
                                this.hitSound.setGain(255);
                                this.midlet.sound.setGain(150);
                                this.winSound.setGain(255);
                                this.loseSound.setGain(255);
                                this.soundSetting = this.soundChoice;
                            } else {
                                // A gain of 0 alone would leave the looping music running
                                // silently, so it is stopped as well. MenuCanvas.showNotify starts
                                // it again later.
                                if (this.midlet.sound.getState() != 1) {
                                    this.midlet.sound.stop();
                                }
                                this.hitSound.setGain(0);
                                this.midlet.sound.setGain(0);
                                this.winSound.setGain(0);
                                this.loseSound.setGain(0);
                                this.soundSetting = this.soundChoice;
                            }
                            if (this.midlet.backState == 2) {
                                this.midlet.state = 2;
                                this.midlet.display.setCurrent(this.midlet.menuCanvas);
                                break;
                            }
                            if (this.midlet.backState == 3) {
                                this.midlet.state = 3;
                                this.midlet.paused = false;
                            }
                            break;
                        case -4:
                            if (this.soundChoice == 1) {
                                this.soundChoice = 0;
                                repaint();
                            }
                            break;
                        case -3:
                            if (this.soundChoice == 0) {
                                this.soundChoice = 1;
                                repaint();
                            }
                            break;
                        case Canvas.KEY_NUM4:
                            if (this.soundChoice == 0) {
                                this.soundChoice = 1;
                                repaint();
                            }
                            break;
                        case Canvas.KEY_NUM5:
                            if (this.soundChoice == 1) {
                                this.hitSound.setGain(255);
                                this.midlet.sound.setGain(150);
                                this.winSound.setGain(255);
                                this.loseSound.setGain(255);
                                this.soundSetting = this.soundChoice;
                            } else {
                                if (this.midlet.sound.getState() != 1) {
                                    this.midlet.sound.stop();
                                }
                                this.hitSound.setGain(0);
                                this.midlet.sound.setGain(0);
                                this.winSound.setGain(0);
                                this.loseSound.setGain(0);
                                this.soundSetting = this.soundChoice;
                            }
                            if (this.midlet.backState == 2) {
                                this.midlet.state = 2;
                                this.midlet.display.setCurrent(this.midlet.menuCanvas);
                                break;
                            }
                            if (this.midlet.backState == 3) {
                                this.midlet.state = 3;
                                this.midlet.paused = false;
                            }
                            break;
                        case Canvas.KEY_NUM6:
                            if (this.soundChoice == 1) {
                                this.soundChoice = 0;
                                repaint();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Releasing a steering key stops the swimmer, and releasing down or 8 ends the dive.
         * moveDir holds one value, so releasing either direction key stops movement even while the
         * other is still held.
         */
        protected void keyReleased(int keyCode) {
            if (this.midlet.state == 3) {
                switch (keyCode) {
                    case -4:
                        this.moveDir = 0;
                        break;
                    case -3:
                        this.moveDir = 0;
                        break;
                    case -2:
                        this.diving = false;
                        break;
                    case Canvas.KEY_NUM4:
                        this.moveDir = 0;
                        break;
                    case Canvas.KEY_NUM6:
                        this.moveDir = 0;
                        break;
                    case Canvas.KEY_NUM8:
                        this.diving = false;
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * One paint method for several screens, picked by state. Everything is laid out for a 128
         * by 128 screen, and after each clipped sprite the clip goes back to the full 128 by 128.
         * Anchors are MIDP constants: 20 is top left, 36 bottom left, 17 top centre, 33 bottom
         * centre, 24 top right, 40 bottom right, and 3 the centre.
         */
        protected void paint(Graphics graphics) {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            switch (this.midlet.state) {
                case 3:
                    // The sea and beach images are drawn at fixed offsets shifted down by scrollY.
                    // Since scrollY wraps at 384, the scenery pattern repeats every 384 pixels of
                    // distance.
                    graphics.drawImage(this.seaImage, 0, 128 + this.scrollY, 36);
                    graphics.drawImage(this.seaImage, 0, -160 + this.scrollY, 36);
                    graphics.drawImage(this.seaImage, 48, 128 + this.scrollY, 36);
                    graphics.drawImage(this.seaImage, 48, -160 + this.scrollY, 36);
                    graphics.drawImage(this.beachImage, 80, 128 + this.scrollY, 36);
                    // These beach copies are drawn through narrow 24 by 96 clips and then the full
                    // clip again, so only part of each copy appears.
                    graphics.setClip(80, -256 + this.scrollY, 24, 96);
                    graphics.drawImage(this.beachImage, 80, -64 + this.scrollY, 36);
                    graphics.setClip(0, 0, 128, 128);
                    graphics.drawImage(this.beachImage, 80, -256 + this.scrollY, 36);
                    graphics.setClip(80, -640 + this.scrollY, 24, 96);
                    graphics.drawImage(this.beachImage, 80, -448 + this.scrollY, 36);
                    graphics.setClip(0, 0, 128, 128);
                    // Past COURSE_LENGTH a chequered line of 10 by 5 squares, two rows and six
                    // columns from x 10 to 70, is drawn at obstaclesB.travel minus 55. The line
                    // moves down with that counter.
                    if (this.distance > COURSE_LENGTH) {
                        // chequered finish line
                        for (int i = 0; i < 3; i++) {
                            graphics.setColor(255, 255, 255);
                            graphics.fillRect((i * 20) + 10, this.midlet.obstaclesB.travel - 55, 10, 5);
                            graphics.fillRect((i * 20) + 20, this.midlet.obstaclesB.travel - 50, 10, 5);
                            graphics.setColor(0, 0, 0);
                            graphics.fillRect((i * 20) + 20, this.midlet.obstaclesB.travel - 55, 10, 5);
                            graphics.fillRect((i * 20) + 10, this.midlet.obstaclesB.travel - 50, 10, 5);
                        }
                    }
                    // Swimmer sprites come from one sheet of 16-pixel columns: drawing the sheet
                    // at playerX minus 16k inside a 16 by 24 clip at playerX shows column k. Crawl
                    // uses columns 0 to 2, breaststroke 3 to 6, butterfly 7 to 10 and diving 11
                    // and 12.
                    if (!this.diving) {
                        switch (this.stroke) {
                            case 0:
                                if (!this.midlet.gameLoop.hit) {
                                    switch (this.crawlFrame) {
                                        case 0:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX, this.playerY, 20);
                                            break;
                                        case 1:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 16, this.playerY, 20);
                                            break;
                                        case 2:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 32, this.playerY, 20);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                // blink while recovering from a hit
                                if (this.midlet.gameLoop.hitTick % 4 == 0) {
                                    switch (this.crawlFrame) {
                                        case 0:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX, this.playerY, 20);
                                            break;
                                        case 1:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 16, this.playerY, 20);
                                            break;
                                        case 2:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 32, this.playerY, 20);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 1:
                                if (!this.midlet.gameLoop.hit) {
                                    switch (this.breastFrame) {
                                        case 0:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 48, this.playerY, 20);
                                            break;
                                        case 1:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 64, this.playerY, 20);
                                            break;
                                        case 2:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 80, this.playerY, 20);
                                            break;
                                        case 3:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 96, this.playerY, 20);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                if (this.midlet.gameLoop.hitTick % 4 == 0) {
                                    switch (this.breastFrame) {
                                        case 0:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 48, this.playerY, 20);
                                            break;
                                        case 1:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 64, this.playerY, 20);
                                            break;
                                        case 2:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 80, this.playerY, 20);
                                            break;
                                        case 3:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 96, this.playerY, 20);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 2:
                                if (!this.midlet.gameLoop.hit) {
                                    switch (this.butterflyFrame) {
                                        case 0:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 112, this.playerY, 20);
                                            break;
                                        case 1:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 128, this.playerY, 20);
                                            break;
                                        case 2:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 144, this.playerY, 20);
                                            break;
                                        case 3:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 160, this.playerY, 20);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                if (this.midlet.gameLoop.hitTick % 4 == 0) {
                                    switch (this.butterflyFrame) {
                                        case 0:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 112, this.playerY, 20);
                                            break;
                                        case 1:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 128, this.playerY, 20);
                                            break;
                                        case 2:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 144, this.playerY, 20);
                                            break;
                                        case 3:
                                            graphics.setClip(this.playerX, this.playerY, 16, 24);
                                            graphics.drawImage(this.manImage, this.playerX - 160, this.playerY, 20);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Diving overrides the stroke frames, and it is drawn even during a hit.
                        switch (this.diveFrame) {
                            case 0:
                                graphics.setClip(this.playerX, this.playerY, 16, 24);
                                graphics.drawImage(this.manImage, this.playerX - 176, this.playerY, 20);
                                break;
                            case 1:
                                graphics.setClip(this.playerX, this.playerY, 16, 24);
                                graphics.drawImage(this.manImage, this.playerX - 192, this.playerY, 20);
                                break;
                            default:
                                break;
                        }
                    }
                    // Drawn after the swimmer, so obstacles cover it where they overlap.
                    graphics.setClip(0, 0, 128, 128);
                    // Group A sprites, selected by type. The boats are drawn whole, while types 3
                    // to 6 come from shared sheets through a clip of the same size that widthOf
                    // and heightOf give.
                    for (int i = 0; i < 3; i++) {
                        switch (this.midlet.obstaclesA.items[i][3]) {
                            case 1:
                                graphics.drawImage(this.smallBoatImage, this.midlet.obstaclesA.items[i][0], this.midlet.obstaclesA.items[i][1], 20);
                                break;
                            case 2:
                                graphics.drawImage(this.bigBoatImage, this.midlet.obstaclesA.items[i][0], this.midlet.obstaclesA.items[i][1], 20);
                                break;
                            case 3:
                                graphics.setClip(this.midlet.obstaclesA.items[i][0], this.midlet.obstaclesA.items[i][1], 16, 16);
                                graphics.drawImage(this.iconImage, this.midlet.obstaclesA.items[i][0], this.midlet.obstaclesA.items[i][1], 20);
                                graphics.setClip(0, 0, 128, 128);
                                break;
                            case 4:
                                // Types 4 and 5 take 8 by 8 and 16 by 8 windows of the digits
                                // sheet, type 5 from 8 pixels further in.
                                graphics.setClip(this.midlet.obstaclesA.items[i][0], this.midlet.obstaclesA.items[i][1], 8, 8);
                                graphics.drawImage(this.digitsImage, this.midlet.obstaclesA.items[i][0], this.midlet.obstaclesA.items[i][1], 20);
                                graphics.setClip(0, 0, 128, 128);
                                break;
                            case 5:
                                graphics.setClip(this.midlet.obstaclesA.items[i][0], this.midlet.obstaclesA.items[i][1], 16, 8);
                                graphics.drawImage(this.digitsImage, this.midlet.obstaclesA.items[i][0] - 8, this.midlet.obstaclesA.items[i][1], 20);
                                graphics.setClip(0, 0, 128, 128);
                                break;
                            case 6:
                                // Fish frames 0 and 1 show the sheet at offsets 0 and 16 through a
                                // 16 by 32 clip.
                                if (this.fishFrame == 0) {
                                    graphics.setClip(this.midlet.obstaclesA.items[i][0], this.midlet.obstaclesA.items[i][1], 16, 32);
                                    graphics.drawImage(this.fishImage, this.midlet.obstaclesA.items[i][0], this.midlet.obstaclesA.items[i][1], 20);
                                } else if (this.fishFrame == 1) {
                                    graphics.setClip(this.midlet.obstaclesA.items[i][0], this.midlet.obstaclesA.items[i][1], 16, 32);
                                    graphics.drawImage(this.fishImage, this.midlet.obstaclesA.items[i][0] - 16, this.midlet.obstaclesA.items[i][1], 20);
                                }
                                graphics.setClip(0, 0, 128, 128);
                                break;
                            default:
                                break;
                        }
                    }
                    // Group B drawn the same way. Its items start at zero, type 0, so nothing is
                    // drawn for them until it spawns.
                    for (int i = 0; i < 3; i++) {
                        switch (this.midlet.obstaclesB.items[i][3]) {
                            case 1:
                                graphics.drawImage(this.smallBoatImage, this.midlet.obstaclesB.items[i][0], this.midlet.obstaclesB.items[i][1], 20);
                                break;
                            case 2:
                                graphics.drawImage(this.bigBoatImage, this.midlet.obstaclesB.items[i][0], this.midlet.obstaclesB.items[i][1], 20);
                                break;
                            case 3:
                                graphics.setClip(this.midlet.obstaclesB.items[i][0], this.midlet.obstaclesB.items[i][1], 16, 16);
                                graphics.drawImage(this.iconImage, this.midlet.obstaclesB.items[i][0], this.midlet.obstaclesB.items[i][1], 20);
                                graphics.setClip(0, 0, 128, 128);
                                break;
                            case 4:
                                graphics.setClip(this.midlet.obstaclesB.items[i][0], this.midlet.obstaclesB.items[i][1], 8, 8);
                                graphics.drawImage(this.digitsImage, this.midlet.obstaclesB.items[i][0], this.midlet.obstaclesB.items[i][1], 20);
                                graphics.setClip(0, 0, 128, 128);
                                break;
                            case 5:
                                graphics.setClip(this.midlet.obstaclesB.items[i][0], this.midlet.obstaclesB.items[i][1], 16, 8);
                                graphics.drawImage(this.digitsImage, this.midlet.obstaclesB.items[i][0] - 8, this.midlet.obstaclesB.items[i][1], 20);
                                graphics.setClip(0, 0, 128, 128);
                                break;
                            case 6:
                                if (this.fishFrame == 0) {
                                    graphics.setClip(this.midlet.obstaclesB.items[i][0], this.midlet.obstaclesB.items[i][1], 16, 32);
                                    graphics.drawImage(this.fishImage, this.midlet.obstaclesB.items[i][0], this.midlet.obstaclesB.items[i][1], 20);
                                } else if (this.fishFrame == 1) {
                                    graphics.setClip(this.midlet.obstaclesB.items[i][0], this.midlet.obstaclesB.items[i][1], 16, 32);
                                    graphics.drawImage(this.fishImage, this.midlet.obstaclesB.items[i][0] - 16, this.midlet.obstaclesB.items[i][1], 20);
                                }
                                graphics.setClip(0, 0, 128, 128);
                                break;
                            default:
                                break;
                        }
                    }
                    // The frame image goes over the play field, so everything after it, the clock,
                    // bars, icons, soft keys, menus and end screens, appears on top.
                    graphics.drawImage(this.frameImage, 0, 0, 20);
                    // remaining time, drawn digit by digit
                    graphics.setClip(46, 116, 8, 8);
                    graphics.drawImage(this.digitsImage, -50, 116, 20);
                    graphics.setClip(52, 116, 8, 8);
                    // Each digit d from 1 to 9 is cut from sheet column 16 plus 8d and zero from
                    // column 96, because the glyph shown is clip x minus draw x. With timeLeft
                    // 5999 and minutes 9 this shows 9, then 599 divided by 100, which is 5, then
                    // 9, then 9: 9:59.9.
                    if (this.minutes == 0) {
                        graphics.drawImage(this.digitsImage, -44, 116, 20);
                    } else {
                        graphics.drawImage(this.digitsImage, 28 - 8 * (this.minutes - 1), 116, 20);
                    }
                    graphics.setClip(60, 116, 8, 8);
                    if ((this.timeLeft - 600 * this.minutes) / 10 / 10 == 0) {
                        graphics.drawImage(this.digitsImage, -36, 116, 20);
                    } else {
                        graphics.drawImage(this.digitsImage, 36 - 8 * ((this.timeLeft - 600 * this.minutes) / 10 / 10 - 1), 116, 20);
                    }
                    graphics.setClip(65, 116, 8, 8);
                    // The zero test uses timeLeft / 10 % 10, while the digit uses (timeLeft minus
                    // 600 times minutes) / 10 % 10. These agree because 600 times minutes divided
                    // by 10 is a multiple of ten and the difference is never negative.
                    if (this.timeLeft / 10 % 10 == 0) {
                        graphics.drawImage(this.digitsImage, -31, 116, 20);
                    } else {
                        graphics.drawImage(this.digitsImage, 41 - 8 * ((this.timeLeft - 600 * this.minutes) / 10 % 10 - 1), 116, 20);
                    }
                    graphics.setClip(72, 116, 8, 8);
                    graphics.drawImage(this.digitsImage, -24, 116, 20);
                    graphics.setClip(78, 116, 8, 8);
                    if (this.timeLeft % 10 == 0) {
                        graphics.drawImage(this.digitsImage, -18, 116, 20);
                    } else {
                        graphics.drawImage(this.digitsImage, 54 - 8 * (this.timeLeft % 10 - 1), 116, 20);
                    }
                    // oxygen and health bars
                    graphics.setClip(108, 4, 8, 56);
                    graphics.drawImage(this.bloodImage, 108, 4, 20);
                    // The filled part of the oxygen bar grows upward from y 60 by 14 pixels per
                    // unit, so 4 units reach y 4. The clipped draw uses a different part of
                    // bloodImage from the empty bar drawn just before.
                    graphics.setClip(108, 60 - this.oxygen * 14, 8, this.oxygen * 14);
                    graphics.drawImage(this.bloodImage, 100, 59, 36);
                    graphics.setClip(116, 4, 8, 56);
                    graphics.drawImage(this.bloodImage, 116, 4, 20);
                    // The health bar works the same way at 7 pixels per life: 8 lives fill 56
                    // pixels and each hit removes 7.
                    graphics.setClip(116, 60 - this.lives * 7, 8, this.lives * 7);
                    graphics.drawImage(this.bloodImage, 100, 59, 36);
                    // Three 16 by 16 icon slots at y 60, 76 and 92. Each stroke draws a different
                    // set of sheet offsets, so the icons show which stroke is active.
                    switch (this.stroke) {
                        case 0:
                            graphics.setClip(108, 60, 16, 16);
                            graphics.drawImage(this.iconImage, 44, 60, 20);
                            graphics.setClip(108, 76, 16, 16);
                            graphics.drawImage(this.iconImage, 76, 76, 20);
                            graphics.setClip(108, 92, 16, 16);
                            graphics.drawImage(this.iconImage, 60, 92, 20);
                            break;
                        case 1:
                            graphics.setClip(108, 76, 16, 16);
                            graphics.drawImage(this.iconImage, 28, 76, 20);
                            graphics.setClip(108, 60, 16, 16);
                            graphics.drawImage(this.iconImage, 92, 60, 20);
                            graphics.setClip(108, 92, 16, 16);
                            graphics.drawImage(this.iconImage, 60, 92, 20);
                            break;
                        case 2:
                            graphics.setClip(108, 92, 16, 16);
                            graphics.drawImage(this.iconImage, 12, 92, 20);
                            graphics.setClip(108, 60, 16, 16);
                            graphics.drawImage(this.iconImage, 92, 60, 20);
                            graphics.setClip(108, 76, 16, 16);
                            graphics.drawImage(this.iconImage, 76, 76, 20);
                            break;
                        default:
                            break;
                    }
                    // While paused in a live race the soft-key labels come from a different part
                    // of softKeyImage. After game over the play-time labels stay, because the
                    // pause branch needs gameOver to be false.
                    if (this.midlet.paused && !this.gameOver) {
                        graphics.setClip(0, 112, 24, 16);
                        graphics.drawImage(this.softKeyImage, -24, 112, 20);
                        graphics.setClip(104, 112, 24, 16);
                        graphics.drawImage(this.softKeyImage, 56, 112, 20);
                        // The box is filled in whatever colour is current, then outlined. The
                        // highlighted item is drawn red and the others white, at rows 25, 45, 65
                        // and 85 for the pause menu and 40 and 60 for the quit menu.
                        switch (this.pauseMenuType) {
                            case 0:
                                graphics.setClip(0, 0, 128, 128);
                                graphics.fillRoundRect(15, 15, 70, 90, 15, 15);
                                graphics.setColor(100, 170, 100);
                                graphics.drawRoundRect(15, 15, 70, 90, 15, 15);
                                switch (this.pauseMenuIndex) {
                                    case 0:
                                        graphics.setColor(255, 0, 0);
                                        graphics.drawString("继续游戏", 50, 25, 17);
                                        graphics.setColor(255, 255, 255);
                                        graphics.drawString("游戏设置", 50, 45, 17);
                                        graphics.drawString("游戏帮助", 50, 65, 17);
                                        graphics.drawString("离开游戏", 50, 85, 17);
                                        break;
                                    case 1:
                                        graphics.setColor(255, 0, 0);
                                        graphics.drawString("游戏设置", 50, 45, 17);
                                        graphics.setColor(255, 255, 255);
                                        graphics.drawString("继续游戏", 50, 25, 17);
                                        graphics.drawString("游戏帮助", 50, 65, 17);
                                        graphics.drawString("离开游戏", 50, 85, 17);
                                        break;
                                    case 2:
                                        graphics.setColor(255, 0, 0);
                                        graphics.drawString("游戏帮助", 50, 65, 17);
                                        graphics.setColor(255, 255, 255);
                                        graphics.drawString("继续游戏", 50, 25, 17);
                                        graphics.drawString("游戏设置", 50, 45, 17);
                                        graphics.drawString("离开游戏", 50, 85, 17);
                                        break;
                                    case 3:
                                        graphics.setColor(255, 0, 0);
                                        graphics.drawString("离开游戏", 50, 85, 17);
                                        graphics.setColor(255, 255, 255);
                                        graphics.drawString("继续游戏", 50, 25, 17);
                                        graphics.drawString("游戏设置", 50, 45, 17);
                                        graphics.drawString("游戏帮助", 50, 65, 17);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 1:
                                graphics.setClip(0, 0, 128, 128);
                                graphics.fillRoundRect(15, 27, 70, 60, 15, 15);
                                graphics.setColor(100, 170, 100);
                                graphics.drawRoundRect(15, 27, 70, 60, 15, 15);
                                switch (this.quitMenuIndex) {
                                    case 0:
                                        graphics.setColor(255, 0, 0);
                                        graphics.drawString("继续游戏", 50, 40, 17);
                                        graphics.setColor(255, 255, 255);
                                        graphics.drawString("离开游戏", 50, 60, 17);
                                        break;
                                    case 1:
                                        graphics.setColor(255, 255, 255);
                                        graphics.drawString("继续游戏", 50, 40, 17);
                                        graphics.setColor(255, 0, 0);
                                        graphics.drawString("离开游戏", 50, 60, 17);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        graphics.setClip(0, 112, 24, 16);
                        graphics.drawImage(this.softKeyImage, 0, 112, 20);
                        graphics.setClip(104, 112, 24, 16);
                        graphics.drawImage(this.softKeyImage, 32, 112, 20);
                    }
                    // End screen. For losses a message box blinks during endPhase 0 to 2, then the
                    // result panel slides to endY. A finish shows its panel at once, from a
                    // different part of resultImage.
                    if (this.gameOver) {
                        graphics.setClip(0, 0, 128, 128);
                        switch (this.endReason) {
                            case 0:
                                if (this.midlet.gameLoop.endPhase < 3) {
                                    graphics.setColor(255, 255, 255);
                                    graphics.fillRoundRect(10, 44, 110, 30, 15, 15);
                                    // endTick runs 0 to 13, so the message shows on 7 of every 14
                                    // ticks.
                                    if (this.midlet.gameLoop.endTick >= 0 && this.midlet.gameLoop.endTick <= 6) {
                                        graphics.setColor(255, 0, 0);
                                        graphics.drawString("救救我吧,给我氧气", 64, 64, 33);
                                    }
                                } else {
                                    graphics.setClip(23, this.midlet.gameLoop.endY, 82, 48);
                                    graphics.drawImage(this.resultImage, -143, this.midlet.gameLoop.endY, 20);
                                    graphics.setClip(0, 0, 128, 128);
                                }
                                // The lose tune starts once, and only from the stopped state,
                                // state 1. The hit tone is stopped first so the two do not
                                // overlap, and endSoundPlayed stops paint from restarting it on
                                // the following frames.
                                if (this.loseSound.getState() == 1 && !this.endSoundPlayed) {
                                    if (this.hitSound.getState() != 1) {
                                        this.hitSound.stop();
                                    }
                                    this.loseSound.play(1);
                                    this.endSoundPlayed = true;
                                }
                                break;
                            case 1:
                                if (this.midlet.gameLoop.endPhase < 3) {
                                    graphics.setColor(255, 255, 255);
                                    graphics.fillRoundRect(20, 44, 85, 50, 15, 15);
                                    if (this.midlet.gameLoop.endTick >= 0 && this.midlet.gameLoop.endTick <= 6) {
                                        graphics.setColor(255, 0, 0);
                                        graphics.drawString("眼前一片星光", 64, 64, 33);
                                        graphics.drawString("不知路在何方", 64, 84, 33);
                                    }
                                } else {
                                    graphics.setClip(23, this.midlet.gameLoop.endY, 82, 48);
                                    graphics.drawImage(this.resultImage, -143, this.midlet.gameLoop.endY, 20);
                                    graphics.setClip(0, 0, 128, 128);
                                }
                                if (this.loseSound.getState() == 1 && !this.endSoundPlayed) {
                                    if (this.hitSound.getState() != 1) {
                                        this.hitSound.stop();
                                    }
                                    this.loseSound.play(1);
                                    this.endSoundPlayed = true;
                                }
                                break;
                            // The finish panel slides down with endY like the others but skips the
                            // message phases, because run moves endY at once for reason 2.
                            case 2:
                                graphics.setClip(23, this.midlet.gameLoop.endY, 82, 48);
                                graphics.drawImage(this.resultImage, 23, this.midlet.gameLoop.endY, 20);
                                graphics.setClip(0, 0, 128, 128);
                                if (this.winSound.getState() == 1 && !this.endSoundPlayed) {
                                    if (this.hitSound.getState() != 1) {
                                        this.hitSound.stop();
                                    }
                                    this.winSound.play(1);
                                    this.endSoundPlayed = true;
                                }
                                break;
                            case 3:
                                if (this.midlet.gameLoop.endPhase < 3) {
                                    graphics.setColor(255, 255, 255);
                                    graphics.fillRoundRect(3, 44, 122, 50, 15, 15);
                                    if (this.midlet.gameLoop.endTick >= 0 && this.midlet.gameLoop.endTick <= 6) {
                                        graphics.setColor(255, 0, 0);
                                        graphics.drawString("来不及了!", 64, 64, 33);
                                        graphics.drawString("旱鸭子都能及你速度了", 64, 84, 33);
                                    }
                                } else {
                                    graphics.setClip(23, this.midlet.gameLoop.endY, 82, 48);
                                    graphics.drawImage(this.resultImage, -143, this.midlet.gameLoop.endY, 20);
                                    graphics.setClip(0, 0, 128, 128);
                                }
                                if (this.loseSound.getState() == 1 && !this.endSoundPlayed) {
                                    if (this.hitSound.getState() != 1) {
                                        this.hitSound.stop();
                                    }
                                    this.loseSound.play(1);
                                    this.endSoundPlayed = true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Help lines go 14 pixels apart starting at y 23, the first at 18 plus 5, so the
                // six lines from helpTop up to helpBottom fit inside the frame drawn from y 16 to
                // 112.
                case 4:
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, 128, 128);
                    graphics.setColor(255, 255, 255);
                    graphics.drawRect(2, 16, 124, 96);
                    graphics.setColor(100, 170, 100);
                    graphics.drawString("帮  助", 64, 1, 17);
                    graphics.setColor(255, 100, 0);
                    graphics.drawString("返回", 127, 126, 40);
                    graphics.setColor(100, 170, 100);
                    for (int line = this.helpTop; line < this.helpBottom; line++) {
                        graphics.drawString(this.helpLines[line], 4, 18 + 14 * (line - this.helpTop) + 5, 20);
                    }
                    break;
                // High-score screen. It lists each stored record as rank, name and raw time in
                // ticks, the time taken, at rows 14 pixels apart from y 42. A read failure ends
                // the drawing early and is swallowed.
                case 5:
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, 128, 128);
                    graphics.setColor(255, 255, 255);
                    graphics.drawRect(2, 16, 124, 96);
                    graphics.setColor(100, 170, 100);
                    graphics.drawString("排行榜", 64, 1, 17);
                    graphics.setColor(255, 100, 0);
                    graphics.drawString("返回", 127, 126, 40);
                    graphics.setColor(100, 170, 100);
                    graphics.drawString("姓 名", 18, 24, 20);
                    graphics.drawString("耗 时", 116, 24, 24);
                    try {
                        // With records present it draws them all and exits the switch. With none
                        // it first stores the five default entries.
                        if (this.midlet.recordStore.getNumRecords() != 0) {
                            for (int i = 1; i <= this.midlet.recordStore.getNumRecords(); i++) {
                                byte[] record = this.midlet.recordStore.getRecord(i);
                                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                                String name = dataInputStream.readUTF();
                                int score = dataInputStream.readInt();
                                byteArrayInputStream.close();
                                dataInputStream.close();
                                // Rank i is the record id, and on a new store addRecord hands out
                                // ids 1 to 5 in order, so the ranks match table order.
                                graphics.drawString(i + ". " + name, 10, 28 + 14 * i, 20);
                                graphics.drawString("" + score, 116, 28 + 14 * i, 24);
                            }
                            break;
                        }
                        // first run: store the default table, then paint again to show its rows
                        for (int i = 0; i < 5; i++) {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                            dataOutputStream.writeUTF(this.midlet.names[i]);
                            dataOutputStream.writeInt(this.midlet.scores[i]);
                            byte[] record = byteArrayOutputStream.toByteArray();
                            this.midlet.recordStore.addRecord(record, 0, record.length);
                            byteArrayOutputStream.close();
                            dataOutputStream.close();
                        }
                        // The new rows are not drawn in this paint. repaint asks for another,
                        // which takes the branch above now that records exist.
                        repaint();
                        break;
                    } catch (Exception e) {
                        break;
                    }
                // Sound screen: the label of the current choice is drawn white and the other
                // green. The left label, at x 30, belongs to choice 1, which the left key selects.
                case 6:
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, 128, 128);
                    graphics.setColor(100, 170, 100);
                    graphics.drawString("声音设置", getWidth() / 2, 30, 33);
                    switch (this.soundChoice) {
                        case 0:
                            graphics.setColor(100, 170, 100);
                            graphics.drawString("开启", 30, 70, 17);
                            graphics.setColor(255, 255, 255);
                            graphics.drawString("关闭", 98, 70, 17);
                            break;
                        case 1:
                            graphics.setColor(100, 170, 100);
                            graphics.drawString("关闭", 98, 70, 17);
                            graphics.setColor(255, 255, 255);
                            graphics.drawString("开启", 30, 70, 17);
                            break;
                        default:
                            break;
                    }
                    graphics.setColor(255, 100, 0);
                    graphics.drawString("返回", 127, 126, 40);
                    graphics.drawString("确定", 0, 127, 36);
                    break;
                // Shown for the two seconds of each state 7 wait, whichever way the wait leads.
                case 7:
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, 128, 128);
                    graphics.setColor(255, 0, 0);
                    graphics.drawString("等待中...", 64, 70, 33);
                    break;
                default:
                    break;
            }
        }

        /**
         * Left empty. Pausing is handled in hideNotify, and play resumes only from a menu choice
         * or a key.
         */
        public void showNotify() {
        }
    }

    /**
     * Main menu with five items in a row: start, sound, high scores, help and exit. Left and right
     * wrap the selection, and any confirm key acts on it by setting state and switching the
     * display. It also keeps the menu music playing while shown.
     */
    static class MenuCanvas extends FullCanvas {
        /**
         * Selected menu item, 0 to 4. paint uses it to pick both the label window and the arrow
         * positions.
         */
        int selected;
        private Image backgroundImage;
        private Image itemsImage;
        private final swimmer midlet;

        /**
         * Loads the menu images once at start. After each race, loadMenuImages replaces them
         * because the start item drops them.
         */
        public MenuCanvas(swimmer midlet) {
            this.midlet = midlet;
            this.selected = 0;
            this.backgroundImage = null;
            this.itemsImage = null;
            try {
                this.backgroundImage = Image.createImage("/menu_mainBG.png");
                this.itemsImage = Image.createImage("/menu_main.png");
            } catch (Exception e) {
            }
        }

        /**
         * The left soft key, the middle soft key and 5 all confirm. The right arrow or 6 moves
         * right, and the left arrow or 4 moves left, adding 5 before the remainder so that 0 wraps
         * to 4.
         */
        protected void keyPressed(int keyCode) {
            switch (keyCode) {
                case -6:
                    switch (this.selected) {
                        // Start: stop the music, wait in state 7 on gameCanvas and swap image
                        // sets. loadingStep is 0 here, so the wait leads into a race.
                        case 0:
                            this.midlet.sound.stop();
                            this.midlet.state = 7;
                            this.midlet.display.setCurrent(this.midlet.gameCanvas);
                            this.midlet.clearMenuImages();
                            this.midlet.loadGameImages();
                            break;
                        case 1:
                            this.midlet.state = 6;
                            this.midlet.backState = 2;
                            this.midlet.display.setCurrent(this.midlet.gameCanvas);
                            break;
                        case 2:
                            this.midlet.state = 5;
                            this.midlet.backState = 2;
                            this.midlet.display.setCurrent(this.midlet.gameCanvas);
                            break;
                        case 3:
                            this.midlet.state = 4;
                            this.midlet.backState = 2;
                            this.midlet.display.setCurrent(this.midlet.gameCanvas);
                            break;
                        // Exit closes the record store through destroyApp, then tells the platform
                        // the MIDlet is done.
                        case 4:
                            this.midlet.destroyApp(true);
                            this.midlet.notifyDestroyed();
                            break;
                        default:
                            break;
                    }
                    break;
                case -5:
                    switch (this.selected) {
                        case 0:
                            this.midlet.sound.stop();
                            this.midlet.state = 7;
                            this.midlet.display.setCurrent(this.midlet.gameCanvas);
                            this.midlet.clearMenuImages();
                            this.midlet.loadGameImages();
                            break;
                        case 1:
                            this.midlet.state = 6;
                            this.midlet.backState = 2;
                            this.midlet.display.setCurrent(this.midlet.gameCanvas);
                            break;
                        case 2:
                            this.midlet.state = 5;
                            this.midlet.backState = 2;
                            this.midlet.display.setCurrent(this.midlet.gameCanvas);
                            break;
                        case 3:
                            this.midlet.state = 4;
                            this.midlet.backState = 2;
                            this.midlet.display.setCurrent(this.midlet.gameCanvas);
                            break;
                        case 4:
                            this.midlet.destroyApp(true);
                            this.midlet.notifyDestroyed();
                            break;
                        default:
                            break;
                    }
                    break;
                // Right arrow: next item, from 4 back to 0.
                case -4:
                    this.selected = (this.selected + 1) % 5;
                    repaint();
                    break;
                case -3:
                    this.selected = (this.selected - 1 + 5) % 5;
                    repaint();
                    break;
                case Canvas.KEY_NUM4:
                    this.selected = (this.selected - 1 + 5) % 5;
                    repaint();
                    break;
                case Canvas.KEY_NUM5:
                    switch (this.selected) {
                        case 0:
                            this.midlet.sound.stop();
                            this.midlet.state = 7;
                            this.midlet.display.setCurrent(this.midlet.gameCanvas);
                            this.midlet.clearMenuImages();
                            this.midlet.loadGameImages();
                            break;
                        case 1:
                            this.midlet.state = 6;
                            this.midlet.backState = 2;
                            this.midlet.display.setCurrent(this.midlet.gameCanvas);
                            break;
                        case 2:
                            this.midlet.state = 5;
                            this.midlet.backState = 2;
                            this.midlet.display.setCurrent(this.midlet.gameCanvas);
                            break;
                        case 3:
                            this.midlet.state = 4;
                            this.midlet.backState = 2;
                            this.midlet.display.setCurrent(this.midlet.gameCanvas);
                            break;
                        case 4:
                            this.midlet.destroyApp(true);
                            this.midlet.notifyDestroyed();
                            break;
                        default:
                            break;
                    }
                    break;
                case Canvas.KEY_NUM6:
                    this.selected = (this.selected + 1) % 5;
                    repaint();
                    break;
                default:
                    break;
            }
        }

        /**
         * Clears to black and draws the background. It then shows only the selected item's label
         * by clipping a window of the item strip and drawing the strip shifted so that label falls
         * in the window, with a yellow arrow on each side.
         */
        protected void paint(Graphics graphics) {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 128, 128);
            graphics.drawImage(this.backgroundImage, 0, 0, 20);
            switch (this.selected) {
                case 0:
                    graphics.setClip(31, 100, 65, 24);
                    graphics.drawImage(this.itemsImage, -32, 100, 20);
                    graphics.setClip(0, 0, 128, 128);
                    graphics.setColor(255, 255, 0);
                    // Each arrow is six one-pixel columns whose heights shrink from 10 by 2 per
                    // column, 10, 8, down to 0, moving outward, so the points face away from the
                    // label.
                    for (int i = 0; i <= 5; i++) {
                        graphics.fillRect(99 + i, 109 + i, 1, 10 - (i * 2));
                        graphics.fillRect(29 - i, 109 + i, 1, 10 - (i * 2));
                    }
                    break;
                case 1:
                    graphics.setClip(32, 100, 63, 24);
                    graphics.drawImage(this.itemsImage, 32, 100, 20);
                    graphics.setClip(0, 0, 128, 128);
                    graphics.setColor(255, 255, 0);
                    for (int i = 0; i <= 5; i++) {
                        graphics.fillRect(98 + i, 109 + i, 1, 10 - (i * 2));
                        graphics.fillRect(30 - i, 109 + i, 1, 10 - (i * 2));
                    }
                    break;
                case 2:
                    graphics.setClip(35, 100, 55, 24);
                    graphics.drawImage(this.itemsImage, -93, 100, 20);
                    graphics.setClip(0, 0, 128, 128);
                    graphics.setColor(255, 255, 0);
                    for (int i = 0; i <= 5; i++) {
                        graphics.fillRect(93 + i, 109 + i, 1, 10 - (i * 2));
                        graphics.fillRect(32 - i, 109 + i, 1, 10 - (i * 2));
                    }
                    break;
                case 3:
                    graphics.setClip(47, 100, 34, 24);
                    graphics.drawImage(this.itemsImage, -136, 100, 20);
                    graphics.setClip(0, 0, 128, 128);
                    graphics.setColor(255, 255, 0);
                    for (int i = 0; i <= 5; i++) {
                        graphics.fillRect(84 + i, 109 + i, 1, 10 - (i * 2));
                        graphics.fillRect(43 - i, 109 + i, 1, 10 - (i * 2));
                    }
                    break;
                case 4:
                    graphics.setClip(31, 100, 63, 24);
                    graphics.drawImage(this.itemsImage, -186, 100, 20);
                    graphics.setClip(0, 0, 128, 128);
                    graphics.setColor(255, 255, 0);
                    for (int i = 0; i <= 5; i++) {
                        graphics.fillRect(97 + i, 109 + i, 1, 10 - (i * 2));
                        graphics.fillRect(27 - i, 109 + i, 1, 10 - (i * 2));
                    }
                    break;
                default:
                    break;
            }
            graphics.setClip(0, 0, 128, 128);
        }

        /**
         * Called each time the menu is shown. It restarts the menu music, looping until stopped
         * because the count is 0, only if it is in the stopped state, so returning to the menu
         * does not restart a tune already playing.
         */
        public void showNotify() {
            if (this.midlet.sound.getState() == 1) {
                this.midlet.sound.play(0);
            }
        }
    }

    /**
     * Start-up screen driven by tick, which the loop increments and repaints every 100 ms in state
     * 1. It ends itself by switching to the menu.
     */
    static class IntroCanvas extends FullCanvas {
        Image splashImage;
        Image logoImage;
        private final swimmer midlet;
        /**
         * Advanced only by the loop's state 1 case. The phases below are about 6, 2 and 2 seconds
         * long.
         */
        int tick;

        public IntroCanvas(swimmer midlet) {
            this.midlet = midlet;
            this.tick = 0;
            this.splashImage = null;
            this.logoImage = null;
            try {
                this.splashImage = Image.createImage("/mont40.png");
                this.logoImage = Image.createImage("/logo40.png");
            } catch (Exception e) {
            }
        }

        /**
         * Ticks 0 to 59 show a loading bar, 60 to 79 the splash image centred at 64, 64, and 80 to
         * 99 the logo. At 100 or more it sets state 2, shows the menu and drops the reference to
         * itself, so the loop stops ticking it.
         */
        public void paint(Graphics graphics) {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            if (this.tick < 100 && this.tick >= 80) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.drawImage(this.logoImage, 0, 0, 20);
            } else if (this.tick >= 0 && this.tick < 60) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.setColor(0);
                graphics.drawRect(33, 90, 60, 7);
                graphics.drawString("载入中...", getWidth() / 2, 64, 17);
                graphics.setColor(255, 0, 0);
                // The bar grows one pixel per tick inside a 60-pixel frame whose inside is 59
                // pixels wide, so at tick 59 it is exactly full.
                graphics.fillRect(34, 91, this.tick, 6);
            } else if (this.tick >= 60 && this.tick < 80) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                graphics.drawImage(this.splashImage, 64, 64, 3);
            } else {
                // Runs inside paint, so the switch to the menu happens on the first frame painted
                // after tick reaches 100.
                this.midlet.state = 2;
                this.midlet.display.setCurrent(this.midlet.menuCanvas);
                this.midlet.introCanvas = null;
            }
        }
    }
}
