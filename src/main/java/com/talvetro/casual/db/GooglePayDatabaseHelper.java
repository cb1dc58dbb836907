/*
 * Creates and versions the SQLite file that holds pending orders. On first open it builds
 * table_orderID with an autoincrement _id and one column for each DataModel name. On a version
 * change it drops the table and builds it again.
 */
package com.talvetro.casual.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GooglePayDatabaseHelper extends SQLiteOpenHelper
{
    public static final String logTag = "GooglePaySDK";
    /**
     * Raising this runs onUpgrade, which discards every stored order, because the table is dropped
     * before it is recreated.
     */
    private static final int databaseVersion = 1;
    public static final String databaseName = "googlepay_orderid.db";

    /**
     * 首次使用该数据库时调用这个方法，在这里可以根据需要建立好自己需要的表格
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {

        StringBuilder stringBuilder = new StringBuilder();
        // IF NOT EXISTS turns the statement into a no-op when the table is already present.
        stringBuilder.append("CREATE TABLE IF NOT EXISTS table_orderID");
        stringBuilder.append("(_id integer primary key autoincrement,");
        // SQLite takes the second word of each pair as the declared type. The names, ids, token and
        // sign are text, so numeric-looking ones keep every digit; the two times get NUMERIC
        // affinity.
        stringBuilder.append(DataModel.packageNameColumn + " text,");
        stringBuilder.append(DataModel.playerIdColumn + " text,");
        stringBuilder.append(DataModel.productIdColumn + " text,");
        stringBuilder.append(DataModel.tokenColumn + " text,");
        stringBuilder.append(DataModel.orderIdColumn + " text,");
        stringBuilder.append(DataModel.orderIdTimeColumn + " " + "ordertime" + ",");
        stringBuilder.append(DataModel.subscridColumn + " text,");
        stringBuilder.append(DataModel.purchaseTimeColumn + " " + DataModel.purchaseTimeColumn + ",");
        stringBuilder.append(DataModel.signColumn + " text)");
        db.execSQL(stringBuilder.toString());

        Log.d(logTag, "SQLiteDatabase create successed ");

    }

    /**
     * 当你更新你的数据库时，同时将databaseVersion 这个变量由1修改为2，
     * 从而导致这个函数被调用，这样就可以做到更新你的数据库
     * 正常的程序运行中，这个函数只会被执行一次
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The old rows are not copied: the drop followed by onCreate leaves an empty table with
        // the current schema.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DROP TABLE IF EXISTS ");
        stringBuilder.append("table_orderID");
        db.execSQL(stringBuilder.toString());
        onCreate(db);
        Log.d(logTag, "onUpgrade  updata successed");
    }

    @Override
    public synchronized void close()
    {
        super.close();

    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);

    }

    public GooglePayDatabaseHelper(Context context)
    {
        // The fixed file name keeps orders across app launches. A null factory means SQLite's
        // default cursors are used.
        super(context, databaseName, null, databaseVersion);
    }
}
