/**
 * Tracks which of the digits 1 to 9 are marked, storing digit n at flags index n-1, next to a
 * public digit and state byte for one grid field. mark and isMarked quietly ignore numbers outside
 * 1..flags.length. tryAdd and remove return whether the flag actually changed, so a caller can
 * spot a duplicate.
 */
public final class DigitSet {
    private boolean[] flags;
    
    //a field of the grid: its digit (0 when empty) and its state (1 open, 2 given)
    public byte digit;
    public byte state;
    
    public DigitSet(byte digit, byte state) {
        this.digit = digit;
        this.state = state;
        flags = new boolean[9];
        for (int i = 0; i < 9; i++) flags[i] = false;
    }
    
    /**
     * Copies the given array, so later changes to otherFlags do not reach this set; digit and
     * state keep their default of 0.
     */
    public DigitSet(boolean []otherFlags) {
        this.flags = new boolean[otherFlags.length];
        System.arraycopy(otherFlags, 0, this.flags, 0, otherFlags.length);
    }
    
    public final void clear() {
        for (int i = 0; i < 9; i++) flags[i] = false;
    }
    
    public final void mark(int n) {
        // For example, on a nine-flag set, mark(0) and mark(10) do nothing.
        if ((n <= 0) | (n > flags.length)) return;
        flags[n - 1] = true;
    }
    
    public final boolean isMarked(int n) {
        if ((n <= 0) | (n > flags.length)) return false;
        return flags[n - 1];
    }
    
    /**
     * Calling tryAdd(5) twice returns true, then false, because the second call finds 5 already
     * marked.
     */
    public final boolean tryAdd(byte n) {
      if (flags[n - 1]){
        return false; //already there
      } else {
        flags[n - 1] = true;
        return true;
      }
    }

    public final boolean remove(byte n) {
        if (flags[n - 1]) {
          flags[n - 1] = false;
          return true;
        } else {
          return false;
        }
    }

    public final boolean isFree(byte n) {
      if (n <= flags.length) {
        return !flags[n - 1];
      } else {
        return false;
      }
    }
    
    /**
     * Writes the flags to standard output as 1 or 0 per digit, for example [0,1,0,...] when only 2
     * is marked.
     */
    public final void print(){
        System.out.print("\n[");
        for (int i = 0; i < flags.length; i++ ) {
            System.out.print( flags[i] ? "1," : "0,");
        }
        System.out.print("]\n");
    }


}
