/*
 * Static helpers that run SQL text on a caller's JDBC Connection and wrap any failure in a
 * SELVAVIAException carrying the class name, a method name and a fixed message. The read overloads
 * return a live ResultSet that the caller must read and close. The write overloads return true or
 * a new row id; they get that id in one of three ways: JDBC generated keys, a follow-up SELECT
 * max, or a T-SQL OUTPUT INTO table variable. Statement and ResultSet parameters are only
 * reassigned locally, so the caller's variables keep their old values. ResultSetToJsonArray turns
 * the rows of a returned cursor into Gson objects.
 */
package selvavia.editing.connection;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import selvavia.exception.SELVAVIAException;

@SuppressWarnings("unused")
public class Excecute implements Serializable{

	private static final long serialVersionUID = 4945404767832113057L;

	 private static void print(String str1){ System.out.println(str1); }
	
	public Excecute(){
		
	}

	/**
	 * A new scroll-insensitive, read-only statement is created on every call, so the returned
	 * cursor can move backwards. The statement is reachable afterwards only through the result's
	 * getStatement().
	 */
	public static ResultSet query(String sql, Statement stmt, Connection oConn) throws SELVAVIAException {
		try {
			stmt = oConn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			print(sql);
			return stmt.executeQuery(sql);
		} catch (SQLException e) {
			throw new SELVAVIAException("Excecute", "query", e, "ERROR: Cannot update to db");
		}
	}
	
	/**
	 * Each value is bound as a string, in order, to placeholders 1..n; for example, values
	 * ("a","b") set ?1="a" and ?2="b". A count that differs from the placeholders makes JDBC
	 * throw, and that error is wrapped.
	 */
	public static ResultSet query(String sql, Connection oConn, String... values) throws SELVAVIAException {
		try {
			PreparedStatement ps = oConn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			for (int i = 0; i < values.length; i++) ps.setString(i + 1, values[i]);
			print(sql);
			// No reference to ps leaves this method, so closeOnCompletion lets the statement close
			// itself once the caller closes the returned ResultSet.
			ps.closeOnCompletion();
			return ps.executeQuery();
		} catch (SQLException e) {
			throw new SELVAVIAException("Excecute", "query", e, "ERROR: Cannot update to db");
		}
	}
	
	/**
	 * Unlike the first overload, this uses JDBC's default forward-only statement and does not
	 * print the SQL, so the caller can read the result only forward.
	 */
	public static ResultSet query(String sql, Statement stmt, ResultSet rs, Connection oConn) throws SELVAVIAException {
		try {
			stmt = oConn.createStatement();
			return stmt.executeQuery(sql);
		} catch (SQLException e) {
			throw new SELVAVIAException("Excecute", "query", e, "ERROR: Cannot update to db");
		}
	}
	
	/**
	 * All strings go to the server as one batch. The method returns true or throws and never
	 * returns false; an empty array runs an empty batch.
	 */
	public static boolean excutebatch(String[] sql,Statement stmt,Connection oConn) throws SELVAVIAException {
		try {
			stmt = oConn.createStatement();
			for (int i = 0; i < sql.length; i++) {
				stmt.addBatch(sql[i]);
			}
			stmt.executeBatch();
			return true;
		} catch (SQLException e) {
			throw new SELVAVIAException("Excecute", "excutebatch", e, "ERROR: Cannot update to db");
		}
	}
	
	/**
	 * Catches Exception rather than only SQLException, so a null connection also surfaces as a
	 * SELVAVIAException.
	 */
	public static boolean excutebatch(String sql,Statement stmt,Connection oConn) throws SELVAVIAException {
		try {
			stmt = oConn.createStatement();
			print(sql);
			stmt.addBatch(sql);
			stmt.executeBatch();
			return true;
		} catch (Exception e) {
			throw new SELVAVIAException("Excecute", "execute", e, "ERROR: Cannot update to db");
		}
	}
	
