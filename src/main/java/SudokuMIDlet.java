/*
 * Serves as the application's MIDlet. The constructor reads the registration flag and loads the
 * options. startApp creates the Game once, runs it on its own thread and makes it the current
 * screen. quit sets game.exiting and then notifies the platform of destruction. Registration is a
 * single boolean in record 1 of the "registered" store, and the timer's trial check reads it
 * through game.midlet.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SudokuMIDlet extends MIDlet {
    public Game game = null;
    protected OptionsStore options = null;

    private boolean started = false;

    protected boolean registered = false;

    public SudokuMIDlet() {
      // loadRegistration also assigns registered itself; this assignment stores the same value it
      // returns.
      registered = loadRegistration();
      //Construct options
      options = new OptionsStore();
      options.load();
    }

    public final boolean loadRegistration() {
      try {
        // Opening with createIfNecessary false throws RecordStoreNotFoundException when the store
        // does not exist yet, which the catch below treats as unregistered.
        RecordStore rms = RecordStore.openRecordStore("registered", false);
        if (rms.getNumRecords() > 0) {
          byte[] b = rms.getRecord(1);
          DataInputStream istrm = new DataInputStream(new ByteArrayInputStream(b, 0, b.length));
          registered = istrm.readBoolean();
          istrm.close();
          rms.closeRecordStore();
          return registered;
        } else {
          if (rms != null) {
            rms.closeRecordStore();
          }
        }
        return false;
      } catch (RecordStoreNotFoundException notfound) {
        return false;
      } catch (Exception ex) {
        System.out.println("Error while checking if game is registered." + ex);
        return false;
      }
    }

    public final boolean saveRegistration() {
      try {
        ByteArrayOutputStream bstrm = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(bstrm);
        // The flag in memory becomes true before writing, so it stays true even when the store
        // write fails and the method returns false.
        registered = true;
        ds.writeBoolean(registered);
        ds.flush();
        ds.close();

        byte [] b = bstrm.toByteArray();
        RecordStore rmsHigh = RecordStore.openRecordStore("registered", true);
        if (rmsHigh != null) {
          if (rmsHigh.getNumRecords() > 0) {
            rmsHigh.setRecord(1, b, 0, b.length);
          } else {
            rmsHigh.addRecord(b, 0, b.length);
          }
          rmsHigh.closeRecordStore();
        }
        return true;
      } catch (Exception e) {
        System.out.println("Error while trying to save register information! " + e);
        return false;
      }
    }

    public final void pauseApp() {}

    public final void showScreen(Displayable nextDisplayable) {
        Display.getDisplay(this).setCurrent(nextDisplayable);
    }

    /**
     * The alert is shown over the current displayable, which becomes current again once the alert
     * is dismissed.
     */
    public final void showAlert(Alert newAlert) {
      Displayable nextDisplayable = Display.getDisplay(this).getCurrent();
      Display.getDisplay(this).setCurrent(newAlert, nextDisplayable);
    }

    public final void startApp() {
        //Prepare the display...
        Display.getDisplay(this);

        //Construct the main game object
        if (!started) {
            started = true;
            game = new Game(this);
            // Game is used both as a Runnable on its own thread and as the Displayable shown just
            // below.
            new Thread(game).start();
        }
        showScreen(game);
    }

    /**
     * Ignores the unconditional argument and saves nothing; it only signals the platform that the
     * MIDlet has ended.
     */
    public final void destroyApp(boolean unconditional) {
      notifyDestroyed();
    }

    public final void quit() {
        if (game != null) {
          // The exiting flag is set before destruction so the game object can see that the
          // application is closing.
          game.exiting = true;
        }
        destroyApp(false);
    }
}
