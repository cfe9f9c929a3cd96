package app.storage;

import android.content.pm.ApplicationInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import app.core.AppContext;

/**
 * A store is the file "pocket_<name>" in the app data directory, with a header of two ints (index,
 * count). Each record lives in its own file, "<store path>_<id>".
 */
public final class PocketStore {
  public File file;

  protected PocketStore(String storeName, boolean create)
      throws RecordStoreException {
    String path = null;

    try {
      path = AppContext.packageManager
          .getApplicationInfo(AppContext.activity.getPackageName(), 0).dataDir
          + "/pocket_" + storeName;
    } catch (Exception e) {
      throw new RecordStoreException();
    }
    file = new File(path);
    if (!file.exists()) {
      if (!create) {
        // Without create, an absent store file is reported as MissingFileException.
        throw new MissingFileException();
      }
      try {
        file.createNewFile();
        FileOutputStream fos = null;
        fos = new FileOutputStream(file);
        DataOutputStream dos = new DataOutputStream(fos);
        // A new store starts with index 0 and count 1.
        dos.writeInt(0);
        dos.writeInt(1);
        dos.close();
      } catch (Exception e) {
        throw new RecordStoreException();
      }
    }
  }

  /**
   * Open record store
   * 
   * @param sName
   *            store name
   * @param create
   *            create the store if it does not exist
   * @return the opened store
   */
  public static PocketStore open(String sName, boolean create)
      throws RecordStoreException {

    return new PocketStore(sName, create);

  }

  /**
   * Opening without append truncates the file, so the header becomes its only content.
   */
  private void writeHeader(int idx, int cnt) throws IoFailureException {
    try {
      FileOutputStream fos = new FileOutputStream(file);
      DataOutputStream dos = new DataOutputStream(fos);
      dos.writeInt(idx);
      dos.writeInt(cnt);
      dos.close();
      fos.close();
    } catch (Exception e) {
      throw new IoFailureException();
    }
  }

  /**
   * Delete the store file
   * 
   * @param name
   *            store name
   * @exception MissingFileException
   *            if the store does not exist
   */
  public static void delete(String name) throws RecordStoreException {
    String path = null;

    try {
      path = AppContext.packageManager
          .getApplicationInfo(AppContext.activity.getPackageName(), 0).dataDir
          + "/pocket_" + name;
    } catch (Exception e) {
      throw new RecordStoreException();
    }

    File file = new File(path);
    if (!file.exists()) {
      throw new MissingFileException();
    }
    // Record files go with the store, so a new store of the same name starts empty.
    for (int i = 1; new File(path + "_" + i).delete(); i++) {
    }
    if (!file.delete()) {
      throw new RecordStoreException();
    }
  }

  /**
   * List the names of the stores in the data directory
   * 
   * @return store names, or null if there are none
   */
  public static String[] listNames() {
    String[] list = null;
    ApplicationInfo info = null;

    try {
      info = AppContext.packageManager.getApplicationInfo(
          AppContext.activity.getPackageName(), 0);
    } catch (Exception e) {

      return list;
    }

    list = new File(info.dataDir).list();

    Vector<String> vec = new Vector<String>();

    String cur_name, suffix;
    boolean only_digits;
    int key_char_pos, data_char_pos;

    for (int i = 0; i < list.length; i++) {
      cur_name = list[i];

      // Examples: "pocket_scores" lists as "scores", "pocket_a_b" as "a_b". "pocket_scores_3" and
      // "pocket_a_" are skipped as record files, so a store name ending in "_<digits>" is never
      // listed.
      key_char_pos = cur_name.indexOf('_');
      data_char_pos = cur_name.lastIndexOf('_');

      only_digits = false;

      // Names ending in "_<digits>" are record files, not stores
      if (data_char_pos != key_char_pos) {
        suffix = cur_name.substring(data_char_pos + 1);
        only_digits = true;

        for (int n = 0; n < suffix.length(); n++) {
          if (suffix.charAt(n) < '0' || suffix.charAt(n) > '9') {
            only_digits = false;
            break;
          }
        }
      }
      if (!only_digits) {
        if (key_char_pos != -1) {
          String name = cur_name.substring(key_char_pos + 1);

          // The prefix must be exactly "pocket", and the name must be non-empty.
          if (cur_name.substring(0, key_char_pos).equals("pocket")
              && name.length() > 0) {

            vec.add(name);
          }
        }
      }

    }

    if (vec.size() == 0) {
      list = null;
    } else {
      list = new String[vec.size()];
      for (int i = 0; i < list.length; i++) {

        list[i] = vec.elementAt(i);
      }
    }

    return list;
  }