	public static boolean excute(String sql,Statement stmt,Connection oConn) throws SELVAVIAException {
		try {
			stmt = oConn.createStatement();
			print(sql);
			stmt.execute(sql);
			return true;
		} catch (Exception e) {
			throw new SELVAVIAException("Excecute", "execute", e, "ERROR: Cannot update to db");
		}
	}
	/**
	 * try-with-resources closes ps as soon as execute finishes, so any result it produced can't be
	 * read here.
	 */
	public static boolean excute(String sql,Connection oConn,String... values) throws SELVAVIAException {
		try (PreparedStatement ps = oConn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) ps.setString(i + 1, values[i]);
			print(sql);
			ps.execute();
			return true;
		} catch (Exception e) {
			throw new SELVAVIAException("Excecute", "execute", e, "ERROR: Cannot update to db");
		}
	}
	// The IF EXISTS of the overload below, run as its three statements, so that update and insert can take parameters.
	public static boolean excute(String exit,String update,String insert,Connection oConn,String[] updatevalues,String[] insertvalues) throws SELVAVIAException {
		// Only whether the check query yields at least one row matters: a row runs update with
		// updatevalues, no row runs insert with insertvalues. The check's statement and ResultSet
		// stay open during that call and close when it returns.
		try (Statement stmt = oConn.createStatement(); ResultSet rs = stmt.executeQuery(exit)) {
			print(exit);
			return rs.next() ? excute(update, oConn, updatevalues) : excute(insert, oConn, insertvalues);
		} catch (SQLException e) {
			throw new SELVAVIAException("Excecute", "execute", e, "ERROR: Cannot update to db");
		}
	}
	/**
	 * The three parts are joined into one T-SQL batch, so the check and the branch run in a single
	 * server round trip. For example, exit "select 1 from t where id=5" gives "IF EXISTS (select 1
	 * from t where id=5) update ... else insert ...".
	 */
	public static boolean excute(String exit,String update,String insert,Statement stmt,Connection oConn) throws SELVAVIAException {
		String sql="";
		try {
			stmt = oConn.createStatement();
			sql="IF EXISTS ("+exit+") "+update+" else "+insert;
			print(sql);
			stmt.execute(sql);
			return true;
		} catch (Exception e) {
			throw new SELVAVIAException("Excecute", "execute", e, "ERROR: Cannot update to db");
		}
	}
	
	
	/**
	 * Like the overload above, but each branch is wrapped in begin...end with a declare part
	 * before it and an out part after it. The batch must yield a result set, and the int in its
	 * column named by field is returned.
	 */
	public static int excute(String exit,String update,String declareupdate,
			String outupdate,String declareinsert,String insert,String outinsert,
			String field
			,Statement stmt,Connection oConn, ResultSet rs) throws SELVAVIAException {
		String sql="";
		try {
			stmt = oConn.createStatement();
			sql="IF EXISTS ("+exit+") begin "+declareupdate+" "+update+" "+outupdate+" end "
					+ "else begin "+declareinsert+" "+insert+" "+outinsert+" end";
			print(sql);
			rs=stmt.executeQuery(sql);
			// When the first next() finds no row, the else path tries next() once more on the same
			// cursor and returns 0 if that also finds none.
			if(rs.next()){
				print("Return rs :ssssss ss "+rs.getInt(field));
				return rs.getInt(field);
			}else{
				if(rs!=null){
					if(rs.next()){
						print("Return rs :"+rs.getInt(field));
						return rs.getInt(field);
					}else{
						return 0;
					}
				}else{
					return 0;
				}
			}
		} catch (Exception e) {
			throw new SELVAVIAException("Excecute", "excute", e, "ERROR: Cannot update to db");
		}
	}
	
	
/**
 * Returns column 1 of the first generated-key row; for example, an insert that creates id 42
 * returns 42. A statement that produces no keys returns 0.
 */
