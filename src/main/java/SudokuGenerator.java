import java.util.Random;
import java.util.Vector;

/**
 * Sudoku generator: it fills a full 9x9 solution by backtracking, then keeps only some of its
 * digits as the puzzle. A field holds digit 0 when empty; state 1 marks an open field and state 2
 * a placed one.
 */
public final class SudokuGenerator {

    private SudokuMIDlet midlet;

    /**
     * Static, so this one switch controls debug output for every generator.
     */
    public static boolean debug = false; //enable/disable debug messages


    /**
     * keeps track of whether a solution is found yet
     */
    private boolean solved = false;

    /**
     * the grid being used
     */
    private DigitSet[][] grid = new DigitSet[9][9];

    /**
     * random number generator
     **/
    private Random r = new Random();

    /**
     * restrictions per row
     **/
    private DigitSet[] rows = new DigitSet[9];

    /**
     * restrictions per column
     **/
    private DigitSet[] columns = new DigitSet[9];

    /**
     * restrictions per submatrix (they are arranged in a 2-dimensional matrix themselves for convenience)
     **/
    private DigitSet[][] submatrices = new DigitSet[3][3];

    /**
     * Constructs a new Generator.
     */
    public SudokuGenerator(SudokuMIDlet midlet) {
        // The midlet is read only when a solution is found, to get the number of givens.
        this.midlet = midlet;
    }

    /**
     * generate a new sudoku puzzle
     */
    public final void generate() {
        // After each submatrix loop all nine digits have been removed again, so the vector starts
        // empty for the next submatrix.
        Vector rNumbers = new Vector(9);
        int count; //nr of digits left to place
        byte nr; //the digit to place
        int pos; //location to place it
        // Must run first: the diagonal fill writes only 27 fields and expects every other field to
        // be empty.
        fillEmpty(grid);
        //fill the three submatrices on the diagonal with a random mix of 1..9
        for (int n = 0; n < 3; n++) {
            //fill the vector with the digits 1..9
            for (byte m = 1; m <= 9; m++) {
                rNumbers.addElement(new Byte(m));
            }

            //take a random element and move it to the submatrix
            count = 9;
            // The three diagonal submatrices share no row or column, so each can take any order of
            // 1..9 without breaking a rule. For n = 1 the fields are rows and columns 3..5.
            for (int x = 0; x < 3; x++)
                for (int y = 0; y < 3; y++) {
                    // count is read before it is decreased, so pos lies in 0..count-1 and matches
                    // the vector's current size: 9 choices, then 8, down to 1.
                    pos = Math.abs(r.nextInt()) % count--;
                    nr = ((Byte) rNumbers.elementAt(pos)).byteValue();
                    rNumbers.removeElementAt(pos);
                    grid[n * 3 + x][n * 3 + y].digit = nr;
                }
        }
        // backtrack checks only the restriction sets and never scans the grid, so they must match
        // the diagonal digits before solving starts.
        updateRestrictions(grid);
        //solve this puzzle
        solveFrom(grid, 0, 0);
    }

    /**
     * Print the 9x9 grid row by row, with '-' for an empty field.
     */
    private static void printGrid(DigitSet[][] g) {
        try {
            String ret;
            for (int r = 0; r < 9; r++) {
                for (int c = 0; c < 9; c++) {
                    // Digit 0 is shown as '-'.
                    ret = (g[r][c].digit == 0) ? "-" : "" + g[r][c].digit;
                    System.out.print(ret + " ");
                }
                System.out.println();
            }
        } catch (Exception e) {
            System.out.println("print:" + e);
        }
    }

    /**
     * Fill the grid with empty fields (i.e. '-' from a visual perspective).
     */
    private static void fillEmpty(DigitSet[][] grid) {
        //fill the grid with zero (= no restriction)
        for (int l = 0; l < 9; l++) {
            for (int m = 0; m < 9; m++) {
                // Digit 0 with state 1 is an open field with no restriction; the same values are
                // used in createEmptyGrid.
                grid[l][m] = new DigitSet((byte) 0, (byte) 1);
            }
        }
    }

