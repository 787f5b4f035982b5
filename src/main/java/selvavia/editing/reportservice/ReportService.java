package selvavia.editing.reportservice;

import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.bean.commonbean.UserBean;
import selvavia.editing.bean.ep.report.EditingReportBean;
import selvavia.editing.common.Interchange;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.dao.CommentwordDAO;
import selvavia.editing.dao.FootnoteDAO;
import selvavia.editing.dao.HeaderDAO;
import selvavia.editing.dao.WordDAO;
import selvavia.editing.service.CommonService;
import selvavia.editing.service.UserService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;

/**
 * Builds the editing reports. Every report method returns a SelvaViaBean whose idmessage gives the
 * outcome. Exceptions are caught and turned into an error bean instead of being thrown.
 */
public class ReportService {

	/**
	 * usage: 
	 * Obtain List of undecided words in section reporting 
	 * @param ep
	 * @param eph
	 * @param idseries
	 * @param idbasetext
	 * @return <ul>
	 * 		   <li>idmessage  0 = success  </li>
	 * 		   <li>idmessage 	7 = no header found for the series and base text</li> 
	 * 	 	   <li>idmessage 	114 = no data </li>
	 * 		   </ul>
	 */
	public SelvaViaBean reportListofUndecidedWord(Connection ep, Connection eph,
			int idseries, int idbasetext) {
		
		// Flag 1 with iduser 0. mp may be null here, because it is only read when the user list is
		// loaded for flag 2.
		return reportListAboutEditing(null, ep, eph, idseries, idbasetext, 1, 0);
	}
	
	/**
	 * usage: 
	 * Obtain List of emendations in section reporting
	 * @param mp
	 * @param ep
	 * @param eph
	 * @param idseries
	 * @param idbasetext
	 * @return <ul>
	 * 		   <li>idmessage  0 = success  </li>
	 * 		   <li>idmessage 	7 = no header found for the series and base text</li> 
	 * 	 	   <li>idmessage 	114 = no data </li>
	 * 		   </ul>
	 */
	public SelvaViaBean reportListofEmendationWord(Connection mp, Connection ep, Connection eph, 
			int idseries, int idbasetext) {

		return reportListAboutEditing(mp, ep, eph, idseries, idbasetext, 2, 0);
	}
	/**
	 * usage: Obtain List of interesting words by base text in section reporting
	 * @param mp
	 * @param ep
	 * @param eph
	 * @param idseries
	 * @param idbasetext
	 * @return <ul>
	 * 		   <li>idmessage  0 = success  </li>
	 * 		   <li>idmessage 	7 = no header found for the series and base text</li> 
	 * 	 	   <li>idmessage 	114 = no data </li>
	 * 		   </ul>
	 */
	public SelvaViaBean reportListofIntegerestingWordByBasetext(Connection mp, Connection ep, Connection eph,
			int idseries, int idbasetext) {
		return reportListAboutEditing(mp, ep, eph, idseries, idbasetext, 3, 0);
	}
	/**
	 * usage: Obtain List of interesting words by base text and user in section reporting
	 * @param mp
	 * @param ep
	 * @param eph
	 * @param idseries
	 * @param idbasetext
	 * @param iduser
	 * @return <ul>
	 * 		   <li>idmessage  0 = success  </li>
	 * 		   <li>idmessage 	7 = no header found for the series and base text</li> 
	 * 	 	   <li>idmessage 	114 = no data </li>
	 * 		   </ul>
	 */
	public SelvaViaBean reportListofIntegerestingWordByBasetextIdUser(Connection mp, Connection ep, Connection eph,
			int idseries, int idbasetext, int iduser) {
		// iduser only narrows the query for flag 4; the other flags ignore it.
		return reportListAboutEditing(mp, ep, eph, idseries, idbasetext, 4, iduser);
	}
	
