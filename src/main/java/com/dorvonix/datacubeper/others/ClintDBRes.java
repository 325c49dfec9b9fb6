/*
 * Supplies the column names each table is created with; both tables get mess_id and read, and any
 * other enum value gets an empty array.
 */
package com.dorvonix.datacubeper.others;

public class ClintDBRes {
    public enum ClintDBTbName{
        Tbl_Message,
        Tbl_News,

    }
    public static String [] allKeyForTable(ClintDBTbName clintDBTbName){
        switch (clintDBTbName){
            case Tbl_Message: {
                return new String[]{
                        "mess_id",
                        "read"};
            }
            case Tbl_News: {
                return new String[]{
                        "mess_id",
                        "read"};
            }

            default:
                break;
        }
        return new String[]{};
    }
}