    /**
     * Update the rows, columns, submatrices restriction arrays from the grid given as argument.
     */
    public final void updateRestrictions(DigitSet[][] grid) {
        // The sets are rebuilt from scratch and replace the old ones. They must be refreshed
        // whenever the grid is replaced, for example after setGrid.
        byte m;
        for (int i = 0; i < 9; i++) {
            //rows
            boolean[] rowRestrictions = new boolean[9];
            //columns
            boolean[] columnRestrictions = new boolean[9];
            //initialize
            for (m = 0; m < rowRestrictions.length; m++) {
                rowRestrictions[m] = false;
                columnRestrictions[m] = false;
            } //for
            for (m = 0; m < 9; m++) {
                //restrictions per row and the grid
                if (debug) {
                    System.out.println("i: " + i + " m: " + m);
                }
                // Digit d is stored at index d - 1, so 1..9 map to 0..8. In the same pass, index i
                // is used as row i and as column i.
                if (grid[i][m].digit != 0)
                    rowRestrictions[grid[i][m].digit - 1] = true;
                //restrictions per column and the grid
                if (grid[m][i].digit != 0)
                    columnRestrictions[grid[m][i].digit - 1] = true;
            } //for
            rows[i] = new DigitSet(rowRestrictions);
            columns[i] = new DigitSet(columnRestrictions);
        }
        //restrictions per submatrix and the grid
        for (byte submatrixRow = 0; submatrixRow < 3; submatrixRow++) {
            // Submatrix [a][b] covers rows a*3..a*3+2 and columns b*3..b*3+2.
            for (byte submatrixCol = 0; submatrixCol < 3; submatrixCol++) {
                boolean[] submatrixRestrictions;
                submatrixRestrictions = new boolean[9];
                //initialize
                for (m = 0; m < submatrixRestrictions.length; m++) {
                    submatrixRestrictions[m] = false;
                } //for
                //create 2d submatrices[][] of 3x3 matrices of 'boolean arrays of length 9' ...
                submatrices[submatrixRow][submatrixCol] = new DigitSet(submatrixRestrictions);
                //fill it
                for (int s1 = 0; s1 < 3; s1++) {
                    for (int s2 = 0; s2 < 3; s2++) {
                        if (grid[submatrixRow * 3 + s1][submatrixCol * 3 + s2].digit != 0) {
                            submatrices[submatrixRow][submatrixCol].tryAdd(grid[submatrixRow * 3 + s1][submatrixCol * 3 + s2].digit);
                        }
                    }
                }
            } //for
        } //for

        if (debug) {
            System.out.println("Row restrictions:");
            for (int n = 0; n < 9; n++) {
                System.out.print("row " + n + ": ");
                rows[n].print();
            }
            System.out.println();
            System.out.println("Column restrictions:");
            for (int n = 0; n < 9; n++) {
                System.out.print("column " + n + ": ");
                columns[n].print();
            }
            System.out.println();
            System.out.println("Submatrix restrictions:");
            for (byte l = 0; l < 3; l++) {
                for (byte k = 0; k < 3; k++) {
                    System.out.print("submatrix[" + l + "," + k + "]: ");
                    if (submatrices[l][k] != null) {
                        submatrices[l][k].print();
                    } //if
                    else {
                        System.out.print("null");
                    }
                }

            }
            System.out.println();
        } // if debug ...
    } // updateRestrictions


    /**
     * Returns a copy of the internal grid.
     */
    public final DigitSet[][] getGrid() {
        // A copy, so callers cannot change the generator's grid through the returned array.
        return copyGrid(grid);
    }

    /**
     * Solve a sudoku puzzle starting at position i,j (USE 0,0 for normal use)
     */
    public final void solveFrom(DigitSet[][] g, int i, int j) {
        // Cleared before the search so that a solution from an earlier call does not stop it at
        // once. It is cleared again afterwards for the same reason.
        solved = false;
        backtrack(g, i, j);
        solved = false;
    }

