package j6;

import java.util.ArrayList;

/**
 * The saved passwords as last read from the database.
 */
public class SavedPasswordStore {

    public static ArrayList passwords = new ArrayList();
}
