/*
 * Saves and loads three ints (the selected difficulty step, the number of givens and a theme id)
 * in record 1 of the "Options" record store, always in that order. Each load or save opens the
 * store and closes it again through closeStore in a finally block. Four difficulty steps map to
 * the values 0, 34, 68 and 102 through getSelectedValue. getTheme builds a ThemeManager from
 * themeId on first use.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class OptionsStore {
    private String recordName = "Options";
    private RecordStore store;
    private int[] stepValues = null;
    private int selected;
    private int stepCount = 4;
    private int givens = 30;

    private int themeId = 0;
    private ThemeManager theme;

    //Default constructor
    public OptionsStore() {
       stepValues = new int[stepCount];
       for (int i = 0; i < stepCount; i++) 
       {
         // Step i maps to i * 34, so step 2 yields 68.
         stepValues[i] = i * 34;
       }
       selected = 0;
    }

    public final void load() {
      try {
        store = RecordStore.openRecordStore(recordName, true);
        // An empty store leaves the defaults in place: selected 0, givens 30, themeId 0, and theme
        // left null until getTheme creates it.
        if (store.getNumRecords() > 0) {
          byte record []=store.getRecord(1);
          DataInputStream dstrm = new DataInputStream(new ByteArrayInputStream( record, 0, record.length));
          selected = dstrm.readInt();
          givens = dstrm.readInt();
          themeId = dstrm.readInt();
          // ThemeManager rejects ids outside 0..2 with an IllegalArgumentException, which the
          // catch below logs; selected and givens already read keep their new values.
          theme = new ThemeManager(themeId);
          dstrm.close();
        }
      } catch (Exception e) {
         System.out.println("Error loading options: " + e);
      } finally {
        // Runs on both success and failure, so the store opened above is closed either way.
        closeStore("Error loading options: ");
      }
    }

    public final void save() {
      try {
        ByteArrayOutputStream bstrm = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(bstrm);
        ds.writeInt(selected);
        ds.writeInt(givens);
        ds.writeInt(themeId);
        ds.flush();
        ds.close();

        byte [] b = bstrm.toByteArray();
        store = RecordStore.openRecordStore(recordName, true);
        if (store != null) {
          // The first save adds the record, which becomes record 1 in a fresh store; later saves
          // overwrite record 1 in place.
          if (store.getNumRecords() > 0) {
            store.setRecord(1, b, 0, b.length);
          } else {
            store.addRecord(b, 0, b.length);
          }
        }
      } catch (Exception e) {
         System.out.println(recordName + "::saveOptions::" + e.toString());
      } finally {
        closeStore(recordName + "::saveOptions::");
      }
    }

    //closes the store and forgets it, so that a later open that fails leaves nothing to close
    private void closeStore(String error) {
      try {
        if (store != null){
          store.closeRecordStore();
        }
      } catch (Exception e) {
         System.out.println(error + e);
      }
      store = null;
    }

    public final int getStepCount() { return stepCount; }

    public final int getSelectedValue() {
      return stepValues[selected];
    }

    public final int getSelected() { return selected; }
    /**
     * Clamps into 0..stepCount-1, so setSelected(-3) stores 0 and setSelected(7) stores 3.
     */
    public final void setSelected(int i) {
        if (i<0) { i = 0; }
        else if (i > stepCount-1) { i = stepCount-1; }
        selected = i;
    }

    public final int getGivens() {return givens;}
    /**
     * Stored as given, with no range check.
     */
    public final void setGivens(int pGivens) { givens = pGivens; }

    public final ThemeManager getTheme() {
        if (theme == null) { theme = new ThemeManager(themeId); }
        return theme;
    }

}