	/**
	 * Fills one report row from the current word row. The idgroup argument is overwritten from rs
	 * before use, so the value passed in has no effect, and the assignment does not reach the
	 * caller. The same holds for rs2.
	 */
	private void setBean(Connection epeph, Statement stmt, ResultSet rs, 
			EditingReportBean bean, String word, int idgroup, FootnoteDAO footnotedao, ResultSet rs2, CommentwordDAO commentworddao) throws SQLException, SELVAVIAException {

			bean.setWord(word);
			bean.setCount(0);
			bean.setIdh(rs.getInt("idh"));
			bean.setLine(rs.getString("lineno"));
			bean.setSum(0);
			bean.setUsername("");
			bean.setName("");
			bean.setIdword(rs.getInt("idword"));
			bean.setIdgroup(rs.getInt("idgroup"));
			bean.setIduser(rs.getInt("iduser"));
			idgroup = rs.getInt("idgroup");
			bean.setUnit(rs.getString("unitno"));
			
			// Grouped words look up their footnote by group id with type 2. Ungrouped ones
			// (idgroup 0) use their own idword with type 1. Only the first matching row is used.
			rs2 = footnotedao.searchFootnoteByIdwordgroup(epeph, stmt, idgroup==0?rs.getInt("idword"):idgroup, idgroup==0?1:2);
			if(rs2.next()){
				// For example "a<br>b<div>c</div>" becomes "a", a line break, then "bc ".
				bean.setFt(Interchange.U2U(rs2.getString("footnote")).replaceAll("<br>","\n").replaceAll("<div>","").replaceAll("</div>"," "));
			}else{
				bean.setFt("");
			}
			ConnectionFactory.closeResultSet(rs2);
			
			rs2 = commentworddao.searchCommentWordByIdwordGroup(epeph, stmt, idgroup==0?rs.getInt("idword"):idgroup, idgroup==0?1:2);
			if(rs2.next()){
				bean.setComment(Interchange.U2U(rs2.getString("comment")).replaceAll("<br>","\n").replaceAll("<div>","").replaceAll("</div>"," "));
			}else{
				bean.setComment("");
			}
			ConnectionFactory.closeResultSet(rs2);

	}
	/**
	 * usage: Obtain List of editing report in section reporting;
	 * for the emendation list (flag 2) username and name (firstname lastname) are filled in
	 * @param mp
	 * @param ep
	 * @param eph
	 * @param idseries
	 * @param idbasetext
	 * @param flag
	 * @param iduser
	 * @return <ul>
	 * 		   <li>idmessage  0 = success  </li>
	 * 		   <li>idmessage 	7 = no header found for the series and base text</li> 
	 * 	 	   <li>idmessage 	114 = no data </li>
	 * 		   </ul>
	 */
	public SelvaViaBean reportListAboutEditing(Connection mp, Connection ep, Connection eph,
			int idseries, int idbasetext, int flag, int iduser) {

		ResultSet rs = null;Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		String seriesname = "";
		String basetextname = "";
		HeaderDAO headerdao = null;
		Connection epeph = null;
		SortingService sortingservice = null;
		int index = 0;
		ArrayList<Integer> h3id = null;
		ArrayList<String> h3name = null;
		ArrayList<Integer> h4id = null;
		ArrayList<String> h4name = null;
		ArrayList<Integer> idh = null;
		String idhlist = "";
		String comma = ",";
		WordDAO worddao = null;
		Map<String, Integer> roman = null;
		ArrayList<String> romanarr = null;
		ArrayList<EditingReportBean> uelist = null;
		ArrayList<EditingReportBean> list = null;
		EditingReportBean bean = null;
		Map<Integer, Integer>idGroupMap= null;
		boolean done = false;
		Map<String, Integer>wordCounts=null;
		String currentWord = null;
		ResultSet rs2=null;
		int position=0;
		FootnoteDAO footnotedao = null;
		CommentwordDAO commentworddao = null;
		UserService userservice = null;
		List<UserBean>userlist=null;
		try {
			// 0 check connection
			commonservice = new CommonService();
			// A null message list returns false with idmessage 0 before any other query runs.
			messagelist = commonservice.searchSystemMessage(ep, stmt, rs);
			ue = new SELVAVIAException();
			if (messagelist == null) {
				return ue.getSELVAVIAMessage("false", idmessage,
						null, "", messagelist);
			} else {
				// The header and word queries below all run on the connection chosen here for the
				// series and base text.
				epeph = commonservice.checkConnection(ep, eph, idseries, idbasetext);
			}

			// 1 header id for searching
			headerdao = new HeaderDAO();
			rs = headerdao.searchHeaderByIdseriesIdbasetext(epeph, stmt, idseries, idbasetext);
			// Without header rows there is no idh to filter on, so the report stops with idmessage
			// 7.
			if (!rs.next()) {
				idmessage = 7;
				return ue.getSELVAVIAMessage("false", idmessage, null, "",messagelist);
				
			}

			h3id = new ArrayList<Integer>();
			h3name = new ArrayList<String>();
			h4id = new ArrayList<Integer>();
			h4name = new ArrayList<String>();
			idh =  new ArrayList<Integer>();
			// The five lists grow in step, so index j refers to the same header row in each. The
			// Sutta and Section lookup further down relies on this.
			do {
				if(seriesname.isEmpty()) {
					seriesname=Interchange.U2U(rs.getString("seriesname").trim());
					basetextname=Interchange.U2U(rs.getString("basetextname").trim());
				}
				h3id.add(rs.getInt("idsutta"));
				h4id.add(rs.getInt("idsection"));
				h3name.add(Interchange.U2U(rs.getString("suttaname").trim()));
				h4name.add(Interchange.U2U(rs.getString("sectionname").trim()));
				idh.add(rs.getInt("idh"));
				
				// Builds the comma separated filter for the word queries: idh 12, 15 and 20 give
				// "12,15,20".
				idhlist = idhlist.trim().isEmpty() ? rs.getString("idh").trim() : idhlist.trim() + comma + rs.getString("idh").trim();
			} while (rs.next());

			worddao = new WordDAO();
			roman = new HashMap<String, Integer>();
			sortingservice = new SortingService();
			romanarr = new ArrayList<String>();
			// romanarr fixes the order of the letter sections in the output, and roman gives each
			// character its sort value.
			sortingservice.getRomanSorting(roman, romanarr);

			Map<String, ArrayList<EditingReportBean>> sortmapcontent = new HashMap<String, ArrayList<EditingReportBean>>();
			footnotedao = new FootnoteDAO();
			commentworddao = new CommentwordDAO();
			int idgroup = 0;
			// Flags 1, 3 and 4 make two passes and hand jk to the query. Flag 2 runs only the
			// first pass.
			for (int jk=1;jk<=2;jk++) {
				ConnectionFactory.closeResultSet(rs);
				if (flag==1){
					rs = worddao.searchUndecidedWordByIdh(epeph, stmt, idhlist, jk);
				}else if(flag==2){if(jk==2)continue;	
					rs = worddao.searchEmedationWordByIdh(epeph, stmt, idhlist);
				}else if(flag==3){	
					rs = worddao.searchInterestingWord(epeph, stmt, idhlist, jk);
				}else if(flag==4){	
					rs = worddao.searchInterestingWord(epeph, stmt, idhlist, jk, iduser);
				}

				done = false; 
				// In the first pass each row becomes its own bean, bucketed by the first character
				// of its word. An empty word makes substring throw, which ends the report with the
				// error result.
				while (rs.next()) {if(jk==1){
					if(flag==3){
						currentWord = Interchange.U2U(rs.getString("ebt").trim());
						if(currentWord.isEmpty())currentWord = Interchange.U2U(rs.getString("content").trim());
					}else{
						currentWord = Interchange.U2U(rs.getString("content").trim());
					}
						ArrayList<EditingReportBean> list2 = null;
						if (sortmapcontent.containsKey(currentWord.substring(0, 1).trim())) {
							list2 = sortmapcontent.get(currentWord.substring(0, 1).trim());
						} else {
							list2 = new ArrayList<EditingReportBean>();
						}
						done = true;
						bean = new EditingReportBean();
						setBean(epeph, stmt, rs, bean, currentWord, idgroup, footnotedao, rs2, commentworddao);
						list2.add(bean);
						sortmapcontent.put(currentWord.substring(0, 1).trim(), list2);
						idgroup=0;
					} else {
						// In the second pass, consecutive rows with the same idgroup are joined
						// into one word, so the query must return the rows of a group next to each
						// other. The bean is created at the group's first row and stored only when
						// the group changes or the rows run out.
						if (idgroup == rs.getInt("idgroup")) {
							// same group: the current bean is kept and only its word changes
							if(flag==3){
								if(rs.getString("ebt").trim().isEmpty()){
									// For flag 3, content is appended while ebt is empty, and a
									// non-empty ebt replaces the whole word. Rows "ab" and "cd"
									// with empty ebt give "ab cd".
									currentWord = currentWord + " " + Interchange.U2U(rs.getString("content").trim());
								}else{
									currentWord = Interchange.U2U(rs.getString("ebt").trim());
								}
							}else{
							currentWord = currentWord + " " + Interchange.U2U(rs.getString("content").trim());
							}
							continue;
						} else if (idgroup != 0 && idgroup != rs.getInt("idgroup")) {
								ArrayList<EditingReportBean> list2 = null;
								if (sortmapcontent.containsKey(currentWord.substring(0, 1).trim())) {
									list2 = sortmapcontent.get(currentWord.substring(0, 1));
								} else {
									list2 = new ArrayList<EditingReportBean>();
								}
	
								bean.setWord(currentWord);
								list2.add(bean);
	
								sortmapcontent.put(currentWord.substring(0, 1).trim(),
										list2);
								if(flag==3){
									if(rs.getString("ebt").trim().isEmpty()){
										currentWord = Interchange.U2U(rs.getString("content").trim());
									}else{
										currentWord = Interchange.U2U(rs.getString("ebt").trim());
									}
								}else{
									currentWord = Interchange.U2U(rs.getString("content").trim());
								}
						} else if (idgroup == 0) {
							if(flag==3){
								currentWord = Interchange.U2U(rs.getString("ebt").trim());
								if(currentWord.isEmpty())currentWord = Interchange.U2U(rs.getString("content").trim());
							}else{
								currentWord = Interchange.U2U(rs.getString("content").trim());
							}
						}
	
						bean = new EditingReportBean();
						setBean(epeph, stmt, rs, bean, currentWord, idgroup, footnotedao, rs2, commentworddao);
						idgroup = rs.getInt("idgroup");
					}
				
				}

				// Stores the last group of the second pass, which no group change has flushed.
				if (idgroup != 0) {
					bean.setWord(currentWord);
					ArrayList<EditingReportBean> list2 = null;
					if (sortmapcontent.containsKey(currentWord.substring(0, 1).trim())) {
						list2 = sortmapcontent.get(currentWord.substring(0, 1).trim());
					} else {
						list2 = new ArrayList<EditingReportBean>();
					}
					list2.add(bean);
					sortmapcontent.put(currentWord.substring(0, 1).trim(), list2);
					
				}
			}
	
			// No word landed in any bucket, so the result is idmessage 114.
			if(sortmapcontent.size()==0){
				idmessage= 114;
				return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
			}
			done=false;
			// Prints the whole bucket map as JSON to standard output on every call.
			System.out.println(new Gson().toJson(sortmapcontent));
			final Map<String, Integer> rank = roman;
				for(Map.Entry<String,ArrayList<EditingReportBean>> entry : sortmapcontent.entrySet()){
					ArrayList<EditingReportBean> list2 = entry.getValue();
					System.out.println("Before Sort "+new Gson().toJson(list2));
					// Words are compared a character at a time by roman value until they differ; a word
					// that runs out first comes first, and a character not in roman (the space in a
					// group) counts 0. Collections.sort is stable, so equal words keep their order.
					Collections.sort(list2, new Comparator<EditingReportBean>() {
					    @Override
					     public int compare(EditingReportBean p1, EditingReportBean p2) {
					         String w1 = p1.getWord().trim(), w2 = p2.getWord().trim();
					         for(int k=0; k<w1.length() && k<w2.length(); k++){
					        	 int c = rank.getOrDefault(w1.substring(k,k+1), 0) - rank.getOrDefault(w2.substring(k,k+1), 0);
					        	 if(c!=0) return c;
					         }
					         return w1.length() - w2.length();
					     }
					});
					System.out.println("After Sort "+new Gson().toJson(list2));
				}
			
			uelist = new ArrayList<EditingReportBean>();
		
			done = false;
			userservice = new UserService();
			// The user list is loaded only for flag 2. The lookups below that use it run only for
			// flag 2 as well.
			if (flag==2)userlist = (List<UserBean>)userservice.searchAllUser(mp, ep).getData();
			
			// Letter sections are written in romanarr order, each after a heading bean whose word
			// is the letter. Only the first heading carries the column titles.
			for(int i=0;i<romanarr.size();i++){
				if (sortmapcontent.containsKey(romanarr.get(i).trim())) {
					ArrayList<EditingReportBean> list2 = sortmapcontent.get(romanarr.get(i).trim());
					bean = new EditingReportBean();
					bean.setWord(romanarr.get(i).trim());
					bean.setCount(0);
					bean.setIdh(0);
					
					bean.setSumstr("Sum");
					if(!done){
						bean.setH3("Sutta");
						bean.setH4("Section");
						bean.setUnit("Unit");
						bean.setFt("Footnotes");
						bean.setComment("Comments");
						bean.setLine("Line");
						bean.setUsername("Username");
						done=true;
						
					}else{
						bean.setH3("");
						bean.setLine("");
						bean.setH4("");
						bean.setUnit("");
						bean.setFt("");
						bean.setComment("");
						bean.setUsername("");
						bean.setLine("");
					}
					uelist.add(bean);
					idgroup=0;
					idGroupMap= new HashMap<Integer, Integer>();
					wordCounts= new HashMap<String, Integer>();
					int idGroupData =0;
					for(int i2=0;i2<list2.size();i2++){
						bean=list2.get(i2);
						idGroupData = bean.getIdword();
						currentWord = bean.getWord().trim();
						if(!idGroupMap.containsKey(idGroupData)){
							idGroupMap.put(idGroupData, 0);
						}
						
						// Counts how often each word occurs in this bucket.
						if(wordCounts.containsKey(currentWord))
						{ 
							int count = wordCounts.get(currentWord) + 1;
							wordCounts.put(currentWord, count);
						}
						else
						{wordCounts.put(currentWord, 1);
						}
						
						
					}
					int j=0;
					for(int i2=0;i2<list2.size();i2++){
						bean=list2.get(i2);
						currentWord = bean.getWord().trim();
						// The first bean of a word shows the total as Sumstr. The count is then
						// set to -1, so later beans of the same word get an empty word and Sumstr.
						if(wordCounts.get(currentWord)>0){
							bean.setSumstr(Integer.toString(wordCounts.get(currentWord)));
							wordCounts.put(currentWord,-1);
						}else if(wordCounts.get(currentWord)==-1){
							bean.setWord("");
							bean.setSumstr("");
						}
						
						//searching detail
						for(j=0;j<idh.size();j++){
							if(idh.get(j) == bean.getIdh()){
								bean.setH3(h3name.get(j).trim());
								bean.setH4(h4name.get(j).trim());
								break;
							}
						}
						if(flag==2){
							for(int k=0;k<userlist.size();k++){
								if(userlist.get(k).getIduser()==bean.getIduser()){
									bean.setUsername(userlist.get(k).getUsername().trim());
									bean.setName(userlist.get(k).getFirstname().trim()+" "+userlist.get(k).getLastname().trim());
								}
							}
						}
						uelist.add(bean);
					}
					
				}
				// Marks the letter as written. For letters without a bucket, the put also adds a
				// null entry, which the loop below skips.
				sortmapcontent.put(romanarr.get(i).trim(), null);
			}
		
			// Buckets whose key is not in romanarr are appended last, in HashMap order, with no
			// heading bean, no Sutta or Section names and no Sumstr.
			for(Map.Entry<String,ArrayList<EditingReportBean>> entry : sortmapcontent.entrySet()){
				ArrayList<EditingReportBean> list2 = entry.getValue();
				if(list2!=null){
					for(int i2=0;i2<list2.size();i2++){
						bean=list2.get(i2);
						if(flag==2){
							for(int k=0;k<userlist.size();k++){
								if(userlist.get(k).getIduser()==bean.getIduser()){
									bean.setUsername(userlist.get(k).getUsername().trim());
									bean.setName(userlist.get(k).getFirstname().trim()+" "+userlist.get(k).getLastname().trim());
								}
							}
						}
						uelist.add(bean);
					}
				}
			}
		
			return ue.getSELVAVIAMessage("true", idmessage, uelist, "", messagelist);
		} catch (Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("ReportService",
					"reportListAboutEditing ", 0, "", messagelist, e);
		} finally {
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if (messagelist != null) {
				messagelist.clear();
				messagelist = null;
			}

			commonservice = null;
			ue = null;
		}
	} // end method

	
	
