/* Stand-in for the database helper of the app's own framework library. The app only declares a field
 * of this type (Env.dbHelper) and never uses it, so the class is empty. */
package com.android.framework.db;

public class DBHelper {
}
