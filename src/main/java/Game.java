/*
 * Runs a Sudoku game on a full-screen MIDP canvas: a menu, play and solver screens that share one
 * grid view, a settings page and scrolling text pages. keyPressed dispatches on the current
 * screen, changes the shared state (screen, cursor, grid, board, message) and repaints. paint
 * draws whatever that state holds, and run repaints ten times a second until exiting is set. board
 * holds the game in progress while grid points at what is shown, either board or a fresh solver
 * grid, so the solver never touches the game. Registration codes are posted over HTTP on a worker
 * thread, and the result appears as an alert.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;

/**
 * The screen constants are the values of screen; keyPressed and paint both switch on it, so a new
 * screen needs a case in each.
 */
public final class Game extends Canvas implements Runnable, CommandListener {
    //screens
    public static final int MENU = 0;
    public static final int PLAY = 1;
    public static final int SOLVER = 2;
    public static final int SETTINGS = 3;
    public static final int HELP = 4;
    public static final int EXIT = 5;
    public static final int ABOUT = 6;

    /**
     * Side of one field in pixels; the whole grid spans 9 * 19 = 171 pixels.
     */
    private static final int fieldSize = 19;

    public SudokuMIDlet midlet = null;
    /**
     * Polled by the repaint loop in run on its own thread; volatile so that the loop sees a write
     * made on another thread.
     */
    public volatile boolean exiting = false;

    int screen = MENU;
    int menuIndex = 0;
    int optionIndex = 0;
    int scroll = 0; //first line shown of help, about and exit

    private SudokuGenerator generator;
    DigitSet[][] board = null; //the game in progress
    /**
     * Continue points it back at board, and the solver points it at a new empty grid.
     */
    DigitSet[][] grid = null; //the grid shown: the board or the solver's
    GameTimer timer = null;
    int fieldRow = 0;
    int fieldCol = 0;
    /**
     * Cursor of the game, saved while the solver moves fieldRow and fieldCol and restored when the
     * solver's message is dismissed.
     */
    private int gameRow = 0;
    private int gameCol = 0;
    /**
     * While true, the next digit key 1 to 9 is written into the current field and ends edit mode;
     * # toggles it.
     */
    boolean editMode = false;
    String message = null; //end of a game or of the solver, the next key goes to the menu
    private BlinkingCursor cursor = new BlinkingCursor(5, fieldSize - 5);

    /**
     * Loads the bitmap font used by GameResources.drawString; a failed load is only printed, so
     * construction still completes.
     */
    public Game(SudokuMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        generator = new SudokuGenerator(midlet);
        try {
          GameResources.charImage = Image.createImage("/chars.png");
        } catch (IOException e) {
          System.out.println("Error loading font image: " + e);
        }
    }

    /**
     * Repaints every 100 ms so that the running timer and the cursor drawn by paint stay current,
     * and ends once exiting is true.
     */
    public final void run() {
        while (!exiting) {
            repaint();
            try {
              Thread.sleep(100);
            } catch (InterruptedException e) {}
        }
    }

    /**
     * Ends the game in progress and shows the given screen
     */
    public final void endGame(int nextScreen) {
        // The timer is stopped and board dropped, so Continue in the menu no longer resumes this
        // game; scroll goes back to 0 so that the next text screen opens at its first line.
        if (timer != null) {
          timer.stopTimer();
        }
        board = null;
        scroll = 0;
        screen = nextScreen;
        repaint();
    }

    //index in GameResources.menuItems of the shown item i (Register is left out while registered)
    private int menuItem(int i) {
        // With registration, shown index 6 and above move up one item to skip Register, so shown 6
        // gives item 7, Exit; unregistered, indexes map one to one.
        return (midlet.registered && i >= 6) ? i + 1 : i;
    }

    private int lastMenuIndex() {
        // Highest shown index: GameResources.maxMenuIndex when registered, otherwise the last of
        // all menuItems.
        return midlet.registered ? GameResources.maxMenuIndex : GameResources.menuItems.length - 1;
    }

    private static int step(int index, int count, int delta) {
        // Moves index by delta and wraps within 0..count-1; adding count keeps the sum
        // non-negative for delta -1, so step(0, 8, -1) is (0 + 8 - 1) % 8 = 7 and step(7, 8, 1) is
        // 0.
        return (index + count + delta) % count;
    }

    //the text lines of the help, about and exit screens
    private String[] lines() {
        // Screens other than HELP and ABOUT get the exit lines; it is called only on the three
        // text screens.
        return screen == HELP ? GameResources.rulesLines
            : screen == ABOUT ? GameResources.creditsLines : GameResources.exitLines;
    }

    private int lineHeight() {
        // Pixel step between text lines, 12 plus the gap of the screen shown; the scroll limit in
        // keyPressed and the layout in paint both use it, so they agree.
        return 12 + (screen == HELP ? GameResources.lineGap
            : screen == ABOUT ? GameResources.creditsSpacing : GameResources.exitSpacing);
    }

