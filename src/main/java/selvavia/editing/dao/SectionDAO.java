package selvavia.editing.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import selvavia.editing.bean.itap.CollectionBean;
import selvavia.editing.common.Interchange;
import selvavia.editing.common.SelvaViaDateUtil;
import selvavia.editing.connection.Excecute;
import selvavia.exception.SELVAVIAException;

public class SectionDAO {

	public SectionDAO() {
		
	}

	public ResultSet searchAll(Connection oConn, Statement stmt) throws SELVAVIAException {   
    String query="SELECT fcrid, fcedition, fcname, fnseq, idseries, idbasetext, idsutta, id, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline from section  ORDER BY id";             
    return Excecute.query(query, stmt, oConn); 
	}
	
	public ResultSet searchByFcrid(Connection oConn, Statement stmt, String fcrid) throws SELVAVIAException {   
    String query = "SELECT  [section].fcrid," + "[section].fcedition," + "[section].fcname, [section].fnseq, [section].idseries,"
            + "[section].idbasetext," + "[section].idsutta," + "[section].id, "
            + " [section].fcbegcsnum," + "[section].fcendcsnum," + "[section].fcbcsline, [section].fcecsline "
            + "FROM [section]" 
            + " WHERE [section].fcrid = '"   
            + fcrid.trim() + "'";
    return Excecute.query(query, stmt, oConn); 
	}
	 
	public boolean updateSection(Connection oConn, Statement stmt, CollectionBean collectionbean) throws SELVAVIAException {   
    String query="UPDATE  section SET  fcname = '"+collectionbean.getFcname()+"', fcbegcsnum='"+collectionbean.getFcbegcsnum().trim()+"', fcendcsnum='"+collectionbean.getFcendcsnum().trim()
            +"', fcbcsline='"+collectionbean.getFcbcsline().trim()+"', fcecsline='"+collectionbean.getFcecsline().trim()+"' where fcrid = '"+collectionbean.getFcrid().trim()+"'";             
    return Excecute.excute(query, stmt, oConn);     
	}   
   
	 public boolean updateSection_(Connection oConn, Statement stmt, CollectionBean collectionbean) throws SELVAVIAException {   
	    String query="UPDATE  section SET  fcname = '"+Interchange.convert(collectionbean.getFcname())+"' where fcrid = '"+collectionbean.getFcrid().trim()+"'";             
	    return Excecute.excute(query, stmt, oConn);     
		}   
	 
	 
	public boolean addSection(Connection oConn, Statement stmt, CollectionBean collectionbean, int idseries,int idbasetext,int idsutta) throws SELVAVIAException {   
		String query="INSERT INTO section (fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline, id, idbasetext, idsutta) "
				+ "VALUES ('"+collectionbean.getFcrid().trim() +"','"
				+ collectionbean.getFcedition().trim()+"','"
				+ collectionbean.getFcname().trim()+"',"
				+ collectionbean.getFnseq()+","
				+ idseries+",'"
				+SelvaViaDateUtil.dbgetCurrentDateTimeStamp()+"','"
				+ collectionbean.getFcbegcsnum().trim()+"','"
				+ collectionbean.getFcendcsnum().trim()+"','"
				+ collectionbean.getFcbcsline().trim()+"','"
				+ collectionbean.getFcecsline().trim()+"',(SELECT ISNULL(MAX(id), 0) + 1 From section ),"
				+ idbasetext+","
				+ idsutta+")";
		return Excecute.excute(query, stmt, oConn);
		}

	public boolean addSection_(Connection oConn, Statement stmt, CollectionBean collectionbean, int idseries,int idbasetext,int idsutta) throws SELVAVIAException {   
		String query="INSERT INTO section (fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline, id, idbasetext, idsutta) "
				+ "VALUES ('"+collectionbean.getFcrid().trim() +"','"
				+ collectionbean.getFcedition().trim()+"','"
				+ Interchange.convert(collectionbean.getFcname().trim())+"',"
				+ collectionbean.getFnseq()+","
				+ idseries+",'"
				+SelvaViaDateUtil.dbgetCurrentDateTimeStamp()+"','"
				+ collectionbean.getFcbegcsnum().trim()+"','"
				+ collectionbean.getFcendcsnum().trim()+"','"
				+ collectionbean.getFcbcsline().trim()+"','"
				+ collectionbean.getFcecsline().trim()+"',(SELECT ISNULL(MAX(id), 0) + 1 From section ),"
				+ idbasetext+","
				+ idsutta+")";
		return Excecute.excute(query, stmt, oConn);
   }
  
	public boolean addSection(Connection oConn, Statement stmt, String fcrid,String fcedition, String fcname, int fnseq,int idseries,int idbasetext,int idsutta,String fcbegcsnum, String fcendcsnum,String fcbcsline,String fcecsline) throws SELVAVIAException {   
		String query="INSERT INTO section (fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline, id, idbasetext, idsutta) "
				+ "VALUES ('"
				+ fcrid+"','"
				+ fcedition+"','"
				+ Interchange.convert(fcname)+"',"
				+ fnseq+","
				+ idseries+",'"
				+SelvaViaDateUtil.dbgetCurrentDateTimeStamp()+"','"
				+ fcbegcsnum +"','"
				+ fcendcsnum +"','"
				+ fcbcsline  +"','"
				+ fcecsline  +"',(SELECT ISNULL(MAX(id), 0) + 1 From section ),"
				+ idbasetext+","
				+ idsutta+")";
		return Excecute.excute(query, stmt, oConn);
		}
	
