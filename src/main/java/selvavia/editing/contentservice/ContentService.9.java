package selvavia.editing.contentservice;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.common.HtmlEntities;
import selvavia.editing.common.Interchange;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.dao.ABTDAO;
import selvavia.editing.dao.FootnoteDAO;
import selvavia.editing.dao.PatternDAO;
import selvavia.editing.service.CommonService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;

/**
 * Holds the style and text fields used for building labels, the DAO references,
 * and the method that looks up a pattern label for a given fcrid and returns it
 * as an HTML fragment.
 */
public class ContentService {
	
	/*下面的变量名称里	
		  isExtraword ---> word 为extraword
		  isEM     ---->是否有em值
	*/
	private String extraword="*";
	private String red = "color:red;" ;
	private String green = "color:green;";
	private String blue ="color:blue;";
	private String ul="text-decoration:underline;";
	private String italic="font-style:italic;";
	private String quote="'";
	private String less="<";
	private String greater=">";
	private String id="id";
	private String label="label";
	private String equal="=";
	private String slash="/";
	private String style="style";
	
	String mgroup="MP";
	String egroup="EP";
	
	FootnoteDAO footnotedao=null;

	PatternDAO patterndao=null;

	public SelvaViaBean searchPatternLabel(Connection ep,String fcrid) {
		ResultSet rs = null;
		Statement stmt =null;
		SELVAVIAException ue=null;
		CommonService commonservice=null;
		List<MessageBean> messagelist = null;
		int idmessage=0;
		ABTDAO abtdao=null;
		String tmpstr="";
		int idword=0,idgroup=0,idh=0,unitno=0,flag=0,countpattern=0,countchoose=0;
		boolean isEm=false;
		int countfootnote=0;
		boolean isExtraword =false;
		StringBuilder sb=null;
		try{
        	commonservice=new CommonService();
        	messagelist=commonservice.searchSystemMessage(ep, stmt, rs);
        	ue =new SELVAVIAException();
        	if(messagelist==null){
        		return ue.getSELVAVIAMessage("false",idmessage,null,"",messagelist);
        	}
            abtdao=new ABTDAO();
            rs=abtdao.searchABTByFcrid(ep,fcrid,stmt);
            if(!rs.next()){
            idmessage=90;//没有查到abt的数据
            return ue.getSELVAVIAMessage("false",idmessage,null,"abtdao.searchABTByFcrid",messagelist);
           }
            do{
            	if(idword==0){
            		// The first row is detected by idword still being 0; later rows keep
            		// isExtraword only while their content also equals extraword, so it ends true
            		// only when every row is "*".
            		if(Interchange.U2U(rs.getString("content")).trim().equals(extraword)){
                		isExtraword =true;
                	}
            	}else{
            		if(isExtraword&&Interchange.U2U(rs.getString("content")).trim().equals(extraword)){
                		isExtraword =true;//如果一开始是extractword,后面还是extraword
                	}else{
                		isExtraword =false;//如果一开始是extractword,后面不是extraword,extraword =false
                	}
            	}
            	    
            	idword= rs.getInt("idword");
	            	idgroup= rs.getInt("idgroup");
	            	idh=rs.getInt("idh");
	            	unitno=rs.getInt("unitno");
	            // Row contents are trimmed and joined by single spaces, e.g. "a" and "b" give "a
	            // b".
	            tmpstr = tmpstr.isEmpty()?Interchange.U2U(rs.getString("content")).trim():
	            	tmpstr+" "+Interchange.U2U(rs.getString("content")).trim();
            }while(rs.next());
            
            //检索patter
            patterndao=new PatternDAO();
            // An fcrid starting with "MP" or "EP" gives flag 2 and lookups by idgroup; any other
            // gives flag 1 and lookups by idword. An fcrid shorter than two characters throws here
            // and ends in the error result.
            flag= fcrid.substring(0,2).equals(mgroup)||fcrid.substring(0,2).equals(egroup)?2:1;
            rs=patterndao.searchPatternByIdwordGroup(ep, stmt, flag==1?idword:idgroup,flag);
            if(!rs.next()){
	            idmessage=90;//没有查到pattern的数据
	            return ue.getSELVAVIAMessage("false",idmessage,null,"patterndao.searchPatternByIdwordGroup",messagelist);
	        }
            do{
            	countpattern++;
            	if(rs.getInt("choose")==1){
            		countchoose++;
            		// Only chosen rows can set isEm: either an emen_datetime is present or em is 1
            		// or 2.
            		if(rs.getTimestamp("emen_datetime")!=null){
            			isEm =true;
            		}
            		if(rs.getInt("em")==1||rs.getInt("em")==2){
            			isEm =true;
            		}
            		
            	}
            }while(rs.next());
            // Only with exactly one chosen pattern does its content replace the joined ABT text.
            // With none or several, the ABT text stays.
            if(countchoose==1){//有一个选中的
            	tmpstr="";
	            // first() needs a scrollable result set; a forward-only one throws here.
	            rs.first();//将游标移动到开头
	            do{
	            	if(rs.getInt("choose")==1){
	            		tmpstr=Interchange.U2U(rs.getString("content"));
	            		break;
	            	}
	            }while(rs.next());
            }
	        
            // Encoding runs after the text source is picked, so both sources are escaped.
            tmpstr=HtmlEntities.encode(tmpstr);
            
            //footnote  检索
            rs=footnotedao.searchFootnoteByIdwordgroup(ep,stmt, flag==1?idword:idgroup, flag);
            if(rs.next()){
		         do{
		        	 countfootnote++;
		         }while(rs.next());
            }
	
	         StringBuilder sb1=new StringBuilder();
			 // The id attribute is single-quoted, so quotes in fcrid become &#39;.
			 sb1.append(less+label+" "+id+equal+quote+HtmlEntities.encode(fcrid.trim()).replace(quote,"&#39;")+quote+" ");
			 // With one choice, a plain label is written unless italic, underline or green
			 // applies. Otherwise the colour is blue for no choice and red for several.
			 if(countchoose==1){
				 if((!isExtraword)&&countfootnote==0&&!isEm){
					 sb1.append(greater+tmpstr+less+slash+label+greater);
				 }else{
					 sb1.append(style+equal+quote+(isExtraword?italic:"")+(countfootnote==0?"":ul)+(isEm?green:"")+quote+greater+tmpstr+less+slash+label+greater);
				 }
			 }else{
				sb1.append(style+equal+quote+(isExtraword?italic:"")+(countfootnote==0?"":ul)+
						   (countchoose==0?blue:red)+quote+greater+tmpstr+less+slash+label+greater);
			 }
           return ue.getSELVAVIAMessage("true",idmessage,null,sb1.toString(),messagelist);
           
		}catch (Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("ContentService","searchPatternLabel ",0,"",messagelist,e);
		} finally {
			ConnectionFactory.closeResultSet(rs);
			rs=null;
			ConnectionFactory.closeStatement(stmt);
			stmt=null;
			if(messagelist!=null) {
				messagelist.clear();
				messagelist=null;
			}
			commonservice=null;
			ue=null;
		}
		
	}



	
}
