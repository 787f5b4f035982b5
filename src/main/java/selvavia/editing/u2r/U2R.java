/*
 * A batch program that rewrites stored text and numbers across several database tables, one table
 * per method. main opens three static connections and then runs only migrateReasonComment. Every
 * pass has the same shape: it reads rows into the shared field rs, builds new column values (most
 * of them through Interchange.checkU2E and Interchange.U2U), and writes each row back through
 * update in a loop that repeats until the write succeeds. The static failures counter ties all
 * those writes together, so three failures in a row anywhere end the run with an exception.
 */
package selvavia.editing.u2r;

import com.google.gson.Gson;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import selvavia.editing.common.Interchange;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.connection.Excecute;
import selvavia.editing.dao.ABTDAO;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;

public class U2R {
	/**
	 * Handed as-is to Excecute.query and to the ABTDAO calls. It is never assigned in this class,
	 * so it is always null when passed.
	 */
	Statement stmt = null;
	/**
	 * Holds the driving result set of whichever pass is running. Each pass overwrites it, and its
	 * cursor controls that pass's do-while loop, so two passes must not run interleaved on one
	 * instance.
	 */
	ResultSet rs = null;
	/**
	 * mpcon is read only by resetWordno, to look up editiontext. Every other query and every
	 * update goes through epcon.
	 */
	static Connection mpcon = null;
	static Connection epcon = null;
	static Connection ephcon = null;
	static SelvaViaBean uebean = null;
	static String nl = "\n";
	static String space=" ";
	static Gson gson = null;
	/**
	 * Static, so it counts consecutive failed updates across all tables and passes, not per row. A
	 * success sets it back to 0.
	 */
	static int failures = 0;
	public static void main(String args[]) throws SELVAVIAException,SQLException,IOException{
		U2R tt = new U2R();
		// The connections must be opened before any pass runs, because every pass reads these
		// static fields directly.
		mpcon=ConnectionFactory.getConnectionMP();
		epcon=ConnectionFactory.getConnectionEP();
		ephcon=ConnectionFactory.getConnectionEPH();
		uebean = new SelvaViaBean();
		gson = new Gson();
		tt.migrateReasonComment();
	}