	/**
	 * Sum of the roman sort values of the characters of str; a value of 40
	 * following a consonant that combines with h is counted together with that consonant.
	 * Returns 0 on any error.
	 */
	private int count(Map<String, Integer> roman, String str, SortingService sortingservice) {
		int totalCount = 0;
		String[] cut = null;
		ArrayList<Integer> countslit = null;
		String spRoman = null;
		int ho = 40;
		
		try {
			// split("") gives one entry per UTF-16 char. Every entry adds exactly one value to
			// countslit, blank ones 0, so countslit index i matches cut index i.
			cut = str.trim().split("");
			countslit = new ArrayList<Integer>();
			for (int i = 0; i < cut.length; i++) {
				spRoman = cut[i];
				if (spRoman.isEmpty() || spRoman.trim().isEmpty()) {
					countslit.add(0);
					continue;
				} // end if
				spRoman = spRoman.trim();
				totalCount = roman.get(spRoman);

				// For "kh", if "h" has the value 40 and isCowithH("k") holds, the entry for "k"
				// becomes 0 and "h" counts as the value of "kh". A 40 at index 0 reads cut[-1],
				// and the caught exception returns 0.
				if (totalCount == ho && sortingservice.isCowithH(cut[i - 1])) {
					countslit.set(countslit.size() - 1, 0);
					spRoman = cut[i - 1].trim() + spRoman;
					totalCount = roman.get(spRoman);
				}

				countslit.add(totalCount);
			} // end for
			totalCount = 0;
			for (int i = 0; i < countslit.size(); i++) {
				totalCount += countslit.get(i);
			} // end for
		} catch (Exception e) {
			totalCount=0;
		} finally {
			cut = null;
			countslit = null;
			spRoman=null;
		}
		return totalCount;
	} // end method

