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
    static Display display;

    protected BufferMidlet() {
        instance = this;
        display = Display.getDisplay(this);
    }

    /**
     * All items live as consecutive UTF strings in record 1; reading stops at the first exception,
     * normally end of data.
     */
    static void loadItems(List paramList) {
        RecordStore localRecordStore = null;
        try {
            byte[] arrayOfByte;
            // If the store does not exist, opening throws and the list is left unchanged.
            if ((arrayOfByte = (localRecordStore = RecordStore.openRecordStore("Buf_rms", false)).getRecord(1)) != null) {
                DataInputStream localDataInputStream = new DataInputStream(new ByteArrayInputStream(arrayOfByte));
                paramList.deleteAll();
                try {
                    while (true) {
                        paramList.append(localDataInputStream.readUTF(), null);
                    }
                } catch (Exception localException1) {
                    localDataInputStream.close();
                }
            }
            localRecordStore.closeRecordStore();
            return;
        } catch (Exception localException2) {
            close(localRecordStore);
        }
    }

    static void addItem(String paramString) {
        if ((paramString != null) && (paramString.length() > 0)) {
            RecordStore localRecordStore = null;
            try {
                localRecordStore = RecordStore.openRecordStore("Buf_rms", true);
                ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream localDataOutputStream;
                (localDataOutputStream = new DataOutputStream(localByteArrayOutputStream)).writeUTF(paramString);
                // An empty store gets a new record, which becomes record 1; otherwise record 1 is
                // rewritten in place.
                if (localRecordStore.getNumRecords() > 0) {
                    byte[] arrayOfByte;
                    if ((arrayOfByte = localRecordStore.getRecord(1)) != null) {
                        DataInputStream localDataInputStream = new DataInputStream(new ByteArrayInputStream(arrayOfByte));
                        try {
                            while (true) {
                                localDataOutputStream.writeUTF(localDataInputStream.readUTF());
                            }
                        } catch (Exception localException1) {
                            localDataInputStream.close();
                        }
                    }
                    localDataOutputStream.flush();
                    localDataOutputStream.close();
                    localRecordStore.setRecord(1, localByteArrayOutputStream.toByteArray(), 0, localByteArrayOutputStream.size());
                } else {
                    localDataOutputStream.flush();
                    localDataOutputStream.close();
                    localRecordStore.addRecord(localByteArrayOutputStream.toByteArray(), 0, localByteArrayOutputStream.size());
                }
                localRecordStore.closeRecordStore();
                return;
            } catch (Exception localException2) {
                close(localRecordStore);
            }
        }
    }

    // Replaces item number index with itemB in the stored buffer; a null itemB removes it
    static void updateItem(int index, String itemB) {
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
                            String str = dataInput.readUTF();
                            if (i != index) {
                                dataOutput.writeUTF(str);
                            } else if (itemB != null) {
                                dataOutput.writeUTF(itemB);
                            }
                        }
                    } catch (Exception e) {
                        dataInput.close();
                        dataOutput.close();
                        // The rewrite is saved only from the end-of-data exception path, which is
                        // the normal way out of the loop.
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