    /**
     * Solve a sudoku puzzle starting at position i,j. (called only by solveFrom).
     */
    private void backtrack(DigitSet[][] g, int i, int j) {
        // Fields are visited row by row. i == 9 means every field has been filled.
        if ((i < 9) && (!solved)) {
            //add to square or skip it
            if (g[i][j].digit == 0) {
                //need to add a value
                byte d = 1;
                //if possible, add value such that restrictions aren't violated
                while (d <= 9) {
                    //try this digit
                    int submatrixRow = (i / 3);
                    // For example, field (4,7) belongs to submatrix [1][2].
                    int submatrixCol = (j / 3);
                    //check column
                    if (columns[j].isFree(d))
                        //check submatrix
                        if (submatrices[submatrixRow][submatrixCol].isFree(d))
                            //check row
                            if (rows[i].isFree(d)) {
                                //this position is allowed, place the digit (also keep track of the restriction)
                                columns[j].tryAdd(d);
                                submatrices[submatrixRow][submatrixCol].tryAdd(d);
                                rows[i].tryAdd(d);
                                // The three sets and the grid are changed together, so they stay
                                // in step for deeper calls.
                                g[i][j].digit = d;
                                g[i][j].state = 2;
                                //next square
                                if (j < 8) {
                                    //square on the right
                                    if (!solved) {
                                        backtrack(g, i, j + 1);
                                    } //if
                                } //if
                                else {
                                    //go down one row
                                    if (!solved) {
                                        backtrack(g, i + 1, 0);
                                    } //if
                                } //else
                                //if at this point we return and solved is not set (i.e. no solution has been found yet)
                                //we should remove this digit and try the next (i.e. unwind)
                                if (!solved) {
                                    // Undone only on failure. Once solved is set, the digits stay
                                    // in g and the recursion returns without trying other digits.
                                    g[i][j].digit = 0;
                                    g[i][j].state = 1;
                                    columns[j].remove(d);
                                    rows[i].remove(d);
                                    submatrices[submatrixRow][submatrixCol].remove(d);
                                } //if !solved
                            } //if is free
                    d++;
                } //while
            } //if == 0
            else {
                //field is not empty, go to the next one
                if (j < 8) {
                    if (!solved) {
                        backtrack(g, i, j + 1);
                    } //if
                } //if
                else {
                    if (!solved) {
                        backtrack(g, i + 1, 0);
                    } //if
                } //else
            } //else
        } //if
        else {
            //solved!
            solved = true;
            //print it
            if (debug) {
                printGrid(g);
            }
            // Without options, 27 givens are used. makePuzzle replaces the grid field, so the
            // solved g stays a separate grid.
            if (midlet.options != null)
                //hide all but (givens) elements
                makePuzzle(g, midlet.options.getGivens());
            else
                makePuzzle(g, 27);
        } //else
    } //backtrack


    /**
     * Returns a deep copy of g (e.g. no shared array references).
     */
    private static DigitSet[][] copyGrid(DigitSet[][] g) {
        DigitSet[][] h = new DigitSet[9][9];
        for (int l = 0; l < 9; l++) {
            for (int m = 0; m < 9; m++) {
                // Only digit and state are copied into new DigitSet objects.
                h[l][m] = new DigitSet(g[l][m].digit, g[l][m].state);
            }
        }
        return h;
    }


    /**
     * Checks if the given grid is a valid solved sudoku puzzle.
     */
    public static boolean isValid(DigitSet[][] g) {
        //row
        final int N = g.length; //the length is supposed to be 9;
        boolean[] a = new boolean[N];
        //column
        boolean[] b = new boolean[N];
        //submatrix
        boolean[] c = new boolean[N];
        for (int i = 0; i < N; i++) {
            //reset row and column
            for (int l = 0; l < N; l++) {
                a[l] = false;
                b[l] = false;
            }
            //check valid entries
            for (int j = 0; j < N; j++) {
                // Precondition: every field holds a digit from 1 to 9. An empty field (digit 0)
                // would index -1 and throw.
                if (a[g[i][j].digit - 1])
                    return false; //digit already found in row (1-9)
                else
                    a[g[i][j].digit - 1] = true;
                if (b[g[j][i].digit - 1])
                    return false; //digit already found in column
                else
                    b[g[j][i].digit - 1] = true;
            }
        }
        //check valid submatrix entries
        for (int xSubmatrix = 0; xSubmatrix < 3; xSubmatrix++) {
            int x = xSubmatrix * 3;
            for (int ySubmatrix = 0; ySubmatrix < 3; ySubmatrix++) {
                int y = ySubmatrix * 3;
                for (int l = 0; l < N; l++) {
                    c[l] = false;
                }
                //check submatrix x,y
                for (int l = 0; l < 3; l++) {
                    for (int m = 0; m < 3; m++) {
                        if (c[g[x + l][y + m].digit - 1])
                            return false; //digit already found in submatrix x,y
                        else
                            c[g[x + l][y + m].digit - 1] = true;

                    }
                }
            }
        }
        return true;
    }