	/**
	 * usage: return Master of report editing
	 * @return <ul>
	 * 		   <li>idmessage  0 = success  </li>
	 * 		   </ul>
	 */
	public SelvaViaBean getReportEditingMaster() {
		SELVAVIAException ue = null;
		List<String> list = null;
		try {
			ue = new SELVAVIAException();
			
			//put master data
			list= new ArrayList<String>();
			// Listed in the same order as flags 1 to 4 of the four report methods above.
			list.add("List of undecided word");
			list.add("List of emendation");
			list.add("Word List(By Text)");
			list.add("Word List(By Username)");
			
			return ue.getSELVAVIAMessage("true", 0,  list.size()==0?null:list,"", null);
		} catch (Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("ReportService",
					"getReportEditingMaster ", 0, "", null, e);
		}//end try catch 
	}//end method
	
	/**
	 * usage: return Master of Summary ( Progress ) report editing
	 * @return <ul>
	 * 		   <li>idmessage  0 = success  </li>
	 * 		   </ul>
	 */
	public SelvaViaBean getReportSummaryMaster() {
		SELVAVIAException ue = null;
		List<String> list = null;
		try {
			ue = new SELVAVIAException();
			
			//put master data
			list= new ArrayList<String>();
			list.add("Progress Summary (By Amount of Unit Number)");
			list.add("Progress Summary (By Text)");
			return ue.getSELVAVIAMessage("true", 0, list.size()==0?null:list,"", null);
		} catch (Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("ReportService",
					"getReportSummaryMaster ", 0, "", null, e);
		}//end try catch 
	}//end method
}// end class
