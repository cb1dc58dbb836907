/*
 * Wraps one writable SQLite connection to table_orderID, opened in the constructor through
 * GooglePayDatabaseHelper, and provides logged insert, delete and query calls on that table.
 */
package com.talvetro.casual.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataOperator
{
  private SQLiteOpenHelper dbHelper;
  private SQLiteDatabase database;
  private Context context;
  
  public DataOperator(Context context)
  {
    this.context = context;
    dbHelper = new GooglePayDatabaseHelper(this.context);
    database = dbHelper.getWritableDatabase();
  }

  private void reopen()
  {
    dbHelper = new GooglePayDatabaseHelper(this.context);
    database = dbHelper.getWritableDatabase();
  }

  public final void insertData(ContentValues values)
  {
    Log.d("GooglePaySDK", "insert data");
    // Logs the new row id, or -1 when SQLite rejects the insert.
    Log.d("GooglePaySDK", String.valueOf(database.insert("table_orderID", null, values)));
  }

  private void updateData(ContentValues values, String s, String[] ss)
  {
    Log.d("GooglePaySDK", "updata data");
    database.update("table_orderID", values, s, ss);
  }

  public final void deleteData(String whereClause, String[] whereArgs)
  {
    Log.d("GooglePaySDK", "delete data");
    // The clause is used without bound arguments, so any value in it must already be quoted and
    // escaped, as deleteOrderId does. The logged count is the number of rows removed.
    long dcount = database.delete("table_orderID", whereClause, null);
    Log.d("GooglePaySDK", String.valueOf(dcount));
  }

  public final Cursor queryData(String[] columns, String selection, String[] selectionArgs, String orderby)
  {
      Log.d("GooglePaySDK", "query data");
      // Returns all columns of the matching rows; the caller owns the cursor and must close it.
      return database.query("table_orderID", null, selection, selectionArgs, null, null, orderby);
  }

  private void closeDatabase()
  {
    database.close();
  }
}