    protected final void keyPressed(int keyCode) {
        // Game actions make the arrow and fire keys work whatever the device's key codes are; the
        // grid screens also read the raw keyCode for digits, # and *.
        int action = getGameAction(keyCode);
        switch (screen) {
            case MENU:
                // Menu moves wrap over the shown items only, and FIRE maps the shown index to its
                // item before choosing.
                if (action == UP) { menuIndex = step(menuIndex, lastMenuIndex() + 1, -1); }
                else if (action == DOWN) { menuIndex = step(menuIndex, lastMenuIndex() + 1, 1); }
                else if (action == FIRE) { choose(menuItem(menuIndex)); }
                break;
            case PLAY:
            case SOLVER:
                gridKey(keyCode, action);
                break;
            case SETTINGS:
                OptionsStore options = midlet.options;
                // LEFT gives -1, RIGHT +1 and any other key 0, which leaves the current option's
                // value as it is.
                int delta = (action == LEFT) ? -1 : (action == RIGHT) ? 1 : 0;
                if (action == UP) { optionIndex = step(optionIndex, GameResources.optionNames.length, -1); }
                else if (action == DOWN) { optionIndex = step(optionIndex, GameResources.optionNames.length, 1); }
                else if (optionIndex == 0) {
                  // Givens change only within 20 to 40: at 20, LEFT would give 19 and is ignored.
                  int givens = options.getGivens() + delta;
                  if (givens >= 20 && givens <= 40) { options.setGivens(givens); }
                } else if (optionIndex == 1) {
                  // The sound level changes by delta, with no bounds check in this method.
                  options.setSelected(options.getSelected() + delta);
                } else if (action == FIRE) {
                  // Options change live as keys are pressed but are stored only by FIRE on the
                  // last row, which also leaves the settings.
                  options.save();
                  screen = MENU;
                }
                break;
            case HELP:
            case ABOUT:
                // Scrolling down is allowed while the lines from scroll on are taller than the
                // screen: with 20 lines of 15 pixels on a 220-pixel screen, scroll 5 gives 225 >
                // 220 and moves on, while scroll 6 gives 210 and stops.
                if (action == UP && scroll > 0) { scroll--; }
                else if (action == DOWN && (lines().length - scroll) * lineHeight() > getHeight()) { scroll++; }
                else if (action == FIRE) { screen = MENU; }
                break;
            case EXIT:
                // On the exit screen any key quits.
                midlet.quit();
                break;
        }
        repaint();
    }

    private void choose(int item) {
        // Each choice starts the text screens at the top.
        scroll = 0;
        switch (item) {
            case 0: //Continue
                // Without a game in progress Continue does nothing and the menu stays.
                if (board != null) {
                  grid = board;
                  screen = PLAY;
                  timer.startTimer();
                }
                break;
            case 1: //New Game
                generator.generate();
                board = generator.getGrid();
                grid = board;
                fieldRow = fieldCol = 0;
                editMode = false;
                // A new timer from 0 replaces the old one, so elapsed time never carries over from
                // an earlier game.
                timer = new GameTimer(this, 0);
                screen = PLAY;
                timer.startTimer();
                break;
            case 2: //Solver
                // board and timer are left as they are, so Continue can resume the game after the
                // solver.
                gameRow = fieldRow;
                gameCol = fieldCol;
                grid = SudokuGenerator.createEmptyGrid();
                fieldRow = fieldCol = 0;
                editMode = false;
                screen = SOLVER;
                break;
            case 6: //Register
                // Takes a code of up to 32 characters; its OK and Back commands come back to
                // commandAction.
                TextBox codeBox = new TextBox("Registration code", "", 32, TextField.ANY);
                codeBox.addCommand(new Command("OK", Command.OK, 1));
                codeBox.addCommand(new Command("Back", Command.BACK, 2));
                codeBox.setCommandListener(this);
                midlet.showScreen(codeBox);
                break;
            case 7: //Exit
                // Unregistered, Exit first shows the exit screen, where the next key quits.
                if (midlet.registered) {
                  midlet.quit();
                } else {
                  screen = EXIT;
                }
                break;
            default: //Settings, Help, About
                // Items 3, 4 and 5 open Settings, Help and About; the settings cursor starts on
                // its first row.
                optionIndex = 0;
                screen = item == 3 ? SETTINGS : item == 4 ? HELP : ABOUT;
        }
    }

