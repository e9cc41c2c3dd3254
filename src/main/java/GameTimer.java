/*
 * Counts game time in whole seconds on a java.util.Timer thread and formats it as MM:SS for the
 * status area. startTimer cancels any running timer, then schedules a task that adds one second
 * per period, starting one period after the call. The task reads game.midlet on every tick, so
 * game has to be non-null while the timer runs. elapsedSeconds is volatile because the timer
 * thread writes it while other threads read it through getElapsed and toString.
 */
import java.util.Timer;
import java.util.TimerTask;

public final class GameTimer {
    private int intervalSeconds = 1; //one second
    private Timer timer = null;
    private volatile long elapsedSeconds = 0;
    /**
     * The buffer is static, so every GameTimer shares it, and each constructor call replaces it
     * with a new one.
     */
    private static StringBuffer textBuffer;

    public Game game = null;

    public GameTimer() {
        textBuffer = new StringBuffer(8);
    }

    public GameTimer(Game game, long elapsed) {
        this();
        this.game = game;
        this.elapsedSeconds = elapsed;
    }

    public static int getStatusWidth() {
        return 40;
    }

    public static int getStatusHeight() {
        return 12;
    }

    public final void startTimer() {
        if (timer != null) {
          timer.cancel();
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            private GameTimer timer = GameTimer.this;
            public final void run() {
              timer.elapsedSeconds++;
              // When the game is not registered and lineGap is 4, the condition first holds at 300
              // seconds, since 300 / 60 = 5 > 4, and endGame(5) is then called.
              if (!timer.game.midlet.registered && elapsedSeconds / 60 > GameResources.lineGap) {
                    //trial period is over
                    timer.game.endGame(5);
              }
            }
          },  //tick
              intervalSeconds * 1000, intervalSeconds * 1000); //start after and period
    }

    public final long getElapsed() { return elapsedSeconds; }
    public final void setElapsed(long s) { elapsedSeconds = s; }

    /**
     * The timer reference is kept after cancel; a later startTimer makes a new Timer, and counting
     * resumes from the stored elapsedSeconds.
     */
    public final void stopTimer() {
        if (timer != null) {
          timer.cancel();
        }
    }

    /**
     * With 754 seconds this gives 12 minutes and 34 seconds, so "12:34"; 65 seconds gives "01:05";
     * 100 minutes or more prints three or more digits.
     */
    public final String toString() {
        //MM:SS
        long elapsedMinutes = elapsedSeconds / 60;
        long seconds = elapsedSeconds % 60;
        textBuffer.setLength(0); //set back to zero
        if (elapsedMinutes < 10) textBuffer.append('0'); //single digit
        textBuffer.append(elapsedMinutes);
        textBuffer.append(':');
        if (seconds < 10) textBuffer.append('0');
        textBuffer.append(seconds);
        return textBuffer.toString();
    }
}