  /**
   * Write data to the end
   * 
   * @param data
   *            data
   * @param offset
   *            offset in the given array.
   * @param length
   *            data length
   * @return new index
   * @exception RecordStoreException
   */
  public int append(byte[] data, int offset, int length)
      throws RecordStoreException {

    // Example: a new store has count 1, so the first append writes record file "_1", sets the
    // header to 1 and 2, and returns 1.
    int idx = readIndex();
    int cnt = readCount();
    String nfile = file.getAbsolutePath();
    nfile += "_" + cnt;
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(nfile);
      fos.write(data, offset, length);
      fos.close();
    } catch (Exception e) {
      throw new RecordStoreException();
    }
    // The header changes only after the record file is written, so a failed write leaves the count
    // as it was.
    writeHeader(idx + 1, cnt + 1);

    return cnt;
  }

  /**
   * Write a new record (overwrite existing).
   * 
   * @param rId
   *            Record id
   * @param data
   *            data
   * @param offset
   *            offset in the given array
   * @param length
   *            data length
   */
  public void writeSlot(int rId, byte[] data, int offset, int length)
      throws RecordStoreException {

    // Creates or replaces the file for rId without reading or changing the header.
    String nfile = file.getAbsolutePath();
    nfile += "_" + rId;

    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(nfile);
      fos.write(data, offset, length);
      fos.close();
    } catch (Exception e) {
      throw new RecordStoreException();
    }
  }

  /**
   * Read the record with specified rId.
   * 
   * @param rId
   *            Record id
   * @return array with data
   */
  public byte[] readSlot(int rId) throws RecordStoreException {

    String nfile = file.getAbsolutePath();
    nfile += "_" + rId;

    byte[] data = null;
    File nf = new File(nfile);

    // A missing record file gives NotFoundException; otherwise the array is sized to the file's
    // length.
    if (!nf.exists()) {
      throw new NotFoundException();
    }

    try {
      data = new byte[(int) nf.length()];
      FileInputStream fis = new FileInputStream(nf);
      fis.read(data);
      fis.close();
    } catch (Exception e) {
      throw new RecordStoreException();
    }
    return data;
  }

  /**
   * Release the store file
   */
  public void detach() {
    // Only drops the reference; the store and record files remain on disk.
    file = null;
  }

  /**
   * Maximum record size
   * 
   * @return the maximum size
   */
  public int getMaxSize() {
    // A fixed value; append and writeSlot do not check it.
    return 999999;
  }

  /**
   * Reads the second header int. Like readIndex, each call reopens the file.
   */
  public int readCount() throws IoFailureException {
    try {
      FileInputStream fis = new FileInputStream(file);
      DataInputStream dis = new DataInputStream(fis);
      dis.readInt();
      int cnt = dis.readInt();
      dis.close();
      fis.close();
      return cnt;
    } catch (Exception e) {
      throw new IoFailureException();
    }
  }

  public int readIndex() throws IoFailureException {
    try {
      FileInputStream fis = new FileInputStream(file);
      DataInputStream dis = new DataInputStream(fis);
      int idx = dis.readInt();
      dis.close();
      return idx;
    } catch (Exception e) {
      throw new IoFailureException();
    }
  }
}
