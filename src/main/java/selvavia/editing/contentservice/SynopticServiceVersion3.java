/*
 * Builds the data for a synoptic view that sets the base words of a unit against the variants
 * recorded for each info card. Each public method first loads the system messages through
 * CommonService and builds its SelvaViaBean result with SELVAVIAException. The three synoptic
 * searches also get the edition's EP connection from CommonService. searchAllUnitBySection and
 * searchLineGridBean give one text per unit or per line, taken from ABT in EP, and fall back to
 * the adjusted basetext in MP. searchSynopticLabel merges MP words, EP words and edition text
 * variant rows into one HTML table. searchAllUnitBySection also appends missing info codes to the
 * edition's variant sorting, whose seq values later order the variant rows of searchSynopticLabel.
 */
package selvavia.editing.contentservice;

import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.bean.ep.synoptic.SynopticLineGridBean;
import selvavia.editing.bean.ep.synoptic.SynopticUnitGridBean;
import selvavia.editing.bean.itap.InfocardBean;
import selvavia.editing.common.Interchange;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.dao.ABTDAO;
import selvavia.editing.dao.SectionDAO;
import selvavia.editing.dao.VariantmssedsDAO;
import selvavia.editing.dao.WordDAO;
import selvavia.editing.service.CommonService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.BasetextItapService;
import selvavia.itapdb.service.EditionResultService;
import selvavia.itapdb.service.EditiontextService;

/**
 * Has no fields: every method gets its connections as parameters and keeps its state in locals, so
 * calls share nothing through the instance.
 */
public class SynopticServiceVersion3 {
	
	//Print message
	private void print(String text){
		// Writes to standard output; searchSynopticLabel uses it to print the finished table.
		System.out.println(text);
	}
	
