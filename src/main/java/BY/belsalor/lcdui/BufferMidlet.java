/*
 * Keeps a list of text snippets in record 1 of the record store "Buf_rms", stored as back-to-back
 * strings written by DataOutputStream.writeUTF, and offers static load, prepend and
 * replace-or-remove operations on it. Each operation reads the record string by string until
 * readUTF throws at the end of the data. The constructor puts the MIDlet and its Display in static
 * fields, which the text box uses to switch screens, so a subclass must be built before those
 * screens act.
 */
package BY.belsalor.lcdui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class BufferMidlet
        extends MIDlet {
    public static BufferMidlet instance;
    /**
     * Display of this MIDlet, used by every BufferTextBox to change screens; it stays null until a
     * subclass is constructed.
     */
    static Display display;

    protected BufferMidlet() {
        instance = this;
        display = Display.getDisplay(this);
    }

    /**
     * Replaces the list's entries with the stored strings, in stored order. The store is opened
     * without creating it, so if it doesn't exist the open throws and the list keeps its current
     * entries; a null record also leaves the list untouched.
     */
    static void loadItems(List list) {
        RecordStore store = null;
        try {
            byte[] record;
            if ((record = (store = RecordStore.openRecordStore("Buf_rms", false)).getRecord(1)) != null) {
                DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(record));
                list.deleteAll();
                try {
                    // No count is stored: the loop ends only when readUTF throws at the end of the
                    // record.
                    while (true) {
                        list.append(dataInput.readUTF(), null);
                    }
                } catch (Exception e) {
                    dataInput.close();
                }
            }
            store.closeRecordStore();
            return;
        } catch (Exception e) {
            close(store);
        }
    }

    /**
     * Puts item in front of the stored strings: the new string is written first and the old ones
     * are copied after it, so with [a, b] stored, adding c gives [c, a, b]. Null or empty text is
     * ignored, and the store is created on first use.
     */
    static void addItem(String item) {
        if ((item != null) && (item.length() > 0)) {
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore("Buf_rms", true);
                ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
                DataOutputStream dataOutput;
                (dataOutput = new DataOutputStream(byteArrayOutput)).writeUTF(item);
                if (store.getNumRecords() > 0) {
                    byte[] record;
                    if ((record = store.getRecord(1)) != null) {
                        DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(record));
                        try {
                            while (true) {
                                dataOutput.writeUTF(dataInput.readUTF());
                            }
                        } catch (Exception e) {
                            dataInput.close();
                        }
                    }
                    // Flushing and closing before toByteArray makes sure every written byte is
                    // counted.
                    dataOutput.flush();
                    dataOutput.close();
                    store.setRecord(1, byteArrayOutput.toByteArray(), 0, byteArrayOutput.size());
                } else {
                    dataOutput.flush();
                    dataOutput.close();
                    // In a new store the first added record gets ID 1, the ID every other method
                    // reads.
                    store.addRecord(byteArrayOutput.toByteArray(), 0, byteArrayOutput.size());
                }
                store.closeRecordStore();
                return;
            } catch (Exception e) {
                close(store);
            }
        }
    }

    // Replaces item number index with newItem in the stored buffer; a null newItem removes it
    static void updateItem(int index, String newItem) {
        // Negative indexes are ignored; an index past the last item leaves every string as it was,
        // though the record is still rewritten.
        if (index >= 0) {
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore("Buf_rms", false);
                if (store.getNumRecords() > 0) {
                    byte[] record = store.getRecord(1);
                    if (record == null) {
                        store.closeRecordStore();
                        return;
                    }
                    DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(record));
                    ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
                    DataOutputStream dataOutput = new DataOutputStream(byteArrayOutput);

                    try {
                        // Only the item at index changes; equal texts elsewhere are other items.
                        for (int i = 0; true; i++) {
                            String item = dataInput.readUTF();
                            if (i != index) {
                                dataOutput.writeUTF(item);
                            } else if (newItem != null) {
                                dataOutput.writeUTF(newItem);
                            }
                        }
                    } catch (Exception e) {
                        dataInput.close();
                        dataOutput.close();
                        store.setRecord(1, byteArrayOutput.toByteArray(), 0, byteArrayOutput.size());
                    }
                }
                store.closeRecordStore();
                return;
            } catch (Exception e) {
                close(store);
            }
        }
    }

    /** Closes a store left open by a failure; one not opened, or closed already, is left. */
    private static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
