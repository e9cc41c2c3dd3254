/*
 * Holds shared static layout values, the text of the menu, credits, exit and rules screens, and a
 * bitmap-font renderer. drawString walks a string and hands each character to drawChar. drawChar
 * clips an 8x12 window at the target position, then draws charImage shifted so that the wanted
 * glyph falls inside that window. charImage starts null, so it has to be assigned before any text
 * is drawn. The values 176 by 208 used for centring and for restoring the clip are the assumed
 * screen size.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameResources {
    public static int padding = 1;
    public static int lineGap = 4;
    public static Image charImage = null;
    public static final Font fontBold;
    static {
        fontBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }
    public static int charSpacing = 6;

    public static String [] menuItems = {"Continue", "New Game", "Solver", "Settings", "Help", "About", "Register", "Exit"};
    public static int menuSpacing = fontBold.getHeight() / 2;
    /**
     * Centres the menu vertically in 208 pixels, taking each item as 12 pixels high with
     * menuSpacing between items. For a font height of 16 the spacing is 8, and eight items give 96
     * + 56 = 152, so menuTop is (208 - 152) / 2 = 28.
     */
    public static int menuTop = (208 - (menuItems.length * 12 + (menuItems.length -1) * menuSpacing)) / 2;

    public static String[] creditsLines = { "Credits", "", "For more", "information",
    "about this and", "other games", "please visit", "", "www.game-studio.example", "", 
    "or write to", "", "office@game-studio.example" };

    public static int creditsSpacing = fontBold.getHeight() / 2;
    
    public static String [] exitLines = { "", "Thank you for", "playing Sudoku!", "", "This is a trial", "version and game", "will now exit.", "", "You can buy full",
    "version at", "www.game-studio.example", "", "", "Press any key to exit" };
    
    public static int exitSpacing = fontBold.getHeight() / 2;
    
    public static String[] rulesLines = 
        {"Rules of the game", "",
        "Place numbers", "from 1 to 9", "in empty fields",
    " by following rules:", "", "All numbers in", " a row/column", "as well as numbers in",
    "3x3 submatrices", "must be different.", "", "use cursor keys", "to select a field",
    "# key - edit mode", "* key - clear field", "", "Game ends when all", 
    "fields are populated", "by the rules."};
    
    public static String[] optionNames = {"Difficulty", "Sounds", "menu"};
    public static String[] soundLevels = {"Silent", "Low", "Normal", "High"};
    
    public static int maxMenuIndex = 6;

    //Private method that draws a single char
    private static void drawChar(char ch, Graphics g, int x, int y) {
        int xOffset = 0;
        int yOffset = 0;
        
        char lch = Character.toLowerCase( ch);

        // Digits sit in the top row of the glyph sheet at column digit; a negative xOffset slides
        // the sheet left, so '3' gives xOffset -24.
        if ((('0' <= lch) && (lch <= '9'))) {
          xOffset = 0 - 8 * ((ch - '0') % 10);
        } else if (('a' <= lch) && (lch < 'a' + 27)) {
          // Letters are case-folded and laid out ten per row starting at the second row, so 'm'
          // (index 12) gives xOffset -16 and yOffset -24.
          final int index = lch - 'a';
          xOffset = 0 - 8 * (index % 10);
          yOffset = 0 - 12 * (1 + index / 10);
        } else { //supported symbols, anything else uses the default glyph
          // Punctuation sits in the fourth and fifth sheet rows (yOffset -36 and -48) at fixed
          // columns; any other character, a space included, falls to the default cell at column 9
          // of the fifth row.
          switch (lch){
              case ',' : xOffset -= 56; yOffset -= 36; break;
              case '.' : xOffset -= 48; yOffset -= 36; break;
              case ':' : xOffset -= 64; yOffset -= 36; break;
              case ';' : xOffset -= 72; yOffset -= 36; break;
              case '=' : xOffset -= 64; yOffset -= 48; break;
              case '-' : xOffset += 0; yOffset -= 48; break;
              case '/' : xOffset -= 32; yOffset -= 48; break;
              case '+' : xOffset -= 8; yOffset -= 48; break;
              case '!' : xOffset -= 16; yOffset -= 48; break;
              case '?' : xOffset -= 24; yOffset -= 48; break;
              case '@' : xOffset -= 56; yOffset -= 48; break;
              case '#' : xOffset -= 48; yOffset -= 48; break;
              case '*' : xOffset -= 40; yOffset -= 48; break;
              default : xOffset -= 72; yOffset -= 48; break;
          }
        }
        // The clip limits drawing to one 8x12 cell, so the neighbouring glyphs on the sheet stay
        // hidden.
        g.setClip(x, y, 8, 12);
        g.drawImage(charImage, x + xOffset, y + yOffset, Graphics.LEFT  | Graphics.TOP);
        //restore clip
        g.setClip(0, 0, 176, 208);
    }

    /**
     * Advances x by a fixed 8 pixels, the width of one glyph cell, with no wrapping or clipping
     * against the screen edge.
     */
    public static void drawString(String str, Graphics g, int x, int y){
        for (int i = 0; i < str.length(); i++){
            drawChar(str.charAt(i), g, x, y);
            x += 8;
        }
    }
}