	public int  addSection(ResultSet rs,Connection oConn, Statement stmt, CollectionBean collectionbean, int idseries,int idbasetext,int idsutta) throws SELVAVIAException {   
		String query="INSERT INTO section (fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline, id, idbasetext, idsutta) ";
		String values = "VALUES ('"+collectionbean.getFcrid().trim() +"','"
				+ collectionbean.getFcedition().trim()+"','"
				+ collectionbean.getFcname().trim()+"',"
				+ collectionbean.getFnseq()+","
				+ idseries+",'"  
				+SelvaViaDateUtil.dbgetCurrentDateTimeStamp()+"','"
				+ collectionbean.getFcbegcsnum().trim()+"','"
				+ collectionbean.getFcendcsnum().trim()+"','"
				+ collectionbean.getFcbcsline().trim()+"','"
				+ collectionbean.getFcecsline().trim()+"',(SELECT ISNULL(MAX(id), 0) + 1 From section ),"
				+ idbasetext+","
				+ idsutta+")";
		return Excecute.excute(query,values,stmt,oConn,rs,"id");  
	   }
	
	public int  addSection_(ResultSet rs,Connection oConn, Statement stmt, CollectionBean collectionbean, int idseries,int idbasetext,int idsutta) throws SELVAVIAException {   
		String query="INSERT INTO section (fcrid, fcedition, fcname, fnseq, idseries, lastupd, fcbegcsnum, fcendcsnum, fcbcsline, fcecsline, id, idbasetext, idsutta) ";
		String values = "VALUES ('"+collectionbean.getFcrid().trim() +"','"
				+ collectionbean.getFcedition().trim()+"','"
				+ Interchange.convert(collectionbean.getFcname().trim())+"',"
				+ collectionbean.getFnseq()+","
				+ idseries+",'"
				+SelvaViaDateUtil.dbgetCurrentDateTimeStamp()+"','"
				+ collectionbean.getFcbegcsnum().trim()+"','"
				+ collectionbean.getFcendcsnum().trim()+"','"
				+ collectionbean.getFcbcsline().trim()+"','"
				+ collectionbean.getFcecsline().trim()+"',(SELECT ISNULL(MAX(id), 0) + 1 From section ),"
				+ idbasetext+","
				+ idsutta+")";
		return Excecute.excute(query,values,stmt,oConn,rs,"id");  
	   }
  
	public ResultSet searchSectionBySuttaFcrid(Connection oConn, Statement stmt, String suttafcrid) throws SELVAVIAException {   				
     String query = "SELECT  [section].fcrid," + "[section].fcedition," + "[section].fcname," + "[section].fnseq," + "[section].idseries," 
                 + " [section].idbasetext," + "[section].idsutta,"	+ "[section].id,[section].lastupd,[section].fcbegcsnum," 
                 + " [section].fcendcsnum," + "[section].fcbcsline,[section].fcecsline,sutta.fcrid AS suttafcrid"
                 + " FROM [section] INNER JOIN  sutta ON  [section].idsutta =  sutta.id"
                 + " WHERE sutta.fcrid = '"+suttafcrid.trim() +"'";			
    return Excecute.query(query, stmt, oConn);
  }

	public ResultSet searchHeader(Connection oConn, Statement stmt, String fcridh4) throws SELVAVIAException {   
	  String query="SELECT  [section].idseries,"
	  		+ " [section].idbasetext,"
	  		+ " [section].idsutta,  series.fcrid AS fcridseries,"
	  		+ " basetext.fcedition AS fceditionbasetext, "
	  		+ " basetext.fcrid AS fcridbasetext, sutta.fcrid AS fcridsutta, "
	  		+ " [section].fcrid AS fcridsection,"
	  		+ " header.idh ,[section].id AS idsection FROM [section] INNER JOIN"
	  		+ "  series ON  [section].idseries =  series.id INNER JOIN "
	  		+ " basetext ON  [section].idbasetext =  basetext.id INNER JOIN "
	  		+ " sutta ON  [section].idsutta =  sutta.id INNER JOIN"
	  		+ "  header ON  [section].id =  header.idsection"
	  		+ " AND  [section].idsutta =  header.idsutta AND  [section].idbasetext = "
	  		+ " header.idbasetext AND  [section].idseries =  header.idseries"
	  		+ " WHERE  [section].fcrid = '"+fcridh4+"'";  
      
      return Excecute.query(query, stmt, oConn);
   }
	
	public ResultSet searchBasetextStatus(Connection oConn, Statement stmt, String h4) throws SELVAVIAException {
		
		String query = "SELECT  basetext.fcedition,basetext.db,basetext.status "
				+ " FROM basetext INNER JOIN  [section] ON  [section].idbasetext =  basetext.id"
				+ " WHERE [section].fcrid = '"+ h4.trim() +"'";        
         return Excecute.query(query, stmt, oConn);
	}

}
