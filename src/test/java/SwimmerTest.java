/*
 * Runs the swimmer MIDlet inside MicroEmulator's headless host and drives it from the test thread
 * by calling its canvases' key handlers and setting its fields directly. Because screen changes
 * land on the host's event thread, every check of a later state goes through waitFor, which polls
 * until the condition holds. The static field m follows whichever MIDlet instance the host is
 * running, and atMenu refreshes it whenever a test returns to the menu. All tests share that one
 * instance, its record store and its canvases, so each test leaves the game at the menu with the
 * state it changed put back.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Drives the MIDlet as MicroEmulator's headless host runs it. Each test starts and ends at the
 * main menu.
 */
public class SwimmerTest {
    /**
     * Reassigned by atMenu rather than set once, because the exit test makes the host create a new
     * MIDlet instance.
     */
    static swimmer m;

    @BeforeClass
    public static void start() {
        // The host runs on its own thread so the test thread stays free to drive and poll. The
        // system class loader option makes the host load the same swimmer class the tests cast to;
        // a class from another loader would never pass the instanceof check in atMenu.
        Thread host = new Thread(() -> Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "swimmer"}));
        // A daemon thread does not keep the JVM alive once the tests finish.
        host.setDaemon(true);
        host.start();
        atMenu();
    }

    static void atMenu() {
        // The instanceof check also covers the time before any MIDlet exists, when the current
        // MIDlet is null.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof swimmer && ((swimmer) MIDletBridge.getCurrentMIDlet()).state == 2);
        m = (swimmer) MIDletBridge.getCurrentMIDlet();
        // State 2 can be set before the event thread has switched screens, so the test also waits
        // for the menu canvas to be current.
        shows(m.menuCanvas);
    }

    /** Waits for the host to show the screen: Display.setCurrent takes effect on its event thread. */
    static void shows(Displayable screen) {
        // Compares by identity, so the wait ends only when the exact instance is current.
        waitFor(() -> Display.getDisplay(m).getCurrent() == screen);
    }

    static void waitFor(BooleanSupplier condition) {
        // A 30 second deadline turns a stuck game into a failed assertion instead of a hung test
        // run.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    static void menuKeys(int... codes) {
        for (int code : codes) {
            // Calls the handler on the test thread, bypassing the host's event queue, so the
            // effect is visible as soon as the call returns.
            m.menuCanvas.keyPressed(code);
        }
    }

    static void gameKeys(int... codes) {
        for (int code : codes) {
            m.gameCanvas.keyPressed(code);
        }
    }

    /** Moves the menu cursor right to the item and chooses it with the key. */
    static void choose(int item, int key) {
        shows(m.menuCanvas);
        // -4 steps forward and wraps past 4 back to 0. For example, from item 3 the cursor needs
        // two presses to reach item 0.
        while (m.menuCanvas.selected != item) {
            menuKeys(-4);
        }
        menuKeys(key);
        // Item 4 ends the MIDlet, so the game canvas never appears and waiting for it would time
        // out.
        if (item != 4) {
            shows(m.gameCanvas);
        }
    }

    /** Starts a run and marks every obstacle as already hit, so none gets in a test's way. */
    static swimmer.GameCanvas startRun() {
        choose(0, -5);
        // A new run passes through state 7 first, so keys are held back until it reaches state 3
        // unpaused.
        waitFor(() -> m.state == 3 && !m.paused);
        // Index 2 is the item's hit flag. Collision checks skip flagged items, so all six items in
        // both waves are set to 1.
        for (int i = 0; i < 3; i++) {
            m.obstaclesA.items[i][2] = 1;
            m.obstaclesB.items[i][2] = 1;
        }
        return m.gameCanvas;
    }

    static void quitRun() {
        // -7 opens the pause menu and the next two keys pick the entry that leads back to the
        // menu.
        gameKeys(-7, -2, -5);
        atMenu();
    }

    static void freshStore() throws Exception {
        // The store must be closed first, because MIDP refuses to delete a record store that is
        // still open.
        m.recordStore.closeRecordStore();
        RecordStore.deleteRecordStore("score");
        m.recordStore = RecordStore.openRecordStore("score", true);
        // Resets the in-memory table to five default rows at the full 6000, so any finished run
        // ranks and the first save writes these defaults.
        m.names = new String[]{"xxx", "xxx", "xxx", "xxx", "xxx"};
        m.scores = new int[]{6000, 6000, 6000, 6000, 6000};
    }

    static String record(int id) throws Exception {
        // Each record holds a UTF name followed by an int time. They are joined with a space to
        // match the expected strings, and record ids start at 1.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(m.recordStore.getRecord(id)));
        return in.readUTF() + " " + in.readInt();
    }

    static int gain(Object sound) throws Exception {
        // The Sound class keeps its gain in a private field with no getter, so the value is read
        // by reflection.
        java.lang.reflect.Field field = sound.getClass().getDeclaredField("gain");
        field.setAccessible(true);
        return field.getInt(sound);
    }

    /** Whether the screen shows text in the table's green below its headings. */
    static boolean tableRowsShown() {
        // Reads the emulator's display buffer, which is stored row by row, so pixel (x, y) sits at
        // index y * width + x.
        MutableImage screen = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        int[] pixels = screen.getData();
        for (int y = 40; y < 112; y++) {
            for (int x = 4; x < 124; x++) {
                // The mask keeps only the low 24 colour bits, so the top byte of a pixel does not
                // affect the match.
                if ((pixels[y * screen.getWidth() + x] & 0xffffff) == 0x64aa64) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startShowsTheIntroThenTheMenuWithItsTune() throws Exception {
        assertEquals(2, m.state);
        shows(m.menuCanvas);
        // The intro canvas is expected to be released once the menu is up.
        assertNull(m.introCanvas);
        // Sound reports state 0 once play is called, so this waits for the menu tune to start.
        waitFor(() -> m.sound.getState() == 0);
        // the host pauses and resumes the MIDlet: the game thread goes on
        MIDletBridge.getMIDletAccess(m).pauseApp();
        MIDletBridge.getMIDletAccess(m).startApp();
        // The game loop thread must survive a host pause and resume.
        assertTrue(m.gameLoop.isAlive());
    }

    @Test
    public void mainMenuWrapsAroundAndChooses() {
        m.menuCanvas.selected = 0;
        // From 0, -3 wraps back to 4 and -4 wraps forward to 0. KEY_NUM4 and KEY_NUM6 move the
        // same way: 0 to 4 to 3, then 3 to 4 to 0.
        menuKeys(-3);
        assertEquals(4, m.menuCanvas.selected);
        menuKeys(-4);
        assertEquals(0, m.menuCanvas.selected);
        menuKeys(Canvas.KEY_NUM4, Canvas.KEY_NUM4);
        assertEquals(3, m.menuCanvas.selected);
        menuKeys(Canvas.KEY_NUM6, Canvas.KEY_NUM6);
        assertEquals(0, m.menuCanvas.selected);
        // Three presses of -4 reach item 3, and KEY_NUM5 opens it as state 4. It records the menu
        // as backState, so -7 returns there.
        menuKeys(-4, -4, -4, Canvas.KEY_NUM5);
        assertEquals(4, m.state);
        assertEquals(2, m.backState);
        shows(m.gameCanvas);
        gameKeys(-7);
        assertEquals(2, m.state);
        shows(m.menuCanvas);
    }

    @Test
    public void newGameWaitsThenRunsTheClockAndTheCourse() {
        // -6 also starts a game. The run waits in state 7 with the tune stopped (state 1) before
        // the clock and the course start moving.
        choose(0, -6);
        assertEquals(7, m.state);
        shows(m.gameCanvas);
        assertEquals(1, m.sound.getState());
        waitFor(() -> m.state == 3 && !m.paused);
        int time = m.gameCanvas.timeLeft;
        int distance = m.gameCanvas.distance;
        waitFor(() -> m.gameCanvas.timeLeft < time && m.gameCanvas.distance > distance);
        quitRun();
    }

    @Test
    public void swimmingChangesStrokeSteersAndDives() {
        swimmer.GameCanvas game = startRun();
        // -1 toggles the stroke. Stroke 1 sets scroll speed 4, KEY_NUM2 raises it to 8, and going
        // back to stroke 0 sets speed 2.
        gameKeys(-1);
        assertEquals(1, game.stroke);
        assertEquals(4, m.gameLoop.scrollSpeed);
        gameKeys(Canvas.KEY_NUM2);
        assertEquals(8, m.gameLoop.scrollSpeed);
        gameKeys(-1);
        assertEquals(0, game.stroke);
        assertEquals(2, m.gameLoop.scrollSpeed);
        gameKeys(-4);
        // Holding -4 moves the swimmer until playerX stops at 76, and KEY_NUM4 moves it back to 0.
        // Releasing the key clears moveDir.
        waitFor(() -> game.playerX == 76);
        game.keyReleased(-4);
        gameKeys(Canvas.KEY_NUM4);
        waitFor(() -> game.playerX == 0);
        game.keyReleased(Canvas.KEY_NUM4);
        assertEquals(0, game.moveDir);
        // Diving over an obstacle neither hits it nor keeps the oxygen.
        gameKeys(-2);
        // Places an unhit type 3 item on the swimmer while diving. Oxygen drops to 2, but lives
        // stay at 8.
        int[] item = m.obstaclesA.items[0];
        item[3] = 3;
        item[0] = game.playerX;
        item[1] = game.playerY;
        item[2] = 0;
        waitFor(() -> game.oxygen == 2);
        // The flag is set again before surfacing, or the item would cost a life as soon as the
        // dive ends.
        item[2] = 1;
        assertEquals(8, game.lives);
        game.keyReleased(-2);
        assertFalse(game.diving);
        waitFor(() -> game.oxygen == 4);
        quitRun();
    }

    @Test
    public void obstaclesMoveInWavesRespawnAndCostALife() {
        swimmer.GameCanvas game = startRun();
        // Items move down the screen, so the first item's y grows.
        int y = m.obstaclesA.items[0][1];
        waitFor(() -> m.obstaclesA.items[0][1] > y);
        assertFalse(game.secondWave);
        assertEquals(0, m.obstaclesB.travel);
        // Setting distance to 120 is enough to start the second wave, which then begins to travel.
        game.distance = 120;
        waitFor(() -> game.secondWave && m.obstaclesB.travel > 0);
        int[] item = m.obstaclesA.items[1];
        item[3] = 3;
        item[0] = game.playerX;
        item[1] = game.playerY;
        item[2] = 0;
        // A hit costs one life, from 8 to 7, and sets the item's flag. The hit state then clears
        // on its own.
        waitFor(() -> m.gameLoop.hit);
        assertEquals(7, game.lives);
        assertEquals(1, item[2]);
        waitFor(() -> !m.gameLoop.hit);
        // Travel at 256 makes the wave respawn. All three hit flags go back to 0 and travel
        // restarts below 256.
        m.obstaclesA.travel = 256;
        waitFor(() -> m.obstaclesA.items[0][2] + m.obstaclesA.items[1][2] + m.obstaclesA.items[2][2] == 0);
        assertTrue(m.obstaclesA.travel < 256);
        quitRun();
    }

    @Test
    public void pausingOpensItsMenusAndReturnsToTheRun() {
        swimmer.GameCanvas game = startRun();
        gameKeys(-7);
        assertTrue(m.paused);
        assertEquals(1, game.pauseMenuType);
        int time = game.timeLeft;
        // While paused, the clock must not move over 300 ms.
        sleep(300);
        assertEquals(time, game.timeLeft);
        gameKeys(-7);
        assertFalse(m.paused);
        // Both the sound settings (state 6) and the help (state 4) opened from the pause menu keep
        // backState 3, so -7 returns to the running game unpaused.
        gameKeys(-6, -2, -6);
        assertEquals(6, m.state);
        assertEquals(3, m.backState);
        gameKeys(-7);
        assertEquals(3, m.state);
        assertFalse(m.paused);
        gameKeys(-6, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        assertEquals(4, m.state);
        gameKeys(-7);
        assertEquals(3, m.state);
        assertFalse(m.paused);
        // Showing another screen over the run pauses it and opens pause menu type 1.
        Display.getDisplay(m).setCurrent(m.nameBox);
        waitFor(() -> m.paused && game.pauseMenuType == 1);
        Display.getDisplay(m).setCurrent(game);
        // This path ends in state 7, after which the game comes back to the menu that atMenu waits
        // for.
        gameKeys(-7, -6, -1, -6);
        assertEquals(7, m.state);
        atMenu();
    }

    @Test
    public void lostRunBlinksItsMessageThenAnyKeyLeadsToTheMenu() {
        swimmer.GameCanvas game = startRun();
        // With oxygen at 1, diving ends the run with endReason 0.
        game.oxygen = 1;
        gameKeys(-2);
        waitFor(() -> game.gameOver);
        assertEquals(0, game.endReason);
        // Keys pressed before the end message settles are ignored, so the state stays at 3.
        gameKeys(-7, Canvas.KEY_NUM1);
        assertEquals(3, m.state);
        // Once endY reaches 40 in endPhase 3, the lose tune is playing and any key stops it and
        // leaves through state 7.
        waitFor(() -> m.gameLoop.endY == 40);
        assertEquals(3, m.gameLoop.endPhase);
        assertEquals(0, game.loseSound.getState());
        gameKeys(Canvas.KEY_NUM1);
        assertEquals(7, m.state);
        assertEquals(1, game.loseSound.getState());
        atMenu();
    }

    @Test
    public void finishedRunStoresTheNameAndTimeTaken() throws Exception {
        freshStore();
        swimmer.GameCanvas game = startRun();
        // This distance finishes the course with endReason 2. The time taken is 6000 minus
        // timeLeft, so for example timeLeft 5400 gives 600.
        game.distance = 38520;
        waitFor(() -> game.gameOver);
        assertEquals(2, game.endReason);
        int taken = 6000 - game.timeLeft;
        waitFor(() -> m.gameLoop.endY == 40);
        assertEquals(0, game.winSound.getState());
        gameKeys(Canvas.KEY_NUM1);
        shows(m.nameBox);
        m.nameBox.setString("ann");
        // Confirming the name opens the table (state 5) on the game canvas. Against a fresh table
        // of 6000s the run ranks first and is written as record 1.
        m.commandAction(m.okCommand, m.nameBox);
        assertEquals(5, m.state);
        shows(game);
        assertEquals("ann", m.names[0]);
        assertEquals(taken, m.scores[0]);
        waitFor(SwimmerTest::tableRowsShown);
        assertEquals("ann " + taken, record(1));
        gameKeys(-7);
        atMenu();
    }

    @Test
    public void highScoresShowTheDefaultTableOnTheFirstView() throws Exception {
        freshStore();
        choose(2, Canvas.KEY_NUM5);
        assertEquals(5, m.state);
        waitFor(SwimmerTest::tableRowsShown);
        // The first view writes all five default rows to the store.
        assertEquals(5, m.recordStore.getNumRecords());
        assertEquals("xxx 6000", record(5));
        gameKeys(Canvas.KEY_NUM5);
        atMenu();
    }

    @Test
    public void soundSettingsConfirmSetsTheGains() throws Exception {
        swimmer.GameCanvas game = m.gameCanvas;
        choose(1, -5);
        assertEquals(6, m.state);
        // -4 then -6 picks setting 0, and every gain becomes 0. Reopening with -3 then KEY_NUM5
        // picks setting 1, which gives gain 150 for the tune and 255 for the effects.
        gameKeys(-4, -6);
        assertEquals(0, game.soundSetting);
        assertEquals(0, gain(m.sound));
        assertEquals(0, gain(game.hitSound));
        assertEquals(2, m.state);
        choose(1, -6);
        gameKeys(-3, Canvas.KEY_NUM5);
        assertEquals(1, game.soundSetting);
        assertEquals(150, gain(m.sound));
        assertEquals(255, gain(game.loseSound));
        shows(m.menuCanvas);
    }

    @Test
    public void helpScrollsAndReturnsToTheMenu() {
        swimmer.GameCanvas game = m.gameCanvas;
        choose(3, -6);
        assertEquals(4, m.state);
        // Each key scrolls one line. The view spans seven lines, here 2 to 8, -1 scrolls back, and
        // leaving with -7 resets the top to 0.
        gameKeys(-2, Canvas.KEY_NUM8);
        assertEquals(2, game.helpTop);
        assertEquals(8, game.helpBottom);
        gameKeys(-1);
        assertEquals(1, game.helpTop);
        gameKeys(-7);
        assertEquals(0, game.helpTop);
        shows(m.menuCanvas);
    }

    @Test
    public void exitClosesTheStoreAndEndsTheMidlet() throws Exception {
        // The old instance is kept so its record store can be checked after the host replaces it.
        swimmer old = m;
        choose(4, -6);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != old);
        try {
            // A closed record store throws when queried, so reaching fail means exit left it open.
            old.recordStore.getNumRecords();
            fail("the record store is still open");
        } catch (Exception expected) {
        }
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        atMenu();
    }

    @Test
    public void collisionsFollowEachTypesBoxes() {
        swimmer.GameCanvas game = m.gameCanvas;
        // playerX is fixed at 32, so every offset below is measured from a known place. For
        // example, a type 3 item still hits 16 px to the left but misses at 17.
        game.playerX = 32;
        // types 1, 2 and 6 are two boxes: a gap that a whole box would cover misses
        assertTrue(hits(m.obstaclesA, 1, 0, -20));
        assertFalse(hits(m.obstaclesA, 1, 0, -24));
        assertTrue(hits(m.obstaclesA, 2, 0, -44));
        assertFalse(hits(m.obstaclesA, 2, 0, -46));
        assertTrue(hits(m.obstaclesA, 6, -12, 0));
        assertFalse(hits(m.obstaclesA, 6, -14, 0));
        // types 3, 4 and 5 are their whole box, edges included
        assertTrue(hits(m.obstaclesA, 3, -16, 0));
        assertFalse(hits(m.obstaclesA, 3, -17, 0));
        assertTrue(hits(m.obstaclesB, 4, -8, 0));
        assertFalse(hits(m.obstaclesB, 4, -9, 0));
        assertTrue(hits(m.obstaclesB, 5, 0, -8));
        assertFalse(hits(m.obstaclesB, 5, 0, -9));
        // an item already hit is skipped; two overlapping items cost one life
        assertFalse(hits(m.obstaclesA, 3, 0, 0, 1));
        // Two identical items sit on the swimmer. Only one life goes and only the first item's
        // flag is set.
        m.obstaclesA.items[0] = new int[]{32, 70, 0, 3};
        m.obstaclesA.items[1] = new int[]{32, 70, 0, 3};
        m.gameCanvas.lives = 8;
        m.gameLoop.checkCollisions();
        assertEquals(7, m.gameCanvas.lives);
        assertEquals(0, m.obstaclesA.items[1][2]);
        // Clears the hit state and resets the canvas so later tests start from a normal course.
        m.gameLoop.hit = false;
        game.reset();
    }

    static boolean hits(swimmer.Obstacles wave, int type, int dx, int dy) {
        return hits(wave, type, dx, dy, 0);
    }

    /** Places one item beside the swimmer, every other one far below, and runs the check. */
    static boolean hits(swimmer.Obstacles wave, int type, int dx, int dy, int hitFlag) {
        for (int i = 0; i < 3; i++) {
            // All six items are moved to y 1000 so that only the placed item can touch the
            // swimmer.
            m.obstaclesA.items[i] = new int[]{0, 1000, 0, 3};
            m.obstaclesB.items[i] = new int[]{0, 1000, 0, 3};
        }
        wave.items[0] = new int[]{m.gameCanvas.playerX + dx, m.gameCanvas.playerY + dy, hitFlag, type};
        // Starting at 8 lives means a single hit leaves exactly 7.
        m.gameCanvas.lives = 8;
        m.gameLoop.hit = false;
        m.gameLoop.checkCollisions();
        boolean hit = m.gameCanvas.lives == 7;
        // The life count and the loop's hit state must agree.
        assertEquals(hit, m.gameLoop.hit);
        m.gameLoop.hit = false;
        return hit;
    }

    @Test
    public void endReasonsPutLivesBeforeOxygenAndTimeOut() {
        swimmer.GameCanvas game = startRun();
        // the hit pause ends before the surface gives back any oxygen
        m.gameLoop.breathRecoverTick = 0;
        // With both lives and oxygen at 0 when the hit pause ends, endReason 1 shows that lives
        // are checked first.
        m.gameLoop.hitTick = 5;
        game.oxygen = 0;
        game.lives = 0;
        m.gameLoop.hit = true;
        waitFor(() -> game.gameOver);
        assertEquals(1, game.endReason);
        leaveEndedRun();
        // startRun reuses the same game canvas, so game sees the timeout, which gives endReason 3.
        startRun().timeLeft = 0;
        waitFor(() -> game.gameOver);
        assertEquals(3, game.endReason);
        leaveEndedRun();
    }

    static void leaveEndedRun() {
        // Jumps to the settled end screen, the values seen once the end animation finishes, so -5
        // can leave at once.
        m.gameLoop.endPhase = 3;
        m.gameLoop.endY = 40;
        gameKeys(-5);
        atMenu();
    }

    @Test
    public void scoreTableRanksByTimeTaken() throws Exception {
        freshStore();
        choose(2, -5);
        waitFor(SwimmerTest::tableRowsShown);
        // Equal times keep their entry order, and the largest time drops out. For example, after
        // c, d and e enter the table is c d e a b, and f at 150 pushes b out, giving c f d e a.
        enter(300, "a");
        enter(300, "b");
        enter(100, "c");
        enter(200, "d");
        enter(250, "e");
        enter(150, "f");
        assertArrayEquals(new String[]{"c", "f", "d", "e", "a"}, m.names);
        assertArrayEquals(new int[]{100, 150, 200, 250, 300}, m.scores);
        for (int i = 0; i < 5; i++) {
            assertEquals(m.names[i] + " " + m.scores[i], record(i + 1));
        }
        // A time of 300 only ties the last row, which is not enough to qualify.
        m.gameCanvas.timeLeft = 6000 - 300;
        assertFalse(m.gameCanvas.qualifies());
        gameKeys(-7);
        // A finish that does not rank goes back to the menu.
        swimmer.GameCanvas game = startRun();
        // timeLeft 100 means a time of 5900, which does not rank, so the finish skips the name box
        // and record 5 stays "a 300".
        game.timeLeft = 100;
        game.distance = 38520;
        waitFor(() -> m.gameLoop.endY == 40);
        gameKeys(-5);
        assertEquals(7, m.state);
        atMenu();
        assertEquals("a 300", record(5));
    }

    static void enter(int taken, String name) {
        // Converts the time taken into the remaining time that qualifies reads.
        m.gameCanvas.timeLeft = 6000 - taken;
        assertTrue(m.gameCanvas.qualifies());
        m.nameBox.setString(name);
        m.commandAction(m.okCommand, m.nameBox);
    }

    @Test
    public void helpScrollingStopsAtBothEnds() {
        swimmer.GameCanvas game = m.gameCanvas;
        choose(3, -5);
        // Scrolling up at the top keeps helpTop at 0. Forty presses down stop at 29 to 35, the
        // last seven-line view.
        gameKeys(-1, Canvas.KEY_NUM2);
        assertEquals(0, game.helpTop);
        for (int i = 0; i < 40; i++) {
            gameKeys(Canvas.KEY_NUM8);
        }
        assertEquals(29, game.helpTop);
        assertEquals(35, game.helpBottom);
        gameKeys(Canvas.KEY_NUM5);
        assertEquals(2, m.state);
    }

    @Test
    public void soundSettingsBackDiscardsTheChoice() throws Exception {
        swimmer.GameCanvas game = m.gameCanvas;
        choose(1, -5);
        // Leaving with -7 after a move keeps the earlier setting and gains.
        gameKeys(Canvas.KEY_NUM6, -7);
        assertEquals(1, game.soundChoice);
        assertEquals(1, game.soundSetting);
        assertEquals(255, gain(game.hitSound));
        assertEquals(2, m.state);
    }

    @Test
    public void spawnCopiesARandomRowAndRearmsTheHitFlags() {
        for (int n = 0; n < 200; n++) {
            for (int wave = 0; wave < 2; wave++) {
                swimmer.Obstacles obstacles = wave == 0 ? m.obstaclesA : m.obstaclesB;
                for (int i = 0; i < 3; i++) {
                    obstacles.items[i][2] = 1;
                }
                // Each row holds three triples of x, y and type. Item i copies the triple at 3i
                // and gets hit flag 0 in between.
                obstacles.spawn(wave);
                assertTrue(obstacles.chosen >= 0 && obstacles.chosen <= 9);
                assertEquals(obstacles.chosen, obstacles.pattern);
                int[] row = obstacles.patterns[obstacles.chosen];
                for (int i = 0; i < 3; i++) {
                    assertArrayEquals(new int[]{row[i * 3], row[i * 3 + 1], 0, row[i * 3 + 2]}, obstacles.items[i]);
                }
            }
        }
    }

    @Test
    public void rowTwoSlidesTwoItemsLeftPastTravelSixty() {
        m.obstaclesA.items = new int[][]{{0, -100, 0, 3}, {55, -60, 0, 6}, {25, -60, 0, 6}};
        m.obstaclesA.travel = 60;
        m.gameLoop.scrollSpeed = 2;
        // With travel already at 60, one step only moves the item down 2 px, from -60 to -58. Over
        // the next 40 steps the two type 6 items slide 24 px left while item 0 only descends. In
        // all, 41 steps add 82 to y and to travel, which gives -18 and 142.
        m.gameLoop.moveObstaclesA(2);
        assertArrayEquals(new int[]{55, -58, 0, 6}, m.obstaclesA.items[1]);
        for (int i = 0; i < 40; i++) {
            m.gameLoop.moveObstaclesA(2);
        }
        assertEquals(0, m.obstaclesA.items[0][0]);
        assertEquals(31, m.obstaclesA.items[1][0]);
        assertEquals(1, m.obstaclesA.items[2][0]);
        assertEquals(-100 + 82, m.obstaclesA.items[0][1]);
        assertEquals(142, m.obstaclesA.travel);
        m.gameCanvas.reset();
    }
}
