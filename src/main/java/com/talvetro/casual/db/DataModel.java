/*
 * Holds the table and column names shared by the helper's CREATE statement and by LostTask's
 * inserts, lookups and deletes.
 */
package com.talvetro.casual.db;

public class DataModel
{
  /**
   * DataOperator and the helper write this name as a literal, so a rename here must be repeated
   * there.
   */
  public static final String tableName = "table_orderID";

  public static final String idColumn = "_id";
  public static final String playerIdColumn = "playerId";
  public static final String packageNameColumn = "packageName";
  public static final String productIdColumn = "productId";
  public static final String tokenColumn = "token";
  public static final String orderIdColumn = "orderId";
  public static final String orderIdTimeColumn = "orderId_time";
  public static final String subscridColumn = "subscrid";
  public static final String purchaseTimeColumn = "purchaseTime";
  public static final String signColumn = "sign";
}