    private void gridKey(int keyCode, int action) {
        // Checked first: while a message is shown, any key only dismisses it and returns to the
        // menu, restoring the game's cursor after the solver.
        if (message != null) {
          message = null;
          if (screen == SOLVER) {
            fieldRow = gameRow;
            fieldCol = gameCol;
          }
          screen = MENU;
        } else if (keyCode == KEY_POUND) {
          editMode = !editMode;
        } else if (editMode && keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
          setField((byte) (keyCode - KEY_NUM0));
          editMode = false;
        } else if (keyCode == KEY_STAR) {
          // * clears the field whether or not edit mode is on.
          setField((byte) 0);
        } else if (action == UP || action == DOWN) {
          // Cursor moves wrap at the edges: UP from row 0 goes to row 8.
          fieldRow = step(fieldRow, 9, action == UP ? -1 : 1);
        } else if (action == LEFT || action == RIGHT) {
          fieldCol = step(fieldCol, 9, action == LEFT ? -1 : 1);
        } else if (action == FIRE && screen == SOLVER) {
          // The solver runs only on a grid without repeated digits, and isSolved decides the
          // message either way, so a grid with repeats, or one still holding empty fields, reports
          // No solution.
          if (!hasRepeats(grid)) {
            generator.updateRestrictions(grid);
            generator.solveFrom(grid, 0, 0);
          }
          message = isSolved(grid) ? "Solved!" : "No solution";
        } else if (action == FIRE) {
          // FIRE during play pauses the timer and returns to the menu; board is kept for Continue.
          timer.stopTimer();
          screen = MENU;
        }
    }

    private void setField(byte digit) {
        DigitSet field = grid[fieldRow][fieldCol];
        // Fields in state 2 are the givens; neither a digit nor * changes them.
        if (field.state == 2) return; //a given is never changed
        field.digit = digit;
        // Clearing plays no tone and cannot finish the game.
        if (digit == 0) return;
        int volume = midlet.options.getSelectedValue();
        if (volume > 0) {
          try {
            // Plays note 60 + digit, so digit 1 gives 61 and 9 gives 69, for 100 ms at the volume
            // from the options; a failure to play is printed and the digit stays written.
            Manager.playTone(60 + digit, 100, volume);
          } catch (Exception e) {
            System.out.println("Error playing tone: " + e);
          }
        }
        // Only play checks for a finish here, since the solver's grid is checked on FIRE; a
        // finished game stops the timer and drops board, so Continue can't resume it.
        if (screen == PLAY && isSolved(grid)) {
          timer.stopTimer();
          board = null;
          message = "Solved!";
        }
    }