public static int excute(String sql,Statement stmt,Connection oConn, ResultSet rs) throws SELVAVIAException {
		
		try {
			stmt = oConn.createStatement();
			stmt.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
			rs = stmt.getGeneratedKeys();
			if(rs!=null){
				if(rs.next()){
					return rs.getInt(1);
				}else{
					return 0;
				}
			}else{
				return 0;
			}
		} catch (Exception e) {
			throw new SELVAVIAException("Excecute", "excute", e, "ERROR: Cannot update to db");
		}
		
	}

	public static int excute(String sql,Statement stmt,Connection oConn, ResultSet rs,String out,String table) throws SELVAVIAException {
		String s[]=null;
		try {
			stmt = oConn.createStatement();
			s=new String[2];
			s[0]=sql;
			// Example: out "iduser" and table "user" give "SELECT max(iduser)as 'id' from `user`;
			// ". The largest value in that column is returned as the new id, and a missing row is
			// thrown as an SQLException and then wrapped.
			s[1]="SELECT max("+out+")as 'id' from `"+table+"`; ";
			stmt.execute(s[0]);
			stmt.execute(s[1]);
			ResultSet generatedKeys = stmt.getResultSet();
		     if (generatedKeys.next()) {
		        return generatedKeys.getInt("id");
		    }
		    else {
		        throw new SQLException("Creating user failed, no ID obtained.");
		    }
		    
		} catch (Exception e) {
			e.printStackTrace();
			throw new SELVAVIAException("Excecute", "excute", e, "ERROR: Cannot update to db");
		}
		
	}
	
	public static int excute(String sqlinsert,String sqlvalue,Statement stmt,Connection oConn, ResultSet rs,String out) throws SELVAVIAException {
		String s=null;
		try {
			// The assembled batch is "declare @IdentityOutput table ( ID int )<sqlinsert> output
			// inserted.<out> into @IdentityOutput <sqlvalue> select ID from @IdentityOutput".
			// sqlinsert is appended straight after ")", so it must begin with whitespace.
			s="declare @IdentityOutput table ( ID int )";
			s+=sqlinsert;
			s+=" output inserted."+out+" into @IdentityOutput ";
			s+=sqlvalue;
			s+=" select ID from @IdentityOutput";
			print(s);
			stmt = oConn.createStatement();
		    stmt.executeQuery(s);
		    rs = stmt.getResultSet();
		     // Returns the ID of the first inserted row only, or 0 when the insert added no rows.
		     if (rs.next()) {
		        return rs.getInt("ID");
		    }
		    else {
		        return 0;
		    }
		} catch (Exception e) {
			e.printStackTrace();
			throw new SELVAVIAException("Excecute", "excute(String sqlinsert, String sqlvalue, Statement stmt, Connection oConn, ResultSet rs,\n" + 
					"                String out, String table)", e, "ERROR: Cannot update to db");
		}
		
	}
	
	/**
	 * sql must hold at least two entries: [0] runs as an update and [1] as the query whose cursor
	 * is returned, and any further entries are ignored. A shorter array throws an
	 * ArrayIndexOutOfBoundsException, which is not wrapped because only SQLException is caught.
	 */
	public static ResultSet excutebatch(String[] sql,Statement stmt,Connection oConn,ResultSet rs) throws SELVAVIAException {
		try {
			stmt = oConn.createStatement();
			stmt.executeUpdate(sql[0]);
			rs = stmt.executeQuery(sql[1]);
			return rs;
		} catch (SQLException e) {
			throw new SELVAVIAException("Excecute", "excutebatch", e, "ERROR: Cannot update to db");
		}
	}
	
	/**
	 * Each remaining row becomes one JsonObject mapping each column name to its getString value,
	 * in cursor order; a SQL NULL becomes JSON null through addProperty. On any error the stack
	 * trace is printed and the rows gathered so far are returned.
	 */
	public final static JsonArray ResultSetToJsonArray(ResultSet rs) {
		
		JsonObject element = null;
		JsonArray ja = new JsonArray();
		ResultSetMetaData rsmd = null;
		String columnName, columnValue=null;
		try{
		    rsmd = rs.getMetaData();
		    while(rs.next()){
		    	element = new JsonObject();
		        // JDBC columns are numbered from 1, hence i+1.
		        for(int i=0; i<rsmd.getColumnCount(); i++){
		            columnName = rsmd.getColumnName(i+1);
		            columnValue = rs.getString(columnName);
		            element.addProperty(columnName, columnValue);
		        }
		        ja.add(element);
		    }
		}catch(Exception e){
		    e.printStackTrace();
		}
		
		return ja;
	}

	
	
	
}
