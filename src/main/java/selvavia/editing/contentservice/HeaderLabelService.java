/*
 * Builds SelvaViaBean replies for header navigation over four levels (series, basetext, sutta,
 * section), read through HeaderDAO and ABTDAO. Each method first loads the system message list
 * through CommonService and returns a "false" reply at once if that list is null. Replies are then
 * built by SELVAVIAException.getSELVAVIAMessage from a message id, a payload and that list. Every
 * text column passes through Interchange.U2U after trimming, and exceptions are printed and turned
 * into an error reply.
 */
package selvavia.editing.contentservice;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.common.Interchange;
import selvavia.editing.dao.ABTDAO;
import selvavia.editing.dao.HeaderDAO;
import selvavia.editing.service.CommonService;
import selvavia.editing.ui.table.UnitBean;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;

public class HeaderLabelService {
	
	public SelvaViaBean getHeaderH1toH4(String h1,String h2,String h3,String h4, String unit, Connection ep) {
		ResultSet rs=null;
		Statement stmt=null;
		SELVAVIAException ue =null;
		CommonService commonservice=null;
		List<MessageBean> messagelist=null;
		int idmessage=0;
		SelvaViaBean uebean=null;
		HeaderDAO headerdao=null;
		String split=">",label="",series="",basetext="",
				sutta="",section="";
		
		try {
			commonservice=new CommonService();
			messagelist=commonservice.searchSystemMessage(ep,stmt,rs);
			ue = new SELVAVIAException();
			if(messagelist==null) return ue.getSELVAVIAMessage("false",idmessage, null,"",messagelist);
			
			
			headerdao=new HeaderDAO();
			rs=headerdao.searhH1toH4(h1,h2,h3,h4,unit,ep,stmt);

			if(rs!=null) {						
				if(rs.next()) {
					
					series=Interchange.U2U(rs.getString("seriesname").trim());
					basetext=Interchange.U2U(rs.getString("basetextname").trim());
					sutta=Interchange.U2U(rs.getString("suttaname").trim());
					section=Interchange.U2U(rs.getString("sectionname").trim());
					
					// unit "0" gives "basetext>sutta>section" and "-3" adds the series in front.
					// Any other unit is appended at the end, for example "S>B>Su>Se>12" for unit
					// "12".
					if(unit.equals("0")) {
						label=basetext+split+sutta+split+section;
					}else if(unit.equals("-3")) {
						label=series+split+basetext+split+sutta+split+section;
					}else
						label=series+split+basetext+split+sutta+split+section+split+unit;	
				}else {
					// No matching header still gives a "true" reply, with an empty label.
					label="";
				}				
			}else {
				label="";
			}
			uebean=new SelvaViaBean();
			uebean.setValue("true");
			uebean.setDescription(label);
			
		}catch(Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("HeaderLabelService","getHeaderH1toH4 ",0,"",messagelist,e);
		}
	return uebean;
	}
	
	
	public SelvaViaBean getTableH1toH4(Connection ep, int level, int id) {
		ResultSet rs=null;
		Statement stmt=null;
		SELVAVIAException ue =null;
		CommonService commonservice=null;
		List<MessageBean> messagelist=null;
		int idmessage=0;
		SelvaViaBean uebean=null;
		HeaderDAO headerdao=null;
		List<UnitBean> list=null;
		UnitBean bean=null;
		
		try {
			commonservice=new CommonService();
			messagelist=commonservice.searchSystemMessage(ep,stmt,rs);
			ue = new SELVAVIAException();
			if(messagelist==null) return ue.getSELVAVIAMessage("false",idmessage, null,"",messagelist);
			
			headerdao=new HeaderDAO();
			list=new ArrayList<>();
			
			// level selects the query: level 1 ignores id, and levels 2 to 4 use id as the parent
			// key. An empty result returns "false" with message 10, 110, 111 or 112. A level
			// outside 1 to 4 leaves rs null, so the loop below throws and the catch returns the
			// error reply.
			switch(level) {
			case 1: 
				rs=headerdao.searchSeries(ep,stmt);
				if(!rs.next()) {
					idmessage=10;
					return ue.getSELVAVIAMessage("false",idmessage, null,"level",messagelist);
				}
				break;
			case 2:
				rs=headerdao.searchBasetextByIdsereis(ep,stmt, id);
				if(!rs.next()) {
					idmessage=110;
					return ue.getSELVAVIAMessage("false",idmessage, null,"level",messagelist);
				}
				break;
			case 3:
				rs=headerdao.searchSuttaByIdbasetext(ep,stmt, id);
				if(!rs.next()) {
					idmessage=111;
					return ue.getSELVAVIAMessage("false",idmessage, null,"level",messagelist);
				}
				break;
			case 4:
				rs=headerdao.searchSectionByIdsutta(ep,stmt, id);
				if(!rs.next()) {
					idmessage=112;
					return ue.getSELVAVIAMessage("false",idmessage, null,"level",messagelist);
				}
				break;
			default:
				break;
			}
			// A do-while is needed because the switch has already moved the cursor to the first
			// row; a plain while would drop that row.
			do{
				bean=new UnitBean();
				bean.setIdh(rs.getInt("id"));
				bean.setContent(Interchange.U2U(rs.getString("fcname").trim()));
				list.add(bean);
			}while(rs.next());
					
			return ue.getSELVAVIAMessage("true",idmessage, list,"",messagelist);
			
		}catch(Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("HeaderLabelService","getTableH1toH4 ",0,"",messagelist,e);
		}
	}
		