    /**
     * Hides elements, using the solved puzzle as a master: only the given number of digits is copied into a new puzzle.
     */
    private void makePuzzle(DigitSet[][] g, int givens) {
        //idea:
        //1 place one digit in every submatrix, then one in every row, then one in every column
        //2 put the remaining digits in random places
        int l = 0, m = 0, x = 0, y = 0, sl, sm;
        // placed counts placements, not distinct fields. After 50 failed tries the last field
        // picked is written again, with the same digit, so fewer than givens fields can end up
        // shown.
        boolean searching;
        //init empty grid
        DigitSet[][] puzzle = new DigitSet[9][9];
        fillEmpty(puzzle);
        //givens is the number of digits to be placed in the puzzle
        for (int placed = 0; placed < givens; placed++) {
            searching = true;
            int j = 0; //prevent infinite loop
            // Placements 0..8 put one given in each submatrix; placed = 5 gives submatrix [1][2].
            if (placed < 9) {
                //add puzzle per 3x3 submatrix
                sl = placed / 3;
                sm = placed % 3;
                //grab a submatrixes random location
                x = Math.abs(r.nextInt()) % 3;
                y = Math.abs(r.nextInt()) % 3;
                //find a free place there
                while ((searching) && (j < 50)) {
                    if (puzzle[sl * 3 + x][sm * 3 + y].state == 1) {
                        //field is empty
                        searching = false;
                    } //if
                    else {
                        //pick other submatrix location
                        x = Math.abs(r.nextInt()) % 3;
                        y = Math.abs(r.nextInt()) % 3;
                    } //else
                    j++;
                } //while
                //place it
                l = sl * 3 + x;
                m = sm * 3 + y;
            } //if
            else if ((placed >= 9) && (placed < 18)) {
                //fill per row
                sl = placed % 9;
                //grab a random place in row sl
                m = Math.abs(r.nextInt()) % 9;
                // Placements 9..17 cover rows 0..8 through placed % 9; for example, placed = 12
                // gives row 3.
                l = sl;
                //find a free place there
                while ((searching) && (j < 50)) {
                    if (puzzle[l][m].state == 1) {
                        //field is empty
                        searching = false;
                    } //if
                    else {
                        //pick a random place
                        m = Math.abs(r.nextInt()) % 9;
                    } //else
                    j++;
                } //while
            } //else if
            else if ((placed >= 18) && (placed < 27)) {
                //fill per column
                sl = placed % 9;
                //grab a random place in column sl
                l = Math.abs(r.nextInt()) % 9;
                // Placements 18..26 cover columns 0..8 in the same way; for example, placed = 20
                // gives column 2.
                m = sl;
                //find a free place there
                while ((searching) && (j < 50)) {
                    if (puzzle[l][m].state == 1) {
                        //field is empty
                        searching = false;
                    } //if
                    else {
                        //pick a random place
                        l = Math.abs(r.nextInt()) % 9;
                    } //else
                    j++;
                } //while
            } //else if
            else {
                //find a random spot.  A random spot may not be available at all, so try at most 50 times
                m = Math.abs(r.nextInt()) % 9;
                l = Math.abs(r.nextInt()) % 9;
                while ((searching) && (j < 50)) {
                    if (puzzle[l][m].state == 1) {
                        //field is empty
                        searching = false;
                    } //if
                    else {
                        //pick a random place
                        l = Math.abs(r.nextInt()) % 9;
                        m = Math.abs(r.nextInt()) % 9;
                    } //else
                    j++;
                } //while
            } //else
            // Digits are copied from the solved master g, so every given agrees with a full
            // solution.
            puzzle[l][m].digit = g[l][m].digit;
            puzzle[l][m].state = 2;
        } //for placed ...
        // The new puzzle replaces the grid, but the restriction sets still describe the solved
        // grid until updateRestrictions is called.
        grid = puzzle;
    } //makePuzzle


    /**
     * set the current grid to g
     * */
    public final void setGrid(DigitSet[][] g) {
        // This is only a request to the VM to collect garbage. The restriction sets are left
        // unchanged here.
        System.gc();
        grid = g;
    } //setGrid


    /**
     * Creates a new empty grid.
     */
    public static DigitSet[][] createEmptyGrid() {
        DigitSet[][] g = new DigitSet[9][9];
        for (int l = 0; l < 9; l++) {
            for (int m = 0; m < 9; m++) {
                g[l][m] = new DigitSet((byte) 0, (byte) 1);
            }
        }
        return g;
    }

} //class SudokuGenerator