	// Runs a parameterized update and reports whether it succeeded.
	private static boolean update(Connection con, String sql, Object... params) throws SQLException{
		// try-with-resources closes the statement on both paths. A failure is printed and reported
		// as false, and the caller's loop then repeats the same update; the third failure in a row
		// is thrown instead, so a lasting failure stops the conversion.
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
			// Reset on success so that only failures in a row count toward the limit of three.
			failures = 0;
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			// Trace: the first failure makes the count 1 and returns false, and the second makes
			// it 2. The third reaches 3, resets the count to 0 and rethrows, so the caller's retry
			// loop ends through the exception.
			if (++failures == 3) { failures = 0; throw e; }
			return false;
		}
	}

	// Runs a parameterized query with a scrollable result set.
	private static ResultSet query(Connection con, String sql, Object... params) throws SQLException{
		// The statement is not closed here because closing it would also close the returned result
		// set, which callers keep iterating. It closes itself when the caller closes that result set.
		PreparedStatement ps = con.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		ps.closeOnCompletion();
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps.executeQuery();
	}

	public void migrateReasonComment() throws SELVAVIAException,SQLException{
		rs = Excecute.query("select * from comment_reason order by idword",stmt,epcon);
		// The first next() detects an empty table. The do-while then handles the row already under
		// the cursor before it advances, so the first row is not skipped.
		if (!rs.next()) {
			System.out.println("Not Found");
		} else {
			String idComment = "";
			boolean chg = false;
			do {
				chg = false;
				idComment = rs.getString("idcomment");
				System.out.println(idComment);
				// "15" is tested before "5" because "15" also contains "5" and would otherwise
				// become "117". replace changes every occurrence: "15" gives "18", "25" gives
				// "217" and "55" gives "1717".
				if(idComment.contains("15")){
					System.out.println(idComment+" is 15");
					idComment = idComment.replace("15", "18");
					chg = true;
				}else if(idComment.contains("5")){
					System.out.println(idComment+" is 5");
					idComment = idComment.replace("5", "17");
					chg = true;
				}
				if(chg){
					// retry until the update reports success
					do{
						// The row is matched by datetime alone, so every row sharing that datetime
						// receives this idcomment.
						chg = update(epcon, "update comment_reason set idcomment=? where datetime=?", idComment, rs.getString("datetime"));
					}while(!chg);
				}
				
			} while (rs.next());
		}
	}
	public void converResetBlock() throws SELVAVIAException,SQLException{
		rs = Excecute.query("select * from resetblock ORDER BY idword",stmt,epcon);
		if (!rs.next()) {
			System.out.println("Not Found");
		} else {
			String content = "";
			String ebt = "";
			boolean upd = false;
			do{
				upd = false;
				content = "";
				ebt = "";
				// Both columns must be non-null, because trim is called on them directly.
				content = rs.getString("content").trim();
				ebt = rs.getString("ebt").trim();
				// upd becomes true only when at least one column needs conversion, so rows that
				// are already converted are not written.
				if(Interchange.checkU2E(content)){
					content = Interchange.U2U(content);
					upd=true;
				}
				if(Interchange.checkU2E(ebt)){
					ebt = Interchange.U2U(ebt);
					upd=true;
				}
				if(upd){
					do{
						// The key values are read from rs again on each retry, so the cursor must
						// stay on this row until the write succeeds.
						upd = update(epcon, "update resetblock set ebt=?, content=?"
								+" where idword = ? and fcrid=?"
								+" and datetimereset=?", ebt, content, rs.getInt("idword"), rs.getString("fcrid").trim(),
								rs.getString("datetimereset"));
					}while(!upd);
				}
			}while(rs.next());
		}
	}
	public void resetWordno2() throws SELVAVIAException,SQLException{
		// The join returns only rows whose FNORDER differs from wordno, so every returned row is
		// written without a further check.
		rs = Excecute.query("SELECT        variantmsseds.fcrid, variantmsseds.wordno,ITAP.dbo.editiontext.FNORDER " + 
				" FROM            variantmsseds inner join itap.dbo.editiontext on variantmsseds.fcrid=itap.dbo.editiontext.fcrid " + 
				"where variantmsseds.status=1 and itap.dbo.editiontext.FNORDER<>variantmsseds.wordno",stmt,epcon);
		if (!rs.next()) {
			System.out.println("Not Found");
		} else {
			boolean upd = false;
			do {
				System.out.println(rs.getDouble("fnorder"));
				System.out.println(rs.getDouble("wordno"));
				do{
					upd = update(epcon, "update variantmsseds set wordno=? where fcrid=?", rs.getDouble("fnorder"), rs.getString("fcrid").trim());
				}while(!upd);
			}while (rs.next());
		}
	}

	public void resetWordno() throws SELVAVIAException,SQLException{
		rs = Excecute.query("select fcrid, wordno from variantmsseds where status = 1 order by idword",stmt,epcon);
		ResultSet rspattern = null;
		ResultSet rssaveword = null;
		if (!rs.next()) {
			System.out.println("Not Found");
		} else {
			boolean upd = false;
			do {
				// A scrollable result is needed here because the code below jumps to the last row
				// and back. The trimmed fcrid is the lookup key.
				rspattern = query(mpcon, "select * from editiontext where fcrid=?", rs.getString("fcrid").trim());
				if(rspattern!=null&&rspattern.next()){
					// Moving to the last row and reading getRow counts the matches. For example,
					// two editiontext rows for one fcrid give row 2, and the record is only
					// printed as a problem.
					rspattern.last();
					int row = rspattern.getRow();
					// only a single matching edition text row is applied
					if(row==1){
						// Returns to the single row before its fields are read, since last() moved
						// the cursor.
						rspattern.absolute(1);
						if(rspattern.getDouble("fnorder")!=rs.getDouble("wordno")){
							System.out.println(rspattern.getDouble("fnorder"));
							System.out.println(rs.getDouble("wordno"));
							do{
								// The fcrid in the WHERE clause comes from the editiontext row,
								// trimmed, and not from the variantmsseds row.
								upd = update(epcon, "update variantmsseds set wordno=? where fcrid=?", rspattern.getDouble("fnorder"), rspattern.getString("fcrid").trim());
							}while(!upd);
						}
					}else{
						System.out.println("problem -> "+rs.getString("fcrid"));
					}
				}else{
					System.out.println(" Cannot Find ->"+rs.getString("fcrid"));
				}
				ConnectionFactory.closeResultSet(rspattern);
			}while (rs.next());
		}
		
	}
	public void convertABT() throws SELVAVIAException,SQLException{
		ABTDAO abt = new ABTDAO();
		// Unlike the other conversion passes, every row is written here, converted or not.
		rs = abt.searchABT(epcon, stmt);
		if (!rs.next()) {
			System.out.println("Not Found");
		} else {
			String content = "";
			String ebt = "";
			boolean upd = false;
			do{
				upd = false;
				content = "";
				ebt = "";
				content = rs.getString("content").trim();
				ebt = rs.getString("ebt").trim();
				if(Interchange.checkU2E(content)){
					content = Interchange.U2U(content);
				}
				if(Interchange.checkU2E(ebt)){
					ebt = Interchange.U2U(ebt);
				}
				System.out.println(rs.getString("idword").trim()+"      "+content+"      "+ebt);
				// This loop repeats until the ABTDAO write returns true. It does not go through
				// update, so the three-failure limit does not apply to it.
				do{
					upd = abt.updateABT_contentebt(epcon, stmt, content, ebt, rs.getInt("idword"));
				}while(!upd);
			}while(rs.next());
		}
	}
	public void convertEBT() throws SELVAVIAException,SQLException{
		rs = Excecute.query("select * from abt where ebt like '%?%'",stmt,epcon);
		ResultSet rspattern = null;
		ResultSet rssaveword = null;
		if (!rs.next()) {
			System.out.println("Not Found");
		} else {
			String content = "";
			String ebt = "";
			boolean upd = false;
			do{
				// Walks three levels: each abt row, each saveword row with its idword, and each
				// pattern row for that idpattern. Every pattern found writes its content into
				// abt.ebt, so when there are several matches the last one written stays.
				rssaveword = query(epcon, "select * from saveword where idword = ?", rs.getString("idword"));
				if(rssaveword!=null&&rssaveword.next()){
					do{
						rspattern = query(epcon, "select * from pattern where idpattern =  ?", rssaveword.getString("idpattern"));
						if(rspattern!=null&&rspattern.next()){
							do{
								System.out.println(rs.getString("ebt"));
								do{
									upd = update(epcon, "update abt set ebt=? where idword = ?", rspattern.getString("content").trim(), rs.getInt("idword"));
								}while(!upd);
							}while(rspattern.next());
						}
						// Each inner lookup is closed before the next saveword row opens a new
						// one.
						ConnectionFactory.closeResultSet(rspattern);
					}while(rssaveword.next());
				}
				ConnectionFactory.closeResultSet(rssaveword);
			}while(rs.next());
		}
	}
	public void convertPattern() throws SELVAVIAException,SQLException{
		rs = Excecute.query("select idpattern, content from pattern",stmt,epcon);
		if (!rs.next()) {
			System.out.println("Not Found");
		} else {
			String content = "";
			String ebt = "";
			boolean upd = false;
			do{
				// Any row with this idpattern is passed over and left unchanged.
				if(rs.getInt("idpattern")!=80450){
					upd = false;
					content = "";
					ebt = "";
					content = rs.getString("content").trim();
					if(Interchange.checkU2E(content)){
						content = Interchange.U2U(content);
						upd=true;
					}
					if(upd){
						do{
							upd = update(epcon, "update pattern set content=?"
									+" where idpattern = ?", content, rs.getInt("idpattern"));
						}while(!upd);
					}
				}
			}while(rs.next());
		}
	}
	public void convertVariantmsseds() throws SELVAVIAException,SQLException{
		// Only rows with idword from 1 through 5 are selected.
		rs = Excecute.query("select * from variantmsseds where idword BETWEEN 1 and 5 ORDER BY idword",stmt,epcon);
		if (!rs.next()) {
			System.out.println("Not Found");
		} else {
			String content = "";
			String ebt = "";
			boolean upd = false;
			do{
				upd = false;
				content = "";
				ebt = "";
				content = rs.getString("content").trim();
				if(Interchange.checkU2E(content)){
					content = Interchange.U2U(content);
					upd=true;
				}
				if(upd){
					do{
						// The key is idword together with the trimmed fcrid.
						upd = update(epcon, "update variantmsseds set content=?"
								+" where idword = ? and fcrid=?", content, rs.getInt("idword"), rs.getString("fcrid").trim());
					}while(!upd);
				}
			}while(rs.next());
		}
	}

	public void convertGroupword() throws SELVAVIAException,SQLException{
		rs = Excecute.query("select * from groupword",stmt,epcon);
		if (!rs.next()) {
			System.out.println("Not Found");
		} else {
			String content = "";
			String ebt = "";
			boolean upd = false;
			do{
				upd = false;
				content = "";
				ebt = "";
				content = rs.getString("content").trim();
				if(Interchange.checkU2E(content)){
					content = Interchange.U2U(content);
					upd=true;
				}
				if(upd){
					do{
						// Rows are matched by the id column alone.
						upd = update(epcon, "update groupword set content=?"
								+" where id = ?", content, rs.getInt("id"));
					}while(!upd);
				}
			}while(rs.next());
		}
	}

	public void convertCommentword() throws SELVAVIAException,SQLException{
		rs = Excecute.query("select * from commentword",stmt,epcon);
		if (!rs.next()) {
			System.out.println("Not Found");
		} else {
			String content = "";
			String ebt = "";
			boolean upd = false;
			do{
				upd = false;
				content = "";
				ebt = "";
				// The text lives in the comment column, not in content.
				content = rs.getString("comment").trim();
				if(Interchange.checkU2E(content)){
					content = Interchange.U2U(content);
					upd=true;
				}
				if(upd){
					do{
						upd = update(epcon, "update commentword set comment=?"
								+" where id = ?", content, rs.getInt("id"));
					}while(!upd);
					do{
						upd = update(epcon, "update commentword set comment=?"
								+" where id = ?", content, rs.getInt("id"));
					}while(!upd);
				}
			}while(rs.next());
		}
	}

	public void convertFootnote() throws SELVAVIAException,SQLException{
		// Only rows with status 1 are read, and the update repeats status=1 together with idword,
		// idgroup and idpage as its key.
		rs = Excecute.query("select * from footnote where status=1",stmt,epcon);
		if (!rs.next()) {
			System.out.println("Not Found");
		} else {
			String content = "";
			String ebt = "";
			boolean upd = false;
			do{
				upd = false;
				content = "";
				ebt = "";
				content = rs.getString("footnote").trim();
				if(Interchange.checkU2E(content)){
					content = Interchange.U2U(content);
					upd=true;
				}
				if(upd){
					do{
						upd = update(epcon, "update footnote set footnote=?"
								+" where status=1 and idword = ? and idgroup = ? and idpage = ?", content, rs.getInt("idword"), rs.getInt("idgroup"), rs.getInt("idpage"));
					}while(!upd);
				}
			}while(rs.next());
		}
	}

}