	public SelvaViaBean getUnit(Connection ep,int idseries,int idbasetext,int idsutta,int idsection,String sp) {
		ResultSet rs=null;
		Statement stmt=null;
		SELVAVIAException ue =null;
		CommonService commonservice=null;
		List<MessageBean> messagelist=null;
		int idmessage=0;
		SelvaViaBean uebean=null;
		HeaderDAO headerdao=null;
		int idh=0;
		ABTDAO abtdao=null;
		int unitno=0,line=0;
		String tmpstr="";
		List<UnitBean> list=null;
		UnitBean bean=null;
		
		try {
			commonservice=new CommonService();
			messagelist=commonservice.searchSystemMessage(ep,stmt,rs);
			ue = new SELVAVIAException();
			if(messagelist==null) return ue.getSELVAVIAMessage("false",idmessage, null,"",messagelist);
			
			headerdao=new HeaderDAO();
			rs=headerdao.searchHeaderByIdH1toH4(ep,stmt,idseries,idbasetext,idsutta,idsection);
			if(!rs.next()) {
				idmessage=10;
				return ue.getSELVAVIAMessage("false",idmessage, null,"idh in header",messagelist);
			}
			idh=rs.getInt("idh");
			
			abtdao=new ABTDAO();
			rs=abtdao.searchABTByIdh(ep,stmt,idh);
			if(!rs.next()) {
				idmessage=10;
				return ue.getSELVAVIAMessage("false",idmessage, null,"idh in abt",messagelist);
			}
			
			list=new ArrayList<>();
			// Rows are grouped by consecutive unitno; each change of unitno opens a new bean and
			// first stores the text collected for the previous one. Because unitno starts at 0, a
			// first row with unitno 0 opens no bean.
			do{
				bean=new UnitBean();
				if(unitno!=rs.getInt("unitno")) {
					if(unitno!=0) {
						list.get(list.size()-1).setContent(tmpstr);
					}
					unitno=rs.getInt("unitno");
					line=rs.getInt("lineno");
					bean.setIdh(unitno);
					bean.setContent("");
					list.add(bean);
					tmpstr="";
				}
				
				
				// Only rows on the first line number of a unit are collected. For example, rows
				// with lineno 1,1,2,1 append the first two, joined by sp; the row with lineno 2
				// sets line to 0, so the last row is skipped.
				if(line==rs.getInt("lineno")) {
					if(!tmpstr.isEmpty()) 
						tmpstr+=sp;
					
					// Uses the trimmed ebt column, falling back to the trimmed content column when
					// ebt is blank.
					tmpstr+=Interchange.U2U((rs.getString("ebt").trim().isEmpty()?rs.getString("content").trim():rs.getString("ebt").trim()));
				}else {
					line=0;
				}
				
			}while(rs.next());
			
			// The last unit's text is stored here because no later change of unitno triggers it.
			// An empty list throws here and ends in the error reply.
			list.get(list.size()-1).setContent(tmpstr);
					
			return ue.getSELVAVIAMessage("true",idmessage, list,"",messagelist);
			
		}catch(Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("HeaderLabelService","getTableH1toH4 ",0,"",messagelist,e);
		}
	}
	
	
}