	//Encode text for html content and attribute values
	private static String escapeHtml(String text){
		// Works one char at a time and replaces the five characters that carry meaning in HTML
		// text and in quoted attributes; for example a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
		// Null comes back as null, and StringBuilder.append would then write it as the text null.
		if(text==null){
			return null;
		}
		StringBuilder out = new StringBuilder(text.length());
		for(int k=0;k<text.length();k++){
			char c = text.charAt(k);
			switch(c){
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	/**
	 * Searching all data from ABT in Synoptic Table
	 * Content falls back to the adjusted basetext in MP when ABT has none
	 **/
	public SelvaViaBean searchAllUnitBySection(Connection epdb, Connection ephistory,Connection mp, String fcrid) {
		// Gives one SynopticUnitGridBean per unit number in the section's fcbegcsnum..fcendcsnum
		// range, each holding that unit's words joined by spaces. Early returns give a "false"
		// bean when the messages, the header key or the section row are missing. Exceptions raised
		// after the exception object exists become an error bean in the catch.
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException  ue = null;
		SelvaViaBean uebean = null;
		CommonService commonservice=null;
		List<MessageBean> messagelist= null;
		int idmessage;
		ArrayList<String> headerkey = null;
		SectionDAO sectiondao = null;
		int idh;
		int indexidh=9;
		int idsection;
		int indexidsection=7;
		Connection epcon = null;
		String fcedition = "";
		int indexfcedition=4;
		int i,j;
		BasetextItapService basetextitapservice = null;
		
		//inflate SelvaViaBean for display search grid
		SynopticUnitGridBean bean=null;
		List<SynopticUnitGridBean> list = null;
		
		StringBuilder sb = null;
	
		String tmpstr="";
		VariantmssedsDAO variantmssedsdao = null;
		ArrayList<String> infocardlist = null;
		EditiontextService editiontextservice = null;
		ArrayList<Integer> infocardseqlist = null;//seq of each stored info
		try {
			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(epdb, stmt, rs);
			
			ue = new SELVAVIAException(); 
			
			if(messagelist==null){//control message for option program
				uebean = ue.getSELVAVIAMessage("false", 0, null, "",messagelist);
				return uebean;
			}
			
			headerkey = commonservice.searchHeaderEPKey(epdb,stmt,rs,fcrid,indexfcedition);
			if(headerkey==null || headerkey.size()==0){
				//not found id header key
				uebean = ue.getSELVAVIAMessage("false", 6, null, "",messagelist);
				return uebean; 
			}
							
			// The header key is a list of strings read by fixed position: index 9 gives idh, 7 the
			// section id and 4 the edition. A shorter list throws IndexOutOfBoundsException, which
			// the catch turns into an error bean.
			idh = Integer.parseInt(headerkey.get(indexidh));
			idsection = Integer.parseInt(headerkey.get(indexidsection));
			fcedition = headerkey.get(indexfcedition);
		
					
			//search first Unitno and last unitno
			sectiondao = new SectionDAO();
			rs = sectiondao.searchByFcrid(epdb,stmt, fcrid);
			if(rs.next()){
				// Both bounds are trimmed before parsing, so padded values work, but a blank or
				// non-numeric value throws NumberFormatException and ends in the catch. For bounds
				// 5 and 7 the loop below yields units 5, 6 and 7. If the begin is above the end,
				// the loop does not run: the sorting sync is skipped and an empty list is returned
				// as success.
				i = Integer.parseInt(rs.getString("fcbegcsnum").trim());
				j = Integer.parseInt(rs.getString("fcendcsnum").trim());
			}else{
				//not found first , last for id section
				uebean = ue.getSELVAVIAMessage("false", 8, null, "",messagelist);
				return uebean; 
			}
			
			//EP connection of the edition
			epcon = commonservice.getEPConnection(epdb, ephistory, stmt, rs, fcedition);	
			
			basetextitapservice = new BasetextItapService();
			ABTDAO abtdao = new ABTDAO();
			
			sb = new StringBuilder();
			list = new ArrayList<SynopticUnitGridBean>();
			
			variantmssedsdao = new VariantmssedsDAO();
			editiontextservice = new EditiontextService();
			
			for(int l=i;l<=j;l++){
				/*****sorting info *****/
				if(l==i){
					//search variant sorting
					ConnectionFactory.closeResultSet(rs);
					// The sorting sync runs once, on the first unit. It reads the edition's
					// current infocard and seq pairs into two parallel lists that are kept in step
					// index by index.
					rs = variantmssedsdao.searchVariantSorting(epcon, stmt, fcedition);
					if(rs!=null && rs.next()){
						infocardlist = new ArrayList<String>();
						infocardseqlist = new ArrayList<Integer>();
						do{
							infocardlist.add(rs.getString("infocard"));
							infocardseqlist.add(rs.getInt("seq"));
						}while(rs.next());
					}						
					
					//compare info with DBMP to get new info variant
					ConnectionFactory.closeResultSet(rs);
					// Each info code from MP that is not yet in the sorting list is inserted with
					// the number after the seq stored last in the list. It is then added to both
					// lists, so a repeat of the same code later in this result set is not inserted
					// again. Example: with seqs [1, 2, 3] and new codes X and Y, X gets 4 and Y
					// gets 5.
					rs = editiontextservice.searchVariant(mp, stmt, fcedition);
					if(rs!=null && rs.next()){
						boolean flagm=false;
						int countseq = 0;
						if(infocardlist!=null){
							do{
								flagm = false;
								for(int u=0;u<infocardlist.size();u++){
									// Codes are compared after trimming on both sides, so padding
									// in either database does not count as a different code.
									if(infocardlist.get(u).trim().equals(rs.getString("fcdcicode").trim())){
										flagm = true;
										break;
									}
								}
								if(flagm == false){
									//add new info variant sorting after last seq
									countseq = infocardseqlist.get(infocardseqlist.size()-1);
									countseq+=1;
									do{
										flagm = variantmssedsdao.addVariantSorting(epcon, stmt, fcedition, rs.getString("fcdcicode").trim(), countseq);
									}while(flagm==false);
									//add info to infocardlist
									infocardlist.add(rs.getString("fcdcicode").trim());
									infocardseqlist.add(countseq);
								}
							}while(rs.next());
						}else{
							//no sorting yet, number the info variants from 1
							do{
								// With no sorting rows yet, codes are numbered 1, 2, 3 and so on
								// in result order. These entries are not added to infocardlist,
								// which is consulted only during this first unit.
								countseq+=1;
								do{
									flagm = variantmssedsdao.addVariantSorting(epcon, stmt, fcedition, rs.getString("fcdcicode").trim(), countseq);
								}while(flagm==false);
							}while(rs.next());
						}								
					}					
					
				}
				
				bean = new SynopticUnitGridBean();
				bean.setFcedition(fcedition);
				bean.setIdh(idh);
				bean.setUnitno(l);	
				
				//search first line of the unit from ABT
				ConnectionFactory.closeResultSet(rs);
				// Each row returned for idh and unit l adds one word to the unit text, in the
				// order the rows arrive.
				rs = abtdao.searchABTByIdhUnitNo_MinLine(epcon, stmt, idh, l);					
				if(!rs.next()){
					// This placeholder is overwritten below by the builder content, which is
					// a single space when MP has no rows either.
					bean.setContent(" ");
					
					//############################Begin get content from BT (MP) #############################
					//get content from adjusted Basetext
					ConnectionFactory.closeResultSet(rs);
					rs = basetextitapservice.searchFirstLastLineAdjustedBasetext(mp, fcedition, Integer.toString(l), stmt, 1);
					//check is new data or old data
					if(!rs.next()){
						//no data
						bean.setContent(" ");
						sb.setLength(0);
						sb.append(" ");
					}else{
						//get old data
						sb.setLength(0);
						// Words are trimmed and joined with one space; the length check keeps the
						// first word free of a leading space, so rows A and B give "A B".
						do {
							if (sb.length() == 0) {
								sb.append(rs.getString("FCWORD_ORG").trim());
							} else {
								sb.append(" ");
								sb.append(rs.getString("FCWORD_ORG").trim());
							}
						}while(rs.next());
					}
					//############################End get content from BT (MP) #############################
				}else{
					sb.setLength(0);
					do{
						// The ebt column is used unless it is blank after trimming; then the
						// content column is used untrimmed. A null ebt throws NullPointerException
						// here and ends in the catch.
						tmpstr = rs.getString("ebt").trim();
						if(tmpstr.isEmpty()){
							tmpstr = rs.getString("content");
						}
						tmpstr = Interchange.U2U(tmpstr);					
						if (sb.length()==0) {
							sb.append(tmpstr);
						} else {
							sb.append(" ");
							sb.append(tmpstr);
						}
					}while(rs.next());
				}
				
				// Both branches leave the unit text in sb, which is reused across units and
				// cleared before each fill, so this single set replaces the placeholder set
				// earlier.
				bean.setContent(sb.toString());
				list.add(bean);				
			}
			uebean = ue.getSELVAVIAMessage("true", 0, list, "",messagelist);
		} catch (Exception e) {
			e.printStackTrace();
			uebean = ue.getSELVAVIAMessage("SynopticServiceVersion3","searchAllUnitBySection ", 0, "",messagelist, e);
			
		} finally{
			// Only the result set and the local statement are closed here. The EP connection from
			// CommonService and the passed connections are not closed by this method.
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist!=null){
				messagelist.clear();
				messagelist = null;
			}
			commonservice = null;
			ue = null;			
		}
		return uebean;
	}
	
	
	/**
	 * Searching all lines of a unit from ABT in Synoptic Table
	 * Content falls back to the adjusted basetext in MP when ABT has none
	 **/
	public SelvaViaBean searchLineGridBean(Connection epdb, Connection ephistory,Connection mp, String fcedition, int unitno) {
		// Gives one SynopticLineGridBean per line of a unit, holding the line number as text and
		// the line's words joined by spaces. Lines come from ABT in EP. MP's adjusted basetext is
		// read only when ABT has no row for the edition and unit.
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException  ue = null;
		SelvaViaBean uebean = null;
		CommonService commonservice=null;
		List<MessageBean> messagelist= null;
		int idmessage;
		ABTDAO abtdao = null;
		Map<Integer,ArrayList<String>> map = null;
		ArrayList<Integer> line = null;
		ArrayList<String> content = null;
		
		//inflate SelvaViaBean for display search grid
		SynopticLineGridBean bean=null;
		List<SynopticLineGridBean> list = null;
		Connection epcon = null;
		BasetextItapService basetextitapservice = null;
		String tmpstr=null;
		StringBuilder sb = null;
		int tmpint=0;
		
		try {
			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(epdb, stmt, rs);
			
			ue = new SELVAVIAException(); 
			
			if(messagelist==null){//control message for option program
				uebean = ue.getSELVAVIAMessage("false", 0, null, "",messagelist);
				return uebean;
			}
	
			//EP connection of the edition
			epcon = commonservice.getEPConnection(epdb, ephistory, stmt, rs, fcedition);
			
			abtdao = new ABTDAO();
			map = new HashMap<Integer,ArrayList<String>>();
			line = new ArrayList<Integer>();
			
			rs = abtdao.searchABTByFceditionUnitno(epcon, stmt, fcedition, unitno);			
			if(!rs.next()){
				//search content in Basetext				
				basetextitapservice = new BasetextItapService();
				
				//search all basetext for that unit no
				ConnectionFactory.closeResultSet(rs);
				rs = basetextitapservice.searchAdjustedBasetext(mp, fcedition, Integer.toString(unitno), stmt);
				
				if (rs.next() ) {
					tmpstr = "";
					//take one entry per compound word group
					do {
						// tmpstr holds the group id of the previously taken row, so within a run
						// of rows with the same trimmed fcgroupid only the first row is taken. An
						// empty group id passes the isEmpty test, so such rows are always taken.
						// Example: group ids G1, G1, G2 take the first G1 row and the G2 row.
						if(tmpstr.isEmpty() || !tmpstr.equals(rs.getString("fcgroupid").trim())){
							//add content
							tmpstr = rs.getString("FCWORD_ORG");
							tmpstr = Interchange.U2U(tmpstr);
							
							//search content from map
							if(map.containsKey(rs.getInt("fccsline"))){
								content = map.get(rs.getInt("fccsline"));
							}else{
								content = new ArrayList<String>();
							}
							content.add(tmpstr);					
							map.put(rs.getInt("fccsline"), content);
							if(line.size()==0){
								line.add(rs.getInt("fccsline"));
							}else if(line.get(line.size()-1)!=rs.getInt("fccsline")){
								line.add(rs.getInt("fccsline"));
							}
							
							tmpstr = rs.getString("fcgroupid").trim();
						}
					} while (rs.next());					
				}
			}else{
				//search content in abt
				tmpint = 0;
				do{
					// In the ABT branch every row is taken: ebt is used unless empty, in which
					// case content is used instead.
					tmpstr = rs.getString("ebt");
					if(tmpstr.isEmpty()){
						tmpstr = rs.getString("content");
					}
					tmpstr = Interchange.U2U(tmpstr);
					
					//search content from map
					if(map.containsKey(rs.getInt("lineno"))){
						content = map.get(rs.getInt("lineno"));
					}else{
						content = new ArrayList<String>();
					}
					content.add(tmpstr);					
					map.put(rs.getInt("lineno"), content);
					if(line.size()==0){
						line.add(rs.getInt("lineno"));
					}else if(line.get(line.size()-1)!=rs.getInt("lineno")){
						line.add(rs.getInt("lineno"));
					}
					
					tmpint = rs.getInt("idgroup");
				}while(rs.next());
				
			}
			sb = new StringBuilder();
			list = new ArrayList<SynopticLineGridBean>();
			// The words of each line are trimmed and joined with single spaces; for map {3: [a,
			// b]} the bean holds line "3" and content "a b".
			for(int l=0;l<line.size();l++){
				bean = new SynopticLineGridBean();
				bean.setLineno(Integer.toString(line.get(l)));
				content = map.get(line.get(l));
				//combine content
				sb.setLength(0);
				for(int u=0;u<content.size();u++){					
					if (sb.length()==0) {
						sb.append(content.get(u).trim());
					} else {
						sb.append(" ");
						sb.append(content.get(u).trim());
					}
				}
				bean.setContent(sb.toString());
				list.add(bean);				
			}
			uebean = ue.getSELVAVIAMessage("true", 0, list, "",messagelist);
		} catch (Exception e) {
			e.printStackTrace();
			uebean = ue.getSELVAVIAMessage("SynopticServiceVersion3","searchLineGridBean ", 0, "",messagelist, e);
			
		} finally{
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist!=null){
				messagelist.clear();
				messagelist = null;
			}
			commonservice = null;
			ue = null;			
		}
		return uebean;
	}
		
	
	/**
	 * Building the synoptic html table for the lines line..eline of a unit:
	 * first row the MP words (black when also in EP), then one row per info variant sorted by seq
	 **/
	public SelvaViaBean searchSynopticLabel(Connection epdb, Connection ephistory, Connection mp, String nl, String sp, String fcedition, int unitno,int line,int idh,int eline) {
		// Returns a bean whose text is an HTML table and whose data is null. The range line..eline
		// filters both the MP basetext and the EP ABT rows, and idh selects the ABT rows. On any
		// exception the bean instead carries a fixed retry message, and no stack trace is printed.
		Connection oConn = null;
		StringBuilder html = null;
		ResultSet rs = null;
		ABTDAO abtdao = null;
		// Per-row values are packed into strings with this separator and split back with it, so
		// each packed value becomes one array element as long as it contains no semicolon.
		String split = ";";

		//line content in mp data
		StringBuilder mpcontent = null;
		String[] arr_mpcontent=null;
		StringBuilder mpfcrid = null;
		String[] arr_mpfcrid = null;
		StringBuilder mptype = null;
		String[] arr_mptype = null;
		StringBuilder mpbaseid = null;
		String[] arr_mpbaseid = null;
		
		//line content in ep data
		StringBuilder epcontent = null;
		String[] arr_epcontent=null;
		StringBuilder epfcrid = null;
		String[] arr_epfcrid = null;
		
		//infocard for DBMP
		ArrayList<InfocardBean> infocardlist = null;
		StringBuilder infocard = null;
		String[] arr_infocard=null;
		
		//infocard type
		StringBuilder infocardtype = null;
		String[] arr_infocardtype = null;
		
		//value for variant is in mp 
		ArrayList<String> vcontent = null;
		ArrayList<String> vpicture = null;
		ArrayList<String> vinfocard = null;	
		ArrayList<Integer> vposition = null;
		ArrayList<Integer> vcount = null;
		
		String tmpstr=null;
		boolean tmpboo=false;
		int tmpint=0;
	
		SelvaViaBean uebean = null;		
		List<MessageBean> messagelist= null;
		int idmessage = 0;
		SELVAVIAException ue=null;
		
		BasetextItapService mpBasetextservice = null;
		WordDAO worddao = null;
		ResultSet rsword = null;
		
		//check exist info for new variant/addition variant
		ArrayList<Integer> vline = null;
		ArrayList<Integer> vwordno = null;
		ArrayList<String> vname = null;	
		String typeinfocard = "";
		
		Map<String,Integer> mapinfocardseq;//info with seq		
		VariantmssedsDAO variantmssedsdao=null;//info with seq
		
		//new MapBean
		MapBean mapBean = null;
		List<MapBean> arrMapBean = null;
		List<String> arrVmss = null;
		List<String> arrVeds = null;
		List<Integer> arrVmssPosition = null;
		List<Integer> arrVedsPosition = null;
		
		Statement stmt= null;
		Connection epcon = null;
		CommonService commonservice = null;
		EditiontextService mpEtcommonvariant = null;
		ResultSet rsmp = null;
		
		try {
			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(epdb, stmt, rs);
			
			ue = new SELVAVIAException(); 
			
			if(messagelist==null){//control message for option program
				uebean = ue.getSELVAVIAMessage("false", 0, null, "",messagelist);
				return uebean;
			}
					
			//EP connection of the edition
			epcon = commonservice.getEPConnection(epdb, ephistory, stmt, rs, fcedition);
			
			//read the sorting seq of each info
			variantmssedsdao = new VariantmssedsDAO();
			mapinfocardseq = new HashMap<String,Integer>();
			// Maps each trimmed infocard code of the edition to its seq; these values become the
			// sort key of the variant rows below.
			rs = variantmssedsdao.searchVariantSorting(epcon, stmt, fcedition);
			if(rs!=null && rs.next()){
				do{
					mapinfocardseq.put(rs.getString("infocard").trim(), rs.getInt("seq"));
					
				}while(rs.next());							
			}	
				
			mpBasetextservice = new BasetextItapService();						
			
			worddao = new WordDAO();
						
			//search adjusted basetext of the lines in MP
			ConnectionFactory.closeResultSet(rs);
			rs = mpBasetextservice.searchAdjustedBasetextByLine(mp, fcedition, Integer.toString(unitno), stmt, line, eline);
			mpcontent = new StringBuilder();
			mpfcrid = new StringBuilder();
			mptype = new StringBuilder();	
			mpbaseid = new StringBuilder();
			while(rs.next()){
				//case check word has group or not
				tmpstr="";
				// A single word ("S") uses its own FCWORD_ORG. Any other type loads every word of
				// its fcgroupid and joins them with spaces, or keeps the dotted filler when the
				// group has no words. As a result, each row of a compound group carries the whole
				// group's text.
				if(rs.getString("fctype").trim().equals("S")){
					//single word search from FCWORD
					tmpstr = rs.getString("FCWORD_ORG");
				}else{
					ConnectionFactory.closeResultSet(rsword);
					rsword = mpBasetextservice.searchAdjustedBasetextByFcgroupid(mp, rs.getString("fcgroupid").trim(), stmt);
					tmpstr="..........";
					if(rsword.next()){
						tmpstr="";
						//word has compound word prepare content
						do{
							tmpstr+=" " + rsword.getString("FCWORD_ORG");
						}while(rsword.next());
					}					
				}
				
				// Each MP row appends exactly one value to each of the four builders, so index i
				// of the split arrays refers to the i-th row.
				mpcontent.append(tmpstr.trim());
				mpcontent.append(split);
				mpfcrid.append(rs.getString("fcrid").trim());
				mpfcrid.append(split);
				mptype.append(rs.getString("fctype").trim());
				mptype.append(split);
				
				// The base id is fcrid for a single word and fcgroupid for a compound word, the
				// same rule used for the EP ids below, so the two can be compared.
				if(rs.getString("fctype").trim().equals("S")){
					//single word
					mpbaseid.append(rs.getString("fcrid").trim());
					mpbaseid.append(split);
				}else{
					//compound word
					mpbaseid.append(rs.getString("fcgroupid").trim());
					mpbaseid.append(split);
				}
			}
			//name and last update of the variant's maker
			String fnfirstname="";
			String fnlastname="";
			String fdlastupdt = "";
			Timestamp ttlastupdt;
			// EP words and info cards are loaded only when MP returned at least one word.
			// Otherwise the arrays stay null and the table holds only its leading empty cell.
			if(!mpcontent.toString().isEmpty()){
				//prepare to new variant flow
				arr_mpcontent = mpcontent.toString().split(split);
				mpcontent.setLength(0);
				mpcontent = null;
				arr_mpfcrid = mpfcrid.toString().split(split);
				mpfcrid = null;
				arr_mptype = mptype.toString().split(split);
				mptype = null;
				arr_mpbaseid = mpbaseid.toString().split(split);
				mpbaseid = null;	
				
				//prepare ABT information from EP
				abtdao = new ABTDAO();
				epcontent = new StringBuilder();
				epfcrid = new StringBuilder();
				
				ConnectionFactory.closeResultSet(rs);
				rs = abtdao.searchABTByIdhUnitNo(epcon, stmt, idh, unitno);
				while(rs.next()){
					//only the searched lines
					if(rs.getInt("line")>=line && rs.getInt("line")<=eline){
						tmpstr = rs.getString("ebt"); //Get content from column ebt ep database
						if(tmpstr.isEmpty()){//Check content from column ebt is empty
							//Get saved content from word, by idword for single word or by idgroup for compound word
							ConnectionFactory.closeResultSet(rsword);
							// The saved word is looked up by idword with kind 1 when idgroup is 0,
							// and otherwise by idgroup with kind 2. Without a saved word, a single
							// word falls back to its own content. A compound word joins the
							// trimmed contents of all ABT rows in its group, or gets a dotted
							// filler.
							rsword = worddao.searchSavedWordByIdwordIdgroup(epcon, stmt, rs.getInt("idgroup")==0?rs.getInt("idword"):rs.getInt("idgroup"), rs.getInt("idgroup")==0?1:2, 2);
							if(rsword.next()){
								tmpstr = rsword.getString("content");
							}else if(rs.getInt("idgroup")==0){
								tmpstr = rs.getString("content");
							}else{
								//join the contents of the compound word
								ConnectionFactory.closeResultSet(rsmp);
								rsmp = abtdao.searchABTByIdgroup(epcon, stmt, rs.getInt("idgroup"));
								if(rsmp.next()){
									tmpstr = "";
									do{
										tmpstr = (tmpstr.isEmpty()?"":tmpstr+" ") + rsmp.getString("content").trim();
									}while(rsmp.next());
								}else{
									tmpstr = "...............";
								}
							}
						}
						tmpstr = Interchange.U2U(tmpstr); //prepare it for ibmpc char
						epcontent.append(tmpstr);
						epcontent.append(split);
						if(rs.getString("fcgroupid").trim().isEmpty()){
							epfcrid.append(rs.getString("fcrid").trim());
						}else{
							epfcrid.append(rs.getString("fcgroupid").trim());
						}
						epfcrid.append(split);
					}
				}
				arr_epcontent = epcontent.toString().split(split);
				epcontent = null;
				arr_epfcrid = epfcrid.toString().split(split);
				epfcrid = null;				

				//Add infocard for DBMP
				infocardlist = new ArrayList<InfocardBean>();
				// searchInfocardByTextCode fills infocardlist in place. Each card's abbreviation
				// and type are packed together, so arr_infocard[e] and arr_infocardtype[e]
				// describe the same card.
				commonservice.searchInfocardByTextCode(mp, stmt, rs, fcedition, infocardlist);
				
				infocard = new StringBuilder();
				infocardtype = new StringBuilder();
				
				for(int u=0;u<infocardlist.size();u++){
					infocard.append(infocardlist.get(u).getAbbr().trim());
					infocard.append(split);
					infocardtype.append(infocardlist.get(u).getFctype().trim());
					infocardtype.append(split);
				}
			}
			
			//make html and option
				
			String table = "<table border=0 >";
			String tr = "<tr>";
			String td = "<td";
			String classlb = " class=\"synlabel\" ";
			String colorBlue = "style=\"color: blue\">";
			String colorBlack = "style=\"color: black\">";
			
			// The first row opens with an empty cell that sits above the info-name column of the
			// variant rows.
			html = new StringBuilder(table).append(tr).append("<td> </td>");
			String contentcompoundword="";
			if(arr_mpcontent!=null && arr_mpcontent.length>0){		
				
				//prepare type of each info
				arr_infocard = infocard.toString().split(split);
				infocard = null;
				arr_infocardtype = infocardtype.toString().split(split);
				infocardtype.setLength(0);
				infocardtype = null;
						
				vcontent = new ArrayList<String>();
				vpicture = new ArrayList<String>();
				vposition = new ArrayList<Integer>();
				vcount = new ArrayList<Integer>();
				vinfocard = new ArrayList<String>();	
					
				vname = new ArrayList<String>();
				vline = new ArrayList<Integer>();
				vwordno = new ArrayList<Integer>();
						
				//prepare new flow for latest data in EDITIONTEXT table
		        
				mpEtcommonvariant = new EditiontextService();
				//loop for collect data info
				for(int u=0;u<arr_mpfcrid.length;u++){	
					ConnectionFactory.closeResultSet(rsmp);
					// For each MP word u, every edition text row for that word's fcrid is read,
					// and the rows are gathered by their info code.
					rsmp = mpEtcommonvariant.searchByBase(mp, stmt, arr_mpfcrid[u], 1);
					while(rsmp.next()){
						tmpboo=false;
						tmpint=0;
						// A linear search finds an info code seen before; its block start is
						// reused and its row count is raised by one.
						for(int i=0;i<vinfocard.size();i++){
							if(vinfocard.get(i).trim().equals(rsmp.getString("FCDCICODE").trim())){
								tmpboo = true;
								tmpint = vposition.get(i);
								//add count
								vcount.set(i, vcount.get(i)+1);								
								break;
							}
						}
						
						// A new info code gets a block of arr_mpfcrid.length cells appended to
						// vcontent and vpicture, starting at the current size, so cell u of the
						// block holds that info's variant of MP word u. Example: with 3 MP words,
						// info A first met at u=0 gets cells 0..2, and info B first met at u=1
						// gets cells 3..5 with its value in cell 4. Words an info has no row for
						// stay empty strings.
						if(tmpboo==false){
							tmpint = vcontent.size();
							vposition.add(tmpint);
							vinfocard.add(rsmp.getString("FCDCICODE").trim());
							vline.add(rsmp.getInt("FCLINE"));
							vwordno.add(rsmp.getInt("fnorder"));
							fnfirstname = rsmp.getString("fcfirstname")==null?"":rsmp.getString("fcfirstname").trim();
							fnlastname = rsmp.getString("fclastname")==null?"":rsmp.getString("fclastname").trim();
							ttlastupdt = rsmp.getTimestamp("FTLASTUPD");
							fdlastupdt = (ttlastupdt==null?"":ttlastupdt).toString();
							vname.add(fnfirstname+" "+fnlastname+"|"+fdlastupdt);
							vcount.add(1);
							//create new blank cell
							for(int u2=0;u2<arr_mpfcrid.length;u2++){
								vcontent.add("");
								vpicture.add("");
								vline.add(0);
								vwordno.add(0);
								vname.add("");
							}
						}					
						
						//update new value to exist position
						contentcompoundword = rsmp.getString("FCWORD_ADJ").trim();
						// Only < and > are replaced because the label body later appends vcontent
						// without escapeHtml.
						contentcompoundword = contentcompoundword.replace("<","&lt;");
						contentcompoundword = contentcompoundword.replace(">","&gt;");
						vcontent.set(u+tmpint, contentcompoundword);
						vpicture.set(u+tmpint, rsmp.getString("FCPICTURE").trim());
						vline.set(u+tmpint, rsmp.getInt("FCLINE"));
						vwordno.set(u+tmpint, rsmp.getInt("fnorder"));
						fnfirstname = rsmp.getString("fcfirstname")==null?"":rsmp.getString("fcfirstname").trim();
						fnlastname = rsmp.getString("fclastname")==null?"":rsmp.getString("fclastname").trim();
						ttlastupdt = rsmp.getTimestamp("FTLASTUPD");
						fdlastupdt = (ttlastupdt==null?"":ttlastupdt).toString();
						// Each name entry is "first last|timestamp", with empty strings standing
						// in for a missing name or time.
						vname.set(u+tmpint, fnfirstname+" "+fnlastname+"|"+fdlastupdt);
					}
					rsmp.close();rsmp=null;
				}
				mpEtcommonvariant=null;
				//set new MapBean
				ArrayList<MapBean> arrm = new ArrayList<MapBean>();
				// Builds one MapBean per distinct info code, in first-seen order, holding its
				// index, row count, code, block start in vcontent and its seq from mapinfocardseq.
				for(int ii=0;ii<vcount.size();ii++){
					MapBean mapb = new MapBean();
					mapb.setIndex(ii);	
					mapb.setValcount(vcount.get(ii));
					mapb.setValinfo(vinfocard.get(ii));
					mapb.setVposition(vposition.get(ii));
					mapb.setSeq(mapinfocardseq.get(vinfocard.get(ii).trim()));
					arrm.add(mapb);
					mapb = null;				
				}
				
				if(arrm.size()>0){
					mapBean = null;
					arrMapBean = new ArrayList<MapBean>();
					arrVmss = new ArrayList<String>();
					arrVeds = new ArrayList<String>();		
					arrVmssPosition = new ArrayList<Integer>();
					arrVedsPosition = new ArrayList<Integer>();
				}
				
				//sort info by seq before collect data 
				Collections.sort(arrm, new Comparator() {
			        public int compare(Object arg0, Object arg1) {
			        	MapBean m0 = (MapBean)arg0;
			        	MapBean m1 = (MapBean)arg1;
			        	return new Integer(m0.getSeq()).compareTo(new Integer(m1.getSeq()));
			        }});
				
				Gson gson = new Gson();
				System.out.println("arr_mpcontent "+gson.toJson(arr_mpcontent));
				System.out.println("mpfcrid "+gson.toJson(arr_mpfcrid));
				
				//first row: MP words, black when the word is also in EP
				boolean mpequalep = false;
				String groupid = "";
				// For each MP word, a linear search looks for its base id among the EP ids.
				// Example: MP base ids [a, g1, g1, b] with EP ids [g1, b] show a in blue with MP
				// text, g1 as one black cell with MP's group text, and b in black with the EP
				// text.
				for(int i=0;i<arr_mpcontent.length;i++){
					mpequalep = false;
					int j;
					for(j=0;j<arr_epfcrid.length;j++){
						if(arr_mpbaseid[i].equals(arr_epfcrid[j])){
							mpequalep = true;
							break;
						}
					}
					if(arr_mptype[i].equals("S")){
						if(groupid != ""){
							html.append("</td>");
						}
						groupid = "";
						if(mpequalep){
							html.append(td).append(" id=\"").append(escapeHtml(arr_epfcrid[j])).append("\" ").append(colorBlack).append(escapeHtml(arr_epcontent[j])).append("</td>");
						}else{
							html.append(td).append(" id=\"").append(escapeHtml(arr_mpfcrid[i])).append("\" ").append(colorBlue).append(escapeHtml(arr_mpcontent[i])).append("</td>");
						}
					}else if(i<=0 || !arr_mpbaseid[i-1].equals(arr_mpbaseid[i])){
						if(mpequalep){
							if(groupid.equals(arr_mpbaseid[i])){
								html.append(escapeHtml(arr_epcontent[j]));
							}else{
								html.append(td).append(" id=\"").append(escapeHtml(arr_mpbaseid[i])).append("\" ").append(colorBlack).append(escapeHtml(arr_mpcontent[i])).append(" ");
							}
							groupid = arr_epfcrid[j];
						}else{
							if(groupid.equals(arr_mpbaseid[i])){
								html.append("&nbsp;").append(escapeHtml(arr_mpcontent[i]));
							}else{
								html.append(td).append(" id=\"").append(escapeHtml(arr_mpbaseid[i])).append("\" ").append(colorBlue).append(escapeHtml(arr_mpcontent[i]));
							}
							groupid = arr_mpbaseid[i];
						}
						if(i==arr_mpcontent.length-1){
							html.append("</td>");
						}
					}
				}
			
				// Each sorted info yields one row, but only if its code is among the edition's
				// info cards. The labeled break stops after the first match, and an info that is
				// not found produces no row.
				for (MapBean m : arrm) {
					infie: for(int e=0;e<arr_infocard.length;e++){
						if(m.getValinfo().equals(arr_infocard[e])){
							tmpstr = "";
							contentcompoundword = "";
							// The card type sets the header colour and the id prefix: MSS gives
							// grey and mss, and any other type gives green and eds.
							if(arr_infocardtype[e].equals("MSS")){				
								html.append(tr).append(td).append(" bgcolor=\"#CBCBCB\">").append(escapeHtml(m.getValinfo().trim())).append("</td>");
								tmpstr = "mss";
							}else{
								html.append(tr).append(td).append(" bgcolor=\"#BDD5BC\">").append(escapeHtml(m.getValinfo().trim())).append("</td>");
								tmpstr = "eds";
							}							

						   for(int j=0;j<arr_mpcontent.length;j++){	
								if(arr_mptype[j].equals("S")){
									//word type Simplexe
									if(!groupid.equals("")){
										groupid="";
										html.append("</td>");
									}
									if(j==0){
										
										// Each label id packs prefix|word id|picture|line|word
										// number|name, and name itself holds first last|timestamp,
										// so the id has seven |-separated parts. At j==0 the block
										// start is read directly, which is the same cell as block
										// start plus j.
										html.append("<td><label ").append(classlb).append(" id=\"");
										html.append(tmpstr).append("|").append(escapeHtml(arr_mpfcrid[j])).append("|");
										html.append(escapeHtml(vpicture.get(m.getVposition()))).append("|");
										html.append(vline.get(m.getVposition())+"|");
										html.append(vwordno.get(m.getVposition())+"|");
										html.append(escapeHtml(vname.get(m.getVposition())));
										html.append("\">").append(vcontent.get(m.getVposition())).append("</label></td>");
									}else{
										contentcompoundword = vcontent.get(m.getVposition()+j);										
										html.append("<td><label ").append(classlb).append(" id=\"");
										html.append(tmpstr).append("|").append(escapeHtml(arr_mpfcrid[j])).append("|");
										html.append(escapeHtml(vpicture.get(m.getVposition()+j))).append("|");
										html.append(vline.get(m.getVposition()+j)+"|");
										html.append(vwordno.get(m.getVposition()+j)+"|");
										html.append(escapeHtml(vname.get(m.getVposition()+j)));
										html.append("\">").append(contentcompoundword).append("</label></td>");
									}
								}else{
									//compound word
									
									contentcompoundword = vcontent.get(m.getVposition()+j);
									if(j==0){
										groupid=arr_mpbaseid[j];
										html.append("<td bgcolor=\"#e5e5e5\"><label ").append(classlb).append(" id=\"");
										html.append(tmpstr).append("|").append(escapeHtml(arr_mpbaseid[j])).append("|");
										html.append(escapeHtml(vpicture.get(m.getVposition()))).append("|");
										html.append(vline.get(m.getVposition())+"|");
										html.append(vwordno.get(m.getVposition())+"|");
										html.append(escapeHtml(vname.get(m.getVposition())));
										html.append("\">").append(vcontent.get(m.getVposition()));
										html.append("</label>&nbsp;&nbsp;&nbsp;");									
									}else{
										if(!groupid.equals(arr_mpbaseid[j])){
											html.append("<td bgcolor=\"#e5e5e5\"><label ").append(classlb).append(" id=\"");
											html.append(tmpstr).append("|").append(escapeHtml(arr_mpbaseid[j])).append("|");
											html.append(escapeHtml(vpicture.get(m.getVposition()+j))).append("|");
											html.append(vline.get(m.getVposition()+j)+"|");
											html.append(vwordno.get(m.getVposition()+j)+"|");
											html.append(escapeHtml(vname.get(m.getVposition()+j)));
											html.append("\">").append(vcontent.get(m.getVposition()+j)).append("</label>&nbsp;&nbsp;&nbsp;");
										}else{
											html.append("<label ").append(classlb).append(" id=\"");
											html.append(tmpstr).append("|").append(escapeHtml(arr_mpbaseid[j])).append("|");
											html.append(escapeHtml(vpicture.get(m.getVposition()+j))).append("|");
											html.append(vline.get(m.getVposition()+j)+"|");
											html.append(vwordno.get(m.getVposition()+j)+"|");
											html.append(escapeHtml(vname.get(m.getVposition()+j)));
											html.append("\">").append(vcontent.get(m.getVposition()+j));
										
											html.append("</label>&nbsp;&nbsp;&nbsp;");

										}
										groupid=arr_mpbaseid[j];
									}
									
									
									contentcompoundword = "";
								}
							
								
							}
						   break infie;
						}
					}//end check loop arr_infocard					
				}//end check loop arrm								
			}						
			// Closes the last row and the table; the whole markup is printed to standard output
			// before it becomes the bean's text.
			html.append("</tr></table>");
			print(" 734 "+html.toString());
			uebean = ue.getSELVAVIAMessage("true", 0, null, html.toString(),messagelist);
			
			// Returning inside try still runs the finally block, which closes the result sets and
			// the statement and drops the references.
			return uebean;
		} catch (Exception e) {
			uebean = ue.getSELVAVIAMessage("false", idmessage, null, "Cannot Search Synoptic Table! Please Try Again!",messagelist);			
		}
		finally {
			arr_epfcrid=arr_mpfcrid=arr_mptype=arr_mpbaseid=null;
			ConnectionFactory.closeResultSet(rsword);
			rsword = null;
			ConnectionFactory.closeResultSet(rs);
			rs =null;
			html= null;
			arr_epcontent= arr_mpcontent = arr_infocard = arr_infocardtype = null; 
			vcontent = vpicture = vinfocard = vname = null;
			vline = vwordno = vposition = vcount = null;
			mapinfocardseq = null;
			arrMapBean = null;
			arrVmss = arrVeds = null;
			arrVmssPosition = arrVedsPosition = null;  
			mapBean = null;
			ConnectionFactory.closeResultSet(rsmp);
			rsmp = null;
			mpEtcommonvariant = null;
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			epcon = null;
			ue = null;			
		}
		
		return uebean;
	}
	
	/**
	 * Searching the line number of a word in ABT by fcrid
	 */
	public SelvaViaBean searchLine(Connection ep, String fcrid) throws SQLException{
		// Looks up a word by fcrid in the given connection's ABT and returns its lineno as the
		// bean text, reading only the first row. The value "-1" marks not found and gives a
		// "false" bean with message id 1. The message list is passed both as data and as the
		// message list.
		CommonService commonservice = null;
		Statement stmt=null;
		ResultSet rs = null;
		SELVAVIAException ue = null;
		SelvaViaBean uebean = null;
		List<MessageBean> messagelist= null;
		try{
			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep, stmt, rs);
			String line = "-1";
			ue = new SELVAVIAException(); 
			ABTDAO abtdao = new ABTDAO();
			rs = abtdao.searchABTByFcrid(ep, fcrid, stmt);
			if(rs!=null && rs.next()){
				line = rs.getString("lineno");
			}
			ConnectionFactory.closeResultSet(rs);
			
			if(line.equals("-1")){
				uebean = ue.getSELVAVIAMessage("false", 1,messagelist, "cannot fine line",messagelist,null);
			}else{
				uebean=ue.getSELVAVIAMessage("true", 0,messagelist,line,messagelist,null);
			}
		}catch(Exception e){
			e.printStackTrace();
			uebean = ue.getSELVAVIAMessage("SynopticServiceVersion3","searchLine ", 0, "",messagelist, e);
		}
		return uebean;
	}
	
	/**
	 * Searching the final text by picture name
	 */
	public SelvaViaBean searchFinalText(Connection mp, Connection ep, String picturename) throws SQLException{
		// Reads FCCHKTEXT from the first row found for the picture name in MP. With no row the
		// text stays empty and the bean still reports true. System messages are read from the EP
		// connection.
		CommonService commonservice = null;
		Statement stmt=null;
		ResultSet rs = null;
		SELVAVIAException ue = null;
		SelvaViaBean uebean = null;
		List<MessageBean> messagelist= null;
		String text = "";
		EditionResultService editionresult = null;
		try{
			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep, stmt, rs);
			ue = new SELVAVIAException(); 
						
			editionresult = new EditionResultService();
			rs = editionresult.searchFinaltextByPicture(mp, stmt, picturename);
			if(rs.next()){
				text = rs.getString("FCCHKTEXT");
			}				
			ConnectionFactory.closeResultSet(rs);
			
			uebean=ue.getSELVAVIAMessage("true", 0,messagelist,text,messagelist,null);
		}catch(Exception e){
			e.printStackTrace();
			uebean = ue.getSELVAVIAMessage("SynopticServiceVersion3","searchFinalText ", 0, "",messagelist, e);
		}
		return uebean;
	}
}
