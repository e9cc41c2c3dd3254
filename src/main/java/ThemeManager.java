/**
 * Maps a theme id from 0 to 2 to a row of eleven RGB colours, and getColor(i) returns entry i of
 * the selected row, so theme 1 with getColor(3) yields 0xE805BB. The id constructor throws
 * IllegalArgumentException for any other id. getColor logs an error and returns 0 (black) for an
 * index outside 0..10.
 */
final class ThemeManager {
    private int theme = 0;
    //one row of colours per theme: Classic, Techno, Disco
    private int[][] colors =
    {
    {0xFFFFFF, 0x000000, 0xFFFFFF, 0xFF0000, 0x0000FF, 0xCCCCCC, 0xFFFFFF,
        0x999999, 0x000000, 0x1C570A, 0xE0C898},

    {0xFFD5D5, 0x000000, 0xC3F3FF, 0xE805BB, 0x3FAE7B, 0x8CF9CC, 0xC3F3FF, 0xF8CCDF, 0x98174E, 0x1C570A, 0xFFFFCC},
    
    {0xFFACDF, 0x00DE80, 0xF1535F, 0x46312D, 0x2A3D2C, 0xACDF25, 0xF1535F, 0x123456, 0x000000, 0x1C570A, 0xFFFFCC}
    };
    
    public ThemeManager() {
        theme = 0;
    }
    
    public ThemeManager(int id) throws IllegalArgumentException {
        if (id<0 | id > 2) throw new IllegalArgumentException
                ("ThemeManager got invalid theme ID in constructor");
        theme = id;
    }
    
    public final int getColor(int color) {
        if (color<0 | color>= colors[0].length) {
            System.out.println("ERROR! ThemeManager.getColor");
            return 0;
        }
        return colors[theme][color];
    }

}
