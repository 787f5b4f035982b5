/*
 * Reads the collection table of headers at up to four levels and groups rows into CollectionBean
 * lists. Two query forms are used: searchHeader and searchHeaderByFchFnlevel pass values to the
 * Excecute.query overload that takes the connection and values for ? placeholders, while
 * searchHeaderByFch builds an escaped literal and uses the caller's Statement. The header number h
 * selects a column FCH1 to FCH4 through Integer.parseInt, so text that is not a number throws
 * NumberFormatException. setCollectionBean consumes a ResultSet already placed on a row by the
 * caller.
 */
package selvavia.itapdb.service;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selvavia.editing.bean.itap.CollectionBean;
import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class MPCollectionService {
    public MPCollectionService() {
    }
    public ResultSet searchHeader(Connection oConn,String h,Statement stmt) throws SELVAVIAException {
        // h fills the FNLEVEL placeholder; the stmt argument is not used by this method.
        return Excecute.query("SELECT FCH1, FCH2, FCH3,FCH4, FCRID, FNLEVEL,  FCEDITION, FCNAME, FNSEQ, FCBEGCSNUM, FCBCSLINE, FCENDCSNUM, FCECSLINE "
                + " FROM  collection WHERE  FNLEVEL =? order by fnseq", oConn, h);        
    }
    public ResultSet searchHeaderByFch(Connection oConn,String h,String fcrid,Statement stmt) throws SELVAVIAException {
        // h is trimmed and parsed, so " 3 " selects the column fch3; only fcrid is escaped as a
        // literal.
        return Excecute.query("SELECT FCH1, FCH2, FCH3,FCH4, FCRID, FNLEVEL,  FCEDITION, FCNAME, FNSEQ, FCBEGCSNUM, FCBCSLINE, FCENDCSNUM, FCECSLINE "
                + " FROM  collection WHERE  fch" + Integer.parseInt(h.trim()) + "='" + escapeLiteral(fcrid.trim()) + "' order by FCBEGCSNUM", stmt, oConn);
    }

    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
     public ResultSet searchHeaderByFchFnlevel(Connection oConn,String h,String fcrid,Statement stmt,String l) throws SELVAVIAException {
        // FCBEGCSNUM comes back cast to INT under its own name; fcrid and l fill the two
        // placeholders.
        return Excecute.query("SELECT FCH1, FCH2, FCH3,FCH4, FCRID, FNLEVEL,  FCEDITION, FCNAME, FNSEQ, cast(FCBEGCSNUM as INT) as FCBEGCSNUM, FCBCSLINE, FCENDCSNUM, FCECSLINE "
                + " FROM  collection WHERE  fch" + Integer.parseInt(h.trim()) + "=? and fnlevel=? order by FCBEGCSNUM", oConn, fcrid.trim(), l);
    }
     /**
      * Groups the rows of rs, starting at its current row, by the parent key of the given header level.
      */
     public Map<String, List<CollectionBean>> setCollectionBean(ResultSet rs,int header, ArrayList<String> serieslist) {
             // Keys are parent ids of the chosen level; each value keeps rows in ResultSet order.
             Map<String, List<CollectionBean>> ue = null;
            String fcrid = null;
            List<CollectionBean> list = null;
            CollectionBean bean = null;
            try {
                ue = new HashMap<>();
                // The do-while reads the current row before calling next, so the caller must
                // already have called rs.next() and got true; on an unpositioned ResultSet the
                // first getString throws and the method returns null.
                do {
                    // header 1 keys by the row's own trimmed FCRID and appends it to serieslist,
                    // which must then be non-null; 2, 3 and 4 key by fch1, fch2 and fch3, and 4
                    // also adds fch4 when serieslist is given. Any other header keeps fcrid from
                    // the previous row, starting at null.
                    if (header == 1) {
                        fcrid = rs.getString("FCRID").trim();
                        serieslist.add(fcrid);
                    }else if (header == 2) {
                        fcrid = rs.getString("fch1");
                    }else if (header == 3) {
                        fcrid = rs.getString("fch2");
                    }else if (header == 4) {
                        fcrid = rs.getString("fch3");
                        if(serieslist!=null){
                           serieslist.add(rs.getString("fch4"));
                        }
                    }
                    // Reuses the list already stored for this key or starts one; putting it back
                    // afterwards is harmless for an existing key. E.g. header 2 with fch1 values
                    // A, A, B yields {A: [row1, row2], B: [row3]}.
                    if (ue.containsKey(fcrid)) {
                        list = ue.get(fcrid);
                    } else {
                        list = new ArrayList<>();
                    }
                    bean = new CollectionBean();
                    bean.setFch1(rs.getString("fch1"));
                    bean.setFch2(rs.getString("fch2"));
                    bean.setFch3(rs.getString("fch3"));
                    bean.setFch4(rs.getString("fch4"));
                    bean.setFcrid(rs.getString("fcrid"));
                    bean.setFnlevel(rs.getInt("fnlevel"));
                    bean.setFcedition(rs.getString("fcedition"));
                    bean.setFcname(rs.getString("fcname"));
                    bean.setFnseq(rs.getInt("fnseq"));
                    bean.setFcbegcsnum(rs.getString("fcbegcsnum"));
                    bean.setFcbcsline(rs.getString("fcbcsline"));
                    bean.setFcendcsnum(rs.getString("fcendcsnum"));
                    bean.setFcecsline(rs.getString("fcecsline"));
                    list.add(bean);
                    bean = null;
                    ue.put(fcrid, list);
                    list = null;
                } while (rs.next());
                return ue;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                list = null;
                fcrid = null;
                bean = null;
            }
        }
}
