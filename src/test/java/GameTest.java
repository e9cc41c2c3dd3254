/*
 * Drives the real MIDlet headless in MicroEmulator, with an in-memory record store and the
 * properties of the built JAD, pressing keys on its Game and checking the fields those keys
 * change. Each test starts a fresh emulator in start, and press paints after every key, so every
 * screen reached is drawn too. choose, write and solve build on press to pick menu items, fill
 * fields and get a reference solution; waitUntilShown polls the display for screens that appear
 * from other threads. The register test runs LicenceServer in the same process and reads what it
 * prints.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** The jobs as a player runs them: the real MIDlet in MicroEmulator, keys pressed on its Game. */
public class GameTest {
    /**
     * Raw key codes that the emulator's getGameAction maps to the game actions Game switches on.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    SudokuMIDlet midlet;
    Game game;

    @Before
    public void start() throws Exception {
        // With --rms memory, records are kept in memory instead of files.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
            "--propertiesjad", "target/Sudoku.jad", "SudokuMIDlet"});
        midlet = (SudokuMIDlet) org.microemu.MIDletBridge.getCurrentMIDlet();
        game = midlet.game;
    }

    //presses a key and draws the screen it leads to
    void press(int... keys) {
        for (int key : keys) {
            game.keyPressed(key);
            // 176 by 220 is the screen size that the help scroll assertions assume.
            game.paint(Image.createImage(176, 220).getGraphics());
        }
    }

    //chooses the menu item at index i, from the first one
    void choose(int i) {
        // Index i counts shown items, so unregistered, 6 is Register and 7 is Exit.
        game.menuIndex = 0;
        for (int k = 0; k < i; k++) press(DOWN);
        press(FIRE);
    }

    //moves the cursor to field r, c and writes the digit there in edit mode
    void write(int r, int c, int digit) {
        while (game.fieldRow != r) press(DOWN);
        while (game.fieldCol != c) press(RIGHT);
        // Moving relies on wrapping to reach any field from anywhere; # then the digit assumes
        // edit mode is off on arrival, which each earlier write leaves it.
        press(Canvas.KEY_POUND, Canvas.KEY_NUM0 + digit);
    }

    static int count(DigitSet[][] g, int state) {
        int n = 0;
        // Counts filled fields in the given state, where state 2 marks givens.
        for (int r = 0; r < 9; r++) for (int c = 0; c < 9; c++) if (g[r][c].digit != 0 && g[r][c].state == state) n++;
        return n;
    }

    //a solved copy of g
    DigitSet[][] solve(DigitSet[][] g) {
        SudokuGenerator generator = new SudokuGenerator(midlet);
        generator.setGrid(g);
        DigitSet[][] solution = generator.getGrid();
        // Same order as the solver screen: restrictions first, then solving from field 0, 0.
        generator.updateRestrictions(solution);
        generator.solveFrom(solution, 0, 0);
        return solution;
    }

    void waitUntilShown(Class shown) throws InterruptedException {
        // Polls every 50 ms for up to 100 tries, about five seconds, and returns quietly on
        // timeout; the assertions after each call catch a screen that never came.
        for (int i = 0; i < 100 && !shown.isInstance(Display.getDisplay(midlet).getCurrent()); i++) Thread.sleep(50);
    }

    @Test
    public void startShowsMenuAndRegisteredMenuLeavesOutRegister() throws Exception {
        waitUntilShown(Game.class);
        assertSame(game, Display.getDisplay(midlet).getCurrent());
        assertEquals(Game.MENU, game.screen);
        // From index 0, two DOWNs give 2, and three UPs go 1, 0 and wrap round to 7.
        press(DOWN, DOWN);
        assertEquals(2, game.menuIndex);
        press(UP, UP, UP);
        assertEquals(7, game.menuIndex); //all eight items
        // Once registered Register is hidden, so UP from 0 wraps to the smaller last index, and
        // FIRE there is Exit, which quits at once.
        midlet.saveRegistration();
        game.menuIndex = 0;
        press(UP);
        assertEquals(GameResources.maxMenuIndex, game.menuIndex);
        press(FIRE); //Exit while registered quits at once
        assertTrue(game.exiting);
    }

    @Test
    public void exitShowsExitScreenThenAnyKeyQuits() {
        choose(7);
        assertEquals(Game.EXIT, game.screen);
        assertFalse(game.exiting);
        // Any key quits, and the emulator no longer holds this MIDlet.
        press(Canvas.KEY_NUM1);
        assertTrue(game.exiting);
        assertNotSame(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void newGameEditsOnlyTheFreeFields() {
        choose(1);
        assertEquals(Game.PLAY, game.screen);
        // The new grid holds exactly as many givens as the settings ask for.
        assertEquals(midlet.options.getGivens(), count(game.grid, 2));
        assertEquals("00:00", game.timer.toString());
        int free = 0, given = 0;
        while (game.grid[0][free].state == 2) free++;
        while (game.grid[0][given].state != 2) given++;
        // Row 0 supplies one free and one given column so that both can be tried.
        int givenDigit = game.grid[0][given].digit;

        while (game.fieldCol != free) press(RIGHT);
        // Outside edit mode a digit key is ignored.
        press(Canvas.KEY_NUM7); //not in edit mode: no digit
        assertEquals(0, game.grid[0][free].digit);
        press(Canvas.KEY_POUND, Canvas.KEY_NUM7);
        assertEquals(7, game.grid[0][free].digit);
        assertFalse(game.editMode);
        press(Canvas.KEY_STAR);
        assertEquals(0, game.grid[0][free].digit);

        while (game.fieldCol != given) press(LEFT);
        // givenDigit % 9 + 1 is always a different digit (4 becomes 5, 9 becomes 1); neither it
        // nor * changes the given.
        press(Canvas.KEY_POUND, Canvas.KEY_NUM0 + givenDigit % 9 + 1, Canvas.KEY_STAR);
        assertEquals(givenDigit, game.grid[0][given].digit);
    }

    @Test
    public void continueGoesBackToTheGameAndItsTime() throws Exception {
        choose(0);
        assertEquals(Game.MENU, game.screen); //no game yet
        choose(1);
        DigitSet[][] board = game.board;
        // 42 seconds set by hand so that a pause and a resume can be told apart.
        game.timer.setElapsed(42);
        press(FIRE);
        assertEquals(Game.MENU, game.screen);
        // 1.3 seconds is more than one second, long enough for a running timer to move on.
        Thread.sleep(1300);
        assertEquals(42, game.timer.getElapsed()); //paused in the menu
        choose(0);
        assertEquals(Game.PLAY, game.screen);
        assertSame(board, game.grid);
        Thread.sleep(1300);
        assertTrue(game.timer.getElapsed() > 42);
    }

    @Test
    public void filledValidBoardEndsTheGame() throws Exception {
        choose(1);
        // The solution is computed on a copy, so game.grid stays as dealt.
        DigitSet[][] solution = solve(game.grid);
        for (int r = 0; r < 9; r++) for (int c = 0; c < 9; c++) {
            if (game.grid[r][c].state != 2) write(r, c, solution[r][c].digit);
        }
        assertNotNull(game.message);
        assertNull(game.board);
        long time = game.timer.getElapsed();
        Thread.sleep(1300);
        // The timer stopped at the finish.
        assertEquals(time, game.timer.getElapsed());
        press(Canvas.KEY_NUM1);
        assertEquals(Game.MENU, game.screen);
    }

    @Test
    public void solverFillsTheEnteredGridAndLeavesTheGameAlone() {
        choose(1);
        DigitSet[][] board = game.board;
        // FIRE pauses the game first so its board can be compared after the solver.
        press(FIRE);
        choose(2);
        assertEquals(Game.SOLVER, game.screen);
        write(0, 0, 5);
        write(4, 7, 3);
        press(FIRE);
        assertEquals(5, game.grid[0][0].digit);
        assertEquals(3, game.grid[4][7].digit);
        // Every field counts in state 1 or 2, so the solver left none empty.
        assertEquals(81, count(game.grid, 1) + count(game.grid, 2));
        assertTrue(SudokuGenerator.isValid(game.grid));
        assertEquals("Solved!", game.message);
        press(Canvas.KEY_NUM1);
        assertEquals(Game.MENU, game.screen);
        choose(0);
        // Continue returns to the same board object, untouched by the solver.
        assertSame(board, game.grid);
    }

    @Test
    public void solverSaysWhenThereIsNoSolution() {
        choose(2);
        write(0, 0, 5);
        // 5 twice in row 0 is a repeat, so the solver is not run.
        write(0, 8, 5); //twice in a row
        press(FIRE);
        assertEquals("No solution", game.message);
        // The key dismisses the message before the solver is chosen again with an empty grid.
        press(Canvas.KEY_NUM1);
        choose(2);
        for (int c = 0; c < 8; c++) write(0, c, c + 1);
        // Row 0 holds 1 to 8 and column 8 already has 9, so field 0, 8 has no candidate although
        // no unit repeats a digit; the solver runs and leaves it empty.
        write(5, 8, 9); //nothing fits field 0, 8
        press(FIRE);
        assertEquals(0, game.grid[0][8].digit);
        assertEquals("No solution", game.message);
    }

    @Test
    public void settingsAreSavedAndUsedByTheNextGame() throws Exception {
        choose(3);
        assertEquals(Game.SETTINGS, game.screen);
        press(RIGHT);
        assertEquals(31, midlet.options.getGivens());
        // Fifteen LEFTs would go below 20, but the settings stop there.
        for (int i = 0; i < 15; i++) press(LEFT);
        assertEquals(20, midlet.options.getGivens()); //not below 20
        // DOWN moves to the sound row, where the four RIGHTs end at level 3.
        press(DOWN, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(3, midlet.options.getSelected());
        // LEFT sets level 2, DOWN reaches the save row, and FIRE stores both values and returns to
        // the menu.
        press(LEFT, DOWN, FIRE);
        assertEquals(Game.MENU, game.screen);
        // A new OptionsStore loaded from the record store reads what FIRE saved.
        OptionsStore saved = new OptionsStore();
        saved.load();
        assertEquals(20, saved.getGivens());
        assertEquals(2, saved.getSelected());
        RecordStore store = RecordStore.openRecordStore("Options", false);
        store.setRecord(1, new byte[4], 0, 4); //a record too short to read
        store.closeRecordStore();
        saved.load();
        RecordStore.deleteRecordStore("Options"); //refused while the store is still open
        // The next game uses the 20 givens still held by the MIDlet's options.
        choose(1);
        assertEquals(20, count(game.grid, 2));
        write(0, 0, 1); //a digit written with sound on
    }

    @Test
    public void helpAndAboutScrollWithinTheirLinesAndReturn() {
        choose(4);
        assertEquals(Game.HELP, game.screen);
        // UP at the top leaves scroll at 0.
        press(UP);
        press(DOWN);
        assertTrue(game.scroll > 0);
        // Thirty DOWNs run into the limit; the assertions check that the remaining lines overflow
        // the 220-pixel screen by less than one line.
        for (int i = 0; i < 30; i++) press(DOWN);
        int lines = GameResources.rulesLines.length - game.scroll;
        assertTrue(lines * (12 + GameResources.lineGap) > 220 - 12 - GameResources.lineGap);
        assertTrue(lines * (12 + GameResources.lineGap) <= 220);
        press(FIRE);
        assertEquals(Game.MENU, game.screen);
        choose(5);
        assertEquals(Game.ABOUT, game.screen);
        // choose resets scroll, so About opens at the top.
        assertEquals(0, game.scroll);
        press(FIRE);
        assertEquals(Game.MENU, game.screen);
    }

    @Test
    public void trialEndsAnUnregisteredGameOnTheExitScreen() throws Exception {
        choose(1);
        // With five minutes elapsed, within 1.5 seconds the unregistered game is ended on the exit
        // screen and board is dropped.
        game.timer.setElapsed(5 * 60);
        Thread.sleep(1500);
        assertEquals(Game.EXIT, game.screen);
        assertNull(game.board);
        press(Canvas.KEY_NUM1);
        assertTrue(game.exiting);

        // A second emulator starts for the registered case, where the same five minutes leave the
        // game running.
        start();
        midlet.saveRegistration();
        choose(1);
        game.timer.setElapsed(5 * 60);
        Thread.sleep(1500);
        assertEquals(Game.PLAY, game.screen);
    }

    @Test
    public void registerSendsTheCodeAndStaysUnregisteredWhenRefused() throws Exception {
        // Starts the local licence server, which prints every code it gets and answers 403.
        LicenceServer.main(new String[0]);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured so that the code printed by the server can be checked; the
        // finally restores it even when a wait fails.
        System.setOut(new PrintStream(printed, true));
        try {
            choose(6);
            waitUntilShown(TextBox.class);
            TextBox box = (TextBox) Display.getDisplay(midlet).getCurrent();
            box.setString("1234-5678");
            // The OK command is passed straight to commandAction, as if chosen on the text box.
            game.commandAction(new Command("OK", Command.OK, 1), box);
            waitUntilShown(Alert.class);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Registration code: 1234-5678"));
        Alert alert = (Alert) Display.getDisplay(midlet).getCurrent();
        // A refusal shows the failure alert and saves nothing, so Register stays in the menu and
        // UP from 0 wraps to index 7.
        assertEquals("Registration failed.", alert.getString());
        assertFalse(midlet.registered);
        assertFalse(midlet.loadRegistration());
        game.menuIndex = 0;
        press(UP);
        assertEquals(7, game.menuIndex); //Register still there

        choose(6);
        waitUntilShown(TextBox.class);
        // Back returns to the game without sending anything.
        game.commandAction(new Command("Back", Command.BACK, 2), Display.getDisplay(midlet).getCurrent());
        waitUntilShown(Game.class);
        assertSame(game, Display.getDisplay(midlet).getCurrent());
    }
}
