import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The player's progress, kept in the record store "7s_Progress": language (1 to 5), unlocked
 * cars and tracks, and the cup won on each of the twelve tracks (0 none, 1 silver, 2 bronze,
 * 3 gold). Before anything is saved: language 1, one car and one track.
 */
public final class Progress {

    public static int language = 1;
    public static int unlockedCars = 1;
    public static int unlockedTracks = 1;
    public static int[] trophies = new int[12];
    /** Whether the progress came from the record store, i.e. this is not the first start. */
    public static boolean stored;

    /**
     * Record 1 holds 15 bytes: language, cars, tracks, then the twelve trophies. Without a store
     * the defaults stand and stored stays false.
     */
    public Progress() {
        try {
            RecordStore rs = RecordStore.openRecordStore("7s_Progress", false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            // Closed before parsing, since the record's bytes are already in memory.
            rs.closeRecordStore();
            language = in.readByte();
            unlockedCars = in.readByte();
            unlockedTracks = in.readByte();
            for (int i = 0; i < trophies.length; i++) {
                trophies[i] = in.readByte();
            }
            stored = true;
        } catch (Exception e) {
            // Nothing saved yet: the defaults stand.
        }
    }

    public void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(language);
            out.writeByte(unlockedCars);
            out.writeByte(unlockedTracks);
            for (int i = 0; i < trophies.length; i++) {
                out.writeByte(trophies[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("7s_Progress", true);
            // The first save adds the record, which gets ID 1 in a new store; later saves
            // overwrite record 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
            stored = true;
        } catch (Exception e) {
            System.out.println("progress " + e);
        }
    }
}
