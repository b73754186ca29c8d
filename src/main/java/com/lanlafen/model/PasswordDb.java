/*
 * Defines only the schema of table_password, which DatabaseOpenHelper creates. The protected
 * constructor passes a null Context to BaseDatabase.
 */
package com.lanlafen.model;

import java.util.HashMap;

public class PasswordDb extends BaseDatabase {
    public static String createTableSql() {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("id", "integer PRIMARY KEY AUTOINCREMENT");
        fields.put("password", "varchar");
        fields.put("deviceID", "varchar");
        fields.put("account", "varchar");
        fields.put("timeSeconds", "long");
        return BaseDatabase.buildCreateTableSql("table_password", fields);
    }

    protected PasswordDb() {
        super(null);
    }
}