    private static boolean isSolved(DigitSet[][] g) {
        // Empty fields are rejected first, so isValid is only asked about full grids.
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (g[r][c].digit == 0) return false;
            }
        }
        return SudokuGenerator.isValid(g);
    }

    //true when a digit stands twice in a row, column or 3x3 box: such a grid has no solution
    private static boolean hasRepeats(DigitSet[][] g) {
        // There are 27 units: 0 to 8 are rows, 9 to 17 columns and 18 to 26 boxes. For unit 22
        // with i = 5, r = (4 / 3) * 3 + 5 / 3 = 4 and c = (4 % 3) * 3 + 5 % 3 = 5.
        for (int unit = 0; unit < 27; unit++) {
            // A fresh set for each unit; empty fields are skipped, so only placed digits are
            // compared.
            DigitSet seen = new DigitSet((byte) 0, (byte) 0);
            for (int i = 0; i < 9; i++) {
                int r = unit < 9 ? unit : unit < 18 ? i : (unit - 18) / 3 * 3 + i / 3;
                int c = unit < 9 ? i : unit < 18 ? unit - 9 : (unit - 18) % 3 * 3 + i % 3;
                if (g[r][c].digit != 0 && !seen.tryAdd(g[r][c].digit)) return true;
            }
        }
        return false;
    }

    public final void commandAction(Command c, Displayable d) {
        // Only OK registers; any other command, here Back, just returns to the game.
        if (c.getCommandType() == Command.OK) {
          final String code = ((TextBox) d).getString();
          midlet.showScreen(this);
          // The HTTP request runs on a new thread, so the event thread that delivered the command
          // is not held while the server answers.
          new Thread(new Runnable() {
              public void run() {
                final boolean registered = sendCode(code);
                if (registered) {
                  // Registration is saved only on acceptance; a refusal or any error leaves the
                  // game unregistered.
                  midlet.saveRegistration();
                }
                //the alert goes over the game once the game is shown
                Display.getDisplay(midlet).callSerially(new Runnable() {
                    public void run() {
                      midlet.showAlert(new Alert("Register", registered ? "The game is registered."
                          : "Registration failed.", null, registered ? AlertType.INFO : AlertType.ERROR));
                    }
                  });
              }
            }).start();
        } else {
          midlet.showScreen(this);
        }
    }

    //sends the registration code to the licence server, true when it accepts it
    private boolean sendCode(String code) {
        HttpConnection connection = null;
        try {
          // The server address comes from the application property Register-URL.
          connection = (HttpConnection) Connector.open(midlet.getAppProperty("Register-URL"));
          connection.setRequestMethod(HttpConnection.POST);
          OutputStream os = connection.openOutputStream();
          // The code is sent as the request body in the platform's default encoding.
          os.write(code.getBytes());
          os.close();
          // Only HTTP 200 counts as accepted; any other status, such as 403, gives false, as does
          // any exception.
          return connection.getResponseCode() == HttpConnection.HTTP_OK;
        } catch (Exception e) {
          System.out.println("Error while registering: " + e);
          return false;
        } finally {
          try {
            // The connection is closed in every outcome.
            if (connection != null) connection.close();
          } catch (IOException e) {}
        }
    }

    protected final void paint(Graphics g) {
        ThemeManager theme = midlet.options.getTheme();
        // Theme colour 0 fills the whole canvas before each screen is drawn over it.
        g.setColor(theme.getColor(0));
        g.fillRect(0, 0, getWidth(), getHeight());
        switch (screen) {
            case MENU:
                for (int i = 0; i <= lastMenuIndex(); i++) {
                    drawItem(g, theme, GameResources.menuItems[menuItem(i)], i, i == menuIndex);
                }
                break;
            case PLAY:
            case SOLVER:
                drawGrid(g, theme);
                break;
            case SETTINGS:
                OptionsStore options = midlet.options;
                // One value per option row, indexed like optionNames; the last row, which saves,
                // shows no value.
                String[] values = {" " + options.getGivens(), " " + GameResources.soundLevels[options.getSelected()], ""};
                for (int i = 0; i < GameResources.optionNames.length; i++) {
                    drawItem(g, theme, GameResources.optionNames[i] + values[i], i, i == optionIndex);
                }
                break;
            default: //help, about, exit
                String[] lines = lines();
                // Lines start at scroll and are placed relative to it, so line scroll sits at the
                // top padding.
                for (int i = scroll; i < lines.length; i++) {
                    drawCentered(g, lines[i], GameResources.padding + (i - scroll) * lineHeight());
                }
        }
    }

    private void drawCentered(Graphics g, String text, int y) {
        // Takes 8 pixels per character: 10 characters on a 176-pixel screen start at (176 - 80) /
        // 2 = 48.
        GameResources.drawString(text, g, (getWidth() - text.length() * 8) / 2, y);
    }

    private void drawItem(Graphics g, ThemeManager theme, String text, int i, boolean selected) {
        // Row i sits 12 + menuSpacing pixels below row i - 1, starting at menuTop; the selection
        // band starts 2 pixels above the text and is 16 high.
        int y = GameResources.menuTop + i * (12 + GameResources.menuSpacing);
        if (selected) {
          g.setColor(theme.getColor(5));
          g.fillRect(0, y - 2, getWidth(), 16);
        }
        drawCentered(g, text, y);
    }

    private void drawGrid(Graphics g, ThemeManager theme) {
        // Centres the 171-pixel grid: on a 176-pixel screen left is (176 - 171) / 2 = 2.
        int left = (getWidth() - 9 * fieldSize) / 2;
        int top = GameResources.padding;
        g.setFont(GameResources.fontBold);
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                int x = left + c * fieldSize;
                int y = top + r * fieldSize;
                // In edit mode the current field is filled with colour 10, marking where the next
                // digit goes.
                if (editMode && r == fieldRow && c == fieldCol) {
                  g.setColor(theme.getColor(10));
                  g.fillRect(x, y, fieldSize, fieldSize);
                }
                DigitSet field = grid[r][c];
                if (field.digit != 0) {
                  //givens and the player's digits in different colours
                  g.setColor(theme.getColor(field.state == 2 ? 4 : 3));
                  g.drawString(String.valueOf(field.digit), x + fieldSize / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        for (int i = 0; i <= 9; i++) {
            int p = i * fieldSize;
            //3x3 boxes in a double line of their own colour
            g.setColor(theme.getColor(i % 3 == 0 ? 1 : 7));
            for (int w = 0; w < (i % 3 == 0 ? 2 : 1); w++) {
                g.drawLine(left + p + w, top, left + p + w, top + 9 * fieldSize);
                g.drawLine(left, top + p + w, left + 9 * fieldSize, top + p + w);
            }
        }
        cursor.draw(g, left + fieldCol * fieldSize + 3, top + fieldRow * fieldSize + fieldSize - 4);
        // The status line starts 4 pixels below the grid, with the message on the left and, in
        // play, the timer right-aligned to the grid's right edge.
        int statusTop = top + 9 * fieldSize + 4;
        if (message != null) {
          GameResources.drawString(message, g, left, statusTop);
        }
        if (screen == PLAY) {
          GameResources.drawString(timer.toString(), g, getWidth() - left - GameTimer.getStatusWidth(), statusTop);
        }
    }
}
