/*
 * Runs service queries by hand and prints their rows as JSON. main opens a connection through
 * ConnectionFactory.getConnectionMP into the static mpcon, then calls one test method on a new
 * instance. Each test method calls a service with that connection and the instance's stmt, stores
 * the result in rs and, in most of them, prints it through ResultSetToJsonArray and Gson.
 */
package selvavia.itapdb.service;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import selvavia.editing.connection.ConnectionFactory;
import selvavia.exception.SELVAVIAException;

public class ITAPTest {

    /**
     * Never assigned here, so every service call receives null for its Statement argument.
     */
    Statement stmt = null;
    ResultSet rs = null;
    /**
     * Static so the instance methods reuse the connection opened in main; calling them without
     * main first passes null.
     */
    static Connection mpcon = null;
    public static void main(String arg[]) {        
        try {
            mpcon = ConnectionFactory.getConnectionMP();
             ITAPTest tt = new ITAPTest();            
            tt.testITAPUserService();
        } catch (Exception ex) {
            // Any failure, including SELVAVIAException from the services, is logged at SEVERE with
            // no message text.
            Logger.getLogger(ITAPTest.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    public void testITAPUserService() throws SELVAVIAException{
        ITAPUserService ss=new ITAPUserService();
        rs=ss.submit(mpcon, stmt,"DN02" , 317);
        System.out.println(new Gson().toJson(ResultSetToJsonArray(rs)));
    }
    public void testHeader() throws SELVAVIAException{
        MPCollectionService mp = new MPCollectionService();
        rs = mp.searchHeaderByFch(mpcon, "3", "DN02000123", stmt);
        System.out.println(new Gson().toJson(ResultSetToJsonArray(rs)));
    }
    public void testBasetext() throws SELVAVIAException{
        BasetextItapService mp = new BasetextItapService();
        rs = mp.searchAdjustedBasetext(mpcon, "DN02", "1" , stmt);
        System.out.println(new Gson().toJson(ResultSetToJsonArray(rs)));
    }
    public void testEditiontext() throws SELVAVIAException{
        EditiontextService mp = new EditiontextService();
        String baseid="DN02019510022009";
        String basegroup="MPDN020001000001";
        HashMap<String, String> info=new HashMap<>();
        int flag=1;
        rs = mp.searchPattern(mpcon, stmt, baseid, flag);
    }
     /**
      * Builds one JsonObject per row, keyed by column label and holding each value read as a
      * string. Metadata columns are 1-based, hence i + 1. rs.getString by name returns the first
      * column with that name, so duplicate names end up as one property. On any exception the
      * stack trace is printed and the rows gathered so far are returned.
      */
     public static final JsonArray ResultSetToJsonArray(ResultSet rs) {
        JsonObject element = null;
        JsonArray ja = new JsonArray();
        ResultSetMetaData rsmd = null;
        String columnValue = null;
        try {
            rsmd = rs.getMetaData();
            while (rs.next()) {
                element = new JsonObject();
                for (int i = 0; i < rsmd.getColumnCount(); i++) {
                    String columnName = rsmd.getColumnName(i + 1);
                    columnValue = rs.getString(columnName);
                    element.addProperty(columnName, columnValue);
                }
                ja.add(element);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ja;
    }
}
