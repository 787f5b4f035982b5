/*
 * Builds the coded display of one text unit for an editing page: it reads adjusted base text and
 * witness readings over one connection (mpcon) and writes words, groups, patterns and variants
 * through DAOs over another (epcon). searchUnit is the entry point. It loads system messages and
 * the header key and checks that every base text row reports the same witness count. It then
 * either compares an already stored unit with the base text (checkDifference, with setStylefromEP
 * building labels) or stores the unit for the first time: manageSingleNew handles single words,
 * and manageGroupNew1, 2 and 3, called in that order, handle groups, both ending in setLabel. The
 * steps pass state through instance fields rather than parameters (result sets, the pattern and
 * mapvariant maps, the group id lists, and scratch strings such as tmpstr, stdlb and
 * strmaxpattern), so each step depends on what the previous one left behind.
 */
package selvavia.editing.contentservice;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.bean.itap.InfocardBean;
import selvavia.editing.common.HtmlEntities;
import selvavia.editing.common.Interchange;
import selvavia.editing.common.SelvaViaDateUtil;
import selvavia.editing.dao.ABTDAO;
import selvavia.editing.dao.FootnoteDAO;
import selvavia.editing.dao.GroupWord_HistoryDAO;
import selvavia.editing.dao.PatternDAO;
import selvavia.editing.dao.VariantmssedsDAO;
import selvavia.editing.dao.WordDAO;
import selvavia.editing.service.CommonService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.BasetextItapService;
import selvavia.itapdb.service.EditiontextService;

public class ContentServiceVersion4 {
	/**
	 * Building blocks for the label markup. With sp as a space, less + label + sp + id + equal +
	 * quote + "W1" + quote gives <label id='W1', and the colour and decoration strings go inside a
	 * style attribute. extraword ("*") marks a base word whose label is set in italics.
	 */
	private String extraword = "*", omit = "^", red = "color:red;", green = "color:green;", blue = "color:blue;",
			ul = "text-decoration:underline;", italic = "font-style:italic;", quote = "'", less = "<", greater = ">",
			id = "id", label = "label", equal = "=", colon = ":", slash = "/", style = "style";
	/**
	 * sep joins the words of a group in the text given to addGroupWord; comma joins the word ids
	 * of a group.
	 */
	String sep = "|", comma = ",";

	String mgroup = "M", egroup = "E";
	/**
	 * Marker placed in arridword, and as text in the per-witness reading lists, where a group
	 * crosses to a new line; setLabel also receives it as the flag for an extra word.
	 */
	int intnl = -39;
	String spot = ".";
	boolean tmpboolean = false;
	
	
	VariantmssedsDAO variantmssedsdao = null;
	GroupWord_HistoryDAO groupword_historydao = null;
	Statement stmt = null;
	ResultSet rsbt = null, rset = null, rsabt = null
			,rsvariant = null,rspattern = null,rsfootnote = null;
	/**
	 * Counter array reused across methods; its slot layout depends on the method that fills it
	 * (see checkDifference, manageSingleNew and setLabel).
	 */
	int[] idfreqpattern = null;
	/**
	 * Keyed by fcrid in checkDifference and by reading text in manageSingleNew and
	 * manageGroupNew3; setLabel reads the reading-text form.
	 */
	Map<String, int[]> pattern = null;
	
	int msseds = 0,extrawordgrp = 0;
	ArrayList<String> arrfcridgrp = null;
	ArrayList<Integer> arridword = null;
	Map<String, ArrayList<String>> mapvariant = null;
	
	ArrayList<String> tmpstrlist = null;
	/**
	 * In checkDifference it holds the mismatch messages per fcrid; while a group is stored it maps
	 * a reading key (words joined by one space) to its display text with line breaks.
	 */
	Map<String, String> nlpattern = null;
	ArrayList<InfocardBean> infocardlist = null;
	
	StringBuilder sb = null,sbtable = null;
	/**
	 * s holds "S", which searchUnit compares with FCTYPE to tell single words from group members;
	 * setStylefromEP reuses s and g as text buffers.
	 */
	String s = "S",g = "G",strmaxpattern = "",stdlb = "",tmpstr = null;
	/**
	 * sflag is passed with word ids and gflag with group ids to the lookups in setStylefromEP.
	 * idpage is passed on for the saveword and history rows. nowline and oldline hold the lines of
	 * the current and previous rows, so a label is preceded by nl or by sp.
	 */
	int intmaxpattern = 0,idword = 0,idgroup = 0,idpattern = 0,tmpint = 0,sflag = 1,gflag = 2,oldline = 0,idpage = 2,
				nowline = 0,abtstatus = 0;
	String mastercontent = "";

	String fcridgrp = "";
	FootnoteDAO footnotedao = null;
	ResultSet rs = null;
	
	SELVAVIAException ue = null;
	SelvaViaBean uebean = null;
	List<MessageBean> messagelist = null;
	int idmessage = 0,iduser = 0,unit = 0;
	Connection mpcon = null,epcon = null;
	CommonService commonservice = null;
	ArrayList<String> headerkey = null;
	Timestamp datetime = null;
	String sp = "",nl = "";

	public ContentServiceVersion4() {
		
	}

	/**
	 * Must run before anything else in searchUnit. It stores the connections and separators, loads
	 * the system messages that every returned message is built from, and takes one timestamp that
	 * all inserts of this call share.
	 */
	private void setValue(Connection mp, Connection ep, String space, String nl, int iduser,int unit) {
		this.mpcon = mp;
		this.epcon = ep;
		this.sp = space;
		this.nl = nl;
		this.iduser = iduser;
		this.unit = unit;
		
		commonservice = new CommonService();
		messagelist = commonservice.searchSystemMessage(ep, stmt, rs);

		ue = new SELVAVIAException();
		datetime = SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
	}
	
	BasetextItapService basetextitapservice = null;
	ABTDAO abtdao = null;
	EditiontextService editionservice = null;
	PatternDAO patterndao = null;
	WordDAO worddao = null;
	
	/**
	 * Needs headerkey and commonservice to be set first: it reads headerkey.get(4) to load the
	 * infocard list that checkIsInfocard scans, and it creates sb and sbtable, which collect the
	 * output.
	 */
	private void createobject_infocardlist() {
		
		
		patterndao = new PatternDAO();
		worddao = new WordDAO();

		variantmssedsdao = new VariantmssedsDAO();
		infocardlist = new ArrayList<InfocardBean>();
		groupword_historydao = new GroupWord_HistoryDAO();
		// Witness codes are later matched against the abbreviations in this list.
		commonservice.searchInfocardByTextCode(mpcon, stmt, rs,headerkey.get(4), infocardlist);

		sb = new StringBuilder();
		sbtable = new StringBuilder();
		
		footnotedao = new FootnoteDAO();
	}

	/**
	 * Returns a "false" message when no header key is found, a "check" message listing problems
	 * when witness counts differ or a stored unit no longer matches, and otherwise a "true"
	 * message carrying the label markup from sb. Any exception is caught, printed and turned into
	 * an error message.
	 */
	public SelvaViaBean searchUnit(Connection mp, Connection ep, String h4, String space, String nl, int unit, int iduser) {
		try {
			
			setValue(mp, ep, space, nl,iduser,unit);
			headerkey = commonservice.searchHeaderEPKey(ep, stmt, rs, h4,4);
			// Message id 6 is returned when the header lookup by h4 finds nothing.
			if (headerkey == null || headerkey.size() == 0) {
				idmessage = 6;
				return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
			}
			abtdao = new ABTDAO();
			basetextitapservice = new BasetextItapService();
			editionservice = new EditiontextService();
			// search adjusted basetext
			rsbt = basetextitapservice.searchAdjustedBasetext(mpcon, headerkey.get(4).trim(), Integer.toString(this.unit), stmt);
			// A null base text result ends the call with a "false" message.
			if (rsbt == null) {
				return ue.getSELVAVIAMessage("false", idmessage, "", "", messagelist);
			}
			// check number of variant
			rs = editionservice.countVariant(mpcon, stmt, headerkey.get(4).trim(), unit);
			// Every row must report the same witness count. tmpint starts at 0, so the first
			// non-zero count becomes the reference. With counts 5, 5 and 4, the third row stops
			// the call with a message saying there should be 5 witnesses.
			if (rs.next()) {
				do {
					if(tmpint == 0) {
						tmpint = rs.getInt("variant");
					}else if (tmpint != rs.getInt("variant")) {
						idmessage = 0;
						tmpstr = new StringBuilder(
								"This unit must be reset! Please go back and resubmit the matching table.<br>Inconsistent number of witnesses is found. There should be ")
										.append(tmpint).append(" witnesses.<br>(Base Text ID : ")
										.append(rs.getString("fcbaseid").trim()).append(")").toString();
								return ue.getSELVAVIAMessage("check", idmessage, null, tmpstr, messagelist);
					}
				} while (rs.next());
			}
			// Created only after the checks pass; the DAOs and builders it makes are used by both
			// branches below.
			createobject_infocardlist();
			// check already managed
			rsabt = abtdao.searchABTByIdhUnitNo(ep, stmt, Integer.parseInt(headerkey.get(9)), unit);
			// next() leaves rsabt on its first row, which checkDifference reads first in its
			// do-while loop. rsbt has not been advanced, so checkDifference can walk it from the
			// start.
			if (rsabt != null && rsabt.next()) { // find different
				// create message 
				checkDifference();
				// checkDifference appends "reset" to sbtable whenever nlpattern holds a message,
				// so a non-empty sbtable means at least one mismatch; the messages are then added
				// in the map's iteration order. An empty sbtable falls through to the "true"
				// result with the labels already built into sb.
				if(sbtable.length() > 0) {
					idmessage = 0;
					for (Map.Entry<String, String> entry : nlpattern.entrySet()) {
						sbtable.append(entry.getValue());
					}
							
					return ue.getSELVAVIAMessage("check", idmessage, null, sbtable.toString(), messagelist);
				}
			}else {
				// With no stored rows for this unit, every base text row is inserted;
				// headerkey.get(9) is the header id given to each abt row.
				tmpint = Integer.parseInt(headerkey.get(9));
				idgroup = 0;
				tmpstr = "";
				
				nowline = 0;oldline = 0;
				// This test also skips the loop when the unit has no base text rows.
				if (rsbt!= null && rsbt.next()) {
					
					do {
						// The first row sets both line fields, so it counts as the same line;
						// later rows keep oldline from the previous iteration for the line-break
						// test.
						if(nowline == 0) {
							nowline = rsbt.getInt("FCCSLINE");
							oldline = rsbt.getInt("FCCSLINE");
						}else {
							nowline = rsbt.getInt("FCCSLINE");
						}
					// DAO inserts are retried until they return a non-zero id or true. A call that
					// keeps failing never leaves its loop. Group members are inserted in the group
					// branch below, once.
					if (rsbt.getString("FCTYPE").trim().equals(s))
					do {
						idword = abtdao.addBasetext(ep, stmt, rs, tmpint, rsbt.getString("FCRID").trim(),
								rsbt.getInt("FCCSLINE"), rsbt.getString("FCTYPE").trim(), rsbt.getInt("FNSEQGRP"),
								rsbt.getString("FCWORD_ORG").trim(), rsbt.getInt("FNSEQ"),
								rsbt.getString("FCGROUPID").trim(), unit, "", abtstatus,"", unit,unit,idgroup);
					} while (idword == 0);
						// group or single ??
					
					if (rsbt.getString("FCTYPE").trim().equals(s)) { // single
						// previous entries formed a group: finish it first
						if (!fcridgrp.isEmpty()) {
							// the group steps set idword for the group; this word's id is kept for it
							int idwordsingle = idword;
							// method 1 add group
							manageGroupNew1(fcridgrp, unit);

							// method 2 add linkgroup
							manageGroupNew2();

							// method 3 add pattern, separator and label
							manageGroupNew3();
							// Clearing fcridgrp marks the pending group as written, and idword
							// gets back the single word's id, which the group steps reset to 0.
							fcridgrp = "";
							idword = idwordsingle;
						}
						// A single word has no group, so idgroup 0 goes into its pattern and
						// variant rows; pattern restarts so that only this word's readings are
						// counted.
						idgroup = 0;
						// mastercontent is the base text that setLabel shows when the witnesses
						// disagree.
						mastercontent = rsbt.getString("fcword_org").trim(); 
						pattern = new HashMap<String, int[]>();
						// rset holds the witness rows for this word; manageSingleNew reads them.
						rset = editionservice.searchByBase(mp, stmt,rsbt.getString("FCRID").trim(), sflag);
						// manage
						manageSingleNew();
					} else {
						tmpboolean = false;
						idword = 0;
						// A group ends when a row carries a different FCGROUPID (the old group is
						// written here, before this row starts a new one), when a single word
						// follows, or when the rows run out.
						if (fcridgrp.isEmpty()) {
							arrfcridgrp = new ArrayList<String>();
							arridword = new ArrayList<Integer>();
							tmpstr = "";
							extrawordgrp = 0;
							stdlb = "";
							mastercontent = "";
						} else if (fcridgrp.equals(rsbt.getString("FCGROUPID").trim())) {
							// same group: the member is added below
						} else {

							// method 1 add group
							manageGroupNew1(fcridgrp, unit);
							// method 2 add linkgroup
							manageGroupNew2();
							// method 3 add pattern
							manageGroupNew3();
							
							// Once the old group is written, the collected ids, words and counters
							// start over for the group that this row opens.
							idgroup = 0;
							arrfcridgrp = new ArrayList<String>();
							arridword = new ArrayList<Integer>();
							tmpstr = "";
							extrawordgrp = 0;
							stdlb = "";
							mastercontent = "";
						}
						// group manage
						do {
							idword = abtdao.addBasetext(ep, stmt, rs, tmpint, rsbt.getString("FCRID").trim(),
									rsbt.getInt("FCCSLINE"), rsbt.getString("FCTYPE").trim(), rsbt.getInt("FNSEQGRP"),
									rsbt.getString("FCWORD_ORG").trim(), rsbt.getInt("FNSEQ"),
									rsbt.getString("FCGROUPID").trim(), unit, "", abtstatus,"", unit,unit,idgroup);
						} while (idword == 0);

						// stdlb collects the member ids joined by commas, tmpstr the words joined
						// by sep, and mastercontent the words joined by sp; tmpstr and
						// mastercontent take nl instead when the line changes.
						if (stdlb.isEmpty()) {
							stdlb = Integer.toString(idword);
							tmpstr = rsbt.getString("FCWORD_ORG").trim();
							mastercontent = rsbt.getString("FCWORD_ORG").trim();
						} else {
							stdlb += comma + Integer.toString(idword);
							if(nowline != oldline) {
								tmpstr += nl;
								arridword.add(intnl);
								arrfcridgrp.add(nl);
								mastercontent += nl;
							}else {
								tmpstr += sep;
								mastercontent+=sp;
							}
							tmpstr += rsbt.getString("FCWORD_ORG").trim();
							mastercontent += rsbt.getString("FCWORD_ORG").trim();
						}

						// set extraword group
						if (rsbt.getString("FCWORD_ORG").trim().equals(extraword)) {
							extrawordgrp++;
						}

						arridword.add(idword);
						fcridgrp = rsbt.getString("FCGROUPID").trim();
						arrfcridgrp.add(rsbt.getString("FCRID").trim());
					}
					
					// Kept for the next row's line test; the separator that the group and single
					// steps write before a label depends on nowline and oldline at the moment they
					// run.
					oldline = nowline;
				} while (rsbt.next());
				// a group that ends the unit is finished here
				if (!fcridgrp.isEmpty()) {
					// The same three steps in the same order as above: manageGroupNew1 creates the
					// group id that manageGroupNew2 and manageGroupNew3 use.
					manageGroupNew1(fcridgrp, unit);
					manageGroupNew2();
					manageGroupNew3();
				}
				}
			}
			// sb holds the labels built by whichever branch ran.
			return ue.getSELVAVIAMessage("true", idmessage, sb.toString(), "", messagelist);
		} catch (Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("ContentServiceVersion4", "searchUnitBySection ", 0, "", messagelist, e);
		}
	}

	
	/**
	 * Compares the stored rows (rsabt) with the ITAP base text (rsbt), and their witnesses with
	 * the stored variants, building a label for each stored row through setStylefromEP. Messages
	 * go into nlpattern keyed by fcrid. pattern keeps an int[6] per fcrid: [0] position in rsbt,
	 * [1] count in rsbt, [2] position in rsabt, [3] count in rsabt, [4] stored rows without a base
	 * text row, [5] variant problems. Positions are 1-based so they can be passed to absolute(),
	 * which needs scrollable result sets.
	 */
	private void checkDifference() throws SQLException, SELVAVIAException {
		// check difference against the already coded unit
		pattern = new HashMap<String, int[]>();
		nlpattern =new HashMap<String, String>();
		mapvariant = new HashMap<String, ArrayList<String>>();
		// check pattern in itap basetext
		tmpint = 0;
		// The first pass over the base text records where each fcrid sits and how often it occurs;
		// a repeat only raises [1], so [0] keeps the first position.
		if(rsbt!=null && rsbt.next()) {
			do {
				tmpint++;
				if(pattern.containsKey(rsbt.getString("fcrid").trim())) {
					idfreqpattern = pattern.get(rsbt.getString("fcrid").trim());
					idfreqpattern[1]++;
				}else {
					idfreqpattern = new int[6];
					idfreqpattern[0] = tmpint;idfreqpattern[1] = 1;
				}
				pattern.put(rsbt.getString("fcrid").trim(), idfreqpattern);
	
			}while(rsbt.next());
		}
		tmpint = 0;tmpstr = "";fcridgrp = "";
		nowline = 0;oldline = 0;
		arrfcridgrp = new ArrayList<String>();
		arridword = new ArrayList<Integer>();
		// rsabt is already on its first row, so the loop starts without next(); tmpint restarts so
		// that [2] is the row's absolute position.
		do {
			tmpboolean = false;
			if (nowline == 0) {
				nowline = rsabt.getInt("line");
				oldline = rsabt.getInt("line");
			} else {
				nowline = rsabt.getInt("line");
			}
			tmpint++;
			// If the fcrid is already in pattern (from rsbt or an earlier stored row), [3] is
			// raised and [2] moves to this row; otherwise a new entry starts with [0] = 0.
			if(pattern.containsKey(rsabt.getString("fcrid").trim())) {
				idfreqpattern = pattern.get(rsabt.getString("fcrid").trim());
				idfreqpattern[3]++; // หาก เจอซ้ำแสดงว่ามี word ซ้อน
				idfreqpattern[2] = tmpint;
			}else {
				idfreqpattern = new int[6]; idfreqpattern[2] = tmpint;idfreqpattern[3] = 1;
			}
			// [0] is 0 only for an fcrid that rsabt has and rsbt lacks; such rows skip the field
			// comparison.
			if(idfreqpattern[0] == 0) {
				idfreqpattern[4]++; // ไม่พบจาก itapdb
			}else {
	
				// read info
				rsbt.absolute(idfreqpattern[0]);
				// compare between base and abt
				tmpstr = rsabt.getString("content").trim();
				// convert u2e
				if (Interchange.checkU2E(tmpstr)) {
					tmpstr = Interchange.U2U(tmpstr);
				}
				if (!rsbt.getString("fcword_org").trim().equals(tmpstr)) {
					tmpstr = new StringBuilder("ITAP basetext is ").append(rsbt.getString("fcword_org").trim()).append(nl)
							.append("EP basetext is ").append(tmpstr).toString();
					if(nlpattern.containsKey(rsabt.getString("fcrid").trim()))
						tmpstr = new StringBuilder(nlpattern.get(rsabt.getString("fcrid").trim()).trim()).append(nl).append(tmpstr).toString();
					nlpattern.put(rsabt.getString("fcrid").trim(), tmpstr);
					tmpboolean = true;
				}
				tmpstr = rsabt.getString("fcgroupid").trim();
				if (!rsbt.getString("fcgroupid").trim().equals(tmpstr)) {
					tmpstr = new StringBuilder("ITAP fcgroupid is ").append(rsbt.getString("fcgroupid").trim()).append(nl)
							.append("EP fcgroupid is ").append(tmpstr).toString();
					if(nlpattern.containsKey(rsabt.getString("fcrid").trim()))
						tmpstr = new StringBuilder(nlpattern.get(rsabt.getString("fcrid").trim()).trim()).append(nl).append(tmpstr).toString();
					nlpattern.put(rsabt.getString("fcrid").trim(), tmpstr);
					tmpboolean = true;
				}
				intmaxpattern = rsabt.getInt("fnseqgrp");
				if (rsbt.getInt("fnseqgrp") != intmaxpattern) {
					tmpstr = new StringBuilder("ITAP fcgroupid is ").append(rsbt.getString("fcgroupid").trim()).append(nl)
							.append("EP fcgroupid is ").append(tmpstr).toString();
					if(nlpattern.containsKey(rsabt.getString("fcrid").trim()))
						tmpstr = new StringBuilder(nlpattern.get(rsabt.getString("fcrid").trim()).trim()).append(nl).append(tmpstr).toString();
					nlpattern.put(rsabt.getString("fcrid").trim(), tmpstr);
					tmpboolean = true;
				}
				tmpstr = rsabt.getString("fctype").trim();
				if (!rsbt.getString("fctype").trim().equals(tmpstr)) {
					tmpstr = new StringBuilder("ITAP fctype is ").append(rsbt.getString("fctype").trim()).append(nl)
							.append("EP fctype is ").append(tmpstr).toString();
					if(nlpattern.containsKey(rsabt.getString("fcrid").trim()))
						tmpstr = new StringBuilder(nlpattern.get(rsabt.getString("fcrid").trim()).trim()).append(nl).append(tmpstr).toString();
					nlpattern.put(rsabt.getString("fcrid").trim(), tmpstr);
					tmpboolean = true;
				}
				intmaxpattern = rsabt.getInt("line");
				if (rsbt.getInt("fccsline") != intmaxpattern) {
					tmpstr = new StringBuilder("ITAP line is ").append(rsbt.getString("fccsline").trim()).append(nl)
							.append("EP line is ").append(tmpstr).toString();
					if(nlpattern.containsKey(rsabt.getString("fcrid").trim()))
						tmpstr = new StringBuilder(nlpattern.get(rsabt.getString("fcrid").trim()).trim()).append(nl).append(tmpstr).toString();
					nlpattern.put(rsabt.getString("fcrid").trim(), tmpstr);
					tmpboolean = true;
				}
				intmaxpattern = rsabt.getInt("fnseq");
				if (rsbt.getInt("fnseq") != intmaxpattern) {
					tmpstr = new StringBuilder("ITAP fnseq is ").append(rsbt.getString("fnseq").trim()).append(nl)
							.append("EP fnseq is ").append(tmpstr).toString();
					if(nlpattern.containsKey(rsabt.getString("fcrid").trim()))
						tmpstr = new StringBuilder(nlpattern.get(rsabt.getString("fcrid").trim())).append(nl).append(tmpstr).toString();
					nlpattern.put(rsabt.getString("fcrid").trim(), tmpstr);
					tmpboolean = true;
				}
			}
			
			pattern.put(rsabt.getString("fcrid").trim(), idfreqpattern);
			// compare variant 
			tmpboolean = false;

			// Second part, the witnesses. mapvariant is keyed by witness code (fcdcicode) and
			// holds seven strings: [0] ITAP count, [1] EP count, [2] position in rset, [3]
			// position in rsvariant, [4] ITAP fcrids, [5] EP fcrids, [6] messages.
			rset = editionservice.searchByBase(mpcon, stmt, rsabt.getString("FCRID").trim(), sflag);
			intmaxpattern = 0;
			// Cleared for each stored row, so codes do not carry over between words.
			mapvariant.clear();
			if (rset != null && rset.next()) {
				
				// get variant itap database
				do {
					intmaxpattern++;
					if (mapvariant.containsKey(rset.getString("fcdcicode").trim())) {
						tmpstrlist = mapvariant.get(rset.getString("fcdcicode").trim());
						// A repeat appends the digit 1 to the count text, so "1" becomes "11",
						// which the sweep below reads as more than one record.
						tmpstrlist.set(0,Integer.toString(Integer.parseInt(new StringBuilder(tmpstrlist.get(0)).append(1).toString())));
					} else {
						tmpstrlist = new ArrayList<String>();
						tmpstrlist.add("1"); // rset
						tmpstrlist.add("0");// rsvariant
						tmpstrlist.add(Integer.toString(intmaxpattern)); // rset.
						tmpstrlist.add("0");
						tmpstrlist.add("");
						tmpstrlist.add("");
						tmpstrlist.add("");
					}
System.out.println("add key map variant -> "+rset.getString("fcdcicode").trim());
					mapvariant.put(rset.getString("fcdcicode").trim(), tmpstrlist);
				} while (rset.next());
			}
			
			intmaxpattern = 0;
			// Stored variants are looked up by the stored idword with sflag and matched to the
			// ITAP rows by the same code.
			rsvariant = variantmssedsdao.searchByIdwordgroup(epcon, stmt, rsabt.getInt("idword"), sflag);
			//check variant
			if (rsvariant!= null && rsvariant.next()) {
				
				do {
					intmaxpattern++;
					if (mapvariant.containsKey(rsvariant.getString("fcdcicode").trim())) {
						tmpstrlist = mapvariant.get(rsvariant.getString("fcdcicode").trim());
						tmpstrlist.set(1,Integer.toString(Integer.parseInt(new StringBuilder(tmpstrlist.get(1)).append(1).toString())));// รายการนี้ พบมากกว่า 1 ใน vari
						tmpstrlist.set(3, Integer.toString(intmaxpattern));
					} else {
						tmpstrlist = new ArrayList<String>();
						tmpstrlist.add("0"); // rset
						tmpstrlist.add("1");// rsvariant
						tmpstrlist.add("0"); // rset.
						tmpstrlist.add(Integer.toString(intmaxpattern));
						tmpstrlist.add("");// abt รายการนี้ อยู้ใน vari ไม่อยู่ใน rset
						tmpstrlist.add("");
						tmpstrlist.add("");
					}
						// เปรียบเทียบ record ที่เป็น ต้นแบบ
						if(!tmpstrlist.get(2).equals("0")) {
							// Only codes found in ITAP are compared field by field, with rset
							// moved to that code's position. The fcrids are appended to [4] and
							// [5] on the first mismatch only, because tmpstr stays empty until a
							// message is set.
							rset.absolute(Integer.parseInt(tmpstrlist.get(2)));
							tmpstr = "";
							if(!rset.getString("fcrid").trim().equals(rsvariant.getString("fcrid").trim())) {
								tmpstr = "Fcrid is not equal!";
								tmpstrlist.set(4, new StringBuilder(tmpstrlist.get(4).trim()).append(sp).append(rset.getString("fcrid").trim()).toString());
								tmpstrlist.set(5, new StringBuilder(tmpstrlist.get(5).trim()).append(sp).append(rsvariant.getString("fcrid").trim()).toString());
								tmpstrlist.set(6, tmpstrlist.get(6).trim().isEmpty()?tmpstr: new StringBuilder(tmpstrlist.get(6).trim()).append(nl).append(tmpstr).toString());
								tmpboolean = true;
							}
							if(!rset.getString("fcdcicode").trim().equals(rsvariant.getString("fcdcicode").trim())) {
								if(tmpstr.isEmpty()){
									tmpstrlist.set(4, new StringBuilder(tmpstrlist.get(4).trim()).append(sp).append(rset.getString("fcrid").trim()).toString());
									tmpstrlist.set(5, new StringBuilder(tmpstrlist.get(5).trim()).append(sp).append(rsvariant.getString("fcrid").trim()).toString());
								}
								tmpstr = "Fcdcicode is not equal!";
								tmpstrlist.set(6, tmpstrlist.get(6).trim().isEmpty()?tmpstr: new StringBuilder(tmpstrlist.get(6).trim()).append(nl).append(tmpstr).toString());
								tmpboolean = true;
							}
							if(!rset.getString("fcpicture").trim().equals(rsvariant.getString("fcpicture").trim())) {
								if(tmpstr.isEmpty()){
									tmpstrlist.set(4, new StringBuilder(tmpstrlist.get(4).trim()).append(sp).append(rset.getString("fcrid").trim()).toString());
									tmpstrlist.set(5, new StringBuilder(tmpstrlist.get(5).trim()).append(sp).append(rsvariant.getString("fcrid").trim()).toString());
								}
								tmpstr = "Fcpicture is not equal!";
								tmpstrlist.set(6, tmpstrlist.get(6).trim().isEmpty()?tmpstr: new StringBuilder(tmpstrlist.get(6).trim()).append(nl).append(tmpstr).toString());
								tmpboolean = true;
							}
							// The stored content is converted in the same way as the base text
							// before it is compared with fcword_adj.
							strmaxpattern = rsvariant.getString("content").trim();
							if(Interchange.checkU2E(strmaxpattern)) {
								strmaxpattern = Interchange.U2U(strmaxpattern);
							}
							
							if(!rset.getString("fcword_adj").trim().equals(strmaxpattern)) {
								if(tmpstr.isEmpty()){
									tmpstrlist.set(4, new StringBuilder(tmpstrlist.get(4).trim()).append(sp).append(rset.getString("fcrid").trim()).toString());
									tmpstrlist.set(5, new StringBuilder(tmpstrlist.get(5).trim()).append(sp).append(rsvariant.getString("fcrid").trim()).toString());
								}
								tmpstr = "Content is not equal!";
								tmpstrlist.set(6, tmpstrlist.get(6).trim().isEmpty()?tmpstr: new StringBuilder(tmpstrlist.get(6).trim()).append(nl).append(tmpstr).toString());
								tmpboolean = true;
							}
							if(!rset.getString("fccsline").trim().equals(rsvariant.getString("ifccsline").trim())) {
								if(tmpstr.isEmpty()){
									tmpstrlist.set(4, new StringBuilder(tmpstrlist.get(4).trim()).append(sp).append(rset.getString("fcrid").trim()).toString());
									tmpstrlist.set(5, new StringBuilder(tmpstrlist.get(5).trim()).append(sp).append(rsvariant.getString("fcrid").trim()).toString());
								}
								tmpstr = "Fccsline is not equal!";
								tmpstrlist.set(6, tmpstrlist.get(6).trim().isEmpty()?tmpstr: new StringBuilder(tmpstrlist.get(6).trim()).append(nl).append(tmpstr).toString());
								tmpboolean = true;
							}
							if(!rset.getString("fcline").trim().equals(rsvariant.getString("ifcline").trim())) {
								if(tmpstr.isEmpty()){
									tmpstrlist.set(4, new StringBuilder(tmpstrlist.get(4).trim()).append(sp).append(rset.getString("fcrid").trim()).toString());
									tmpstrlist.set(5, new StringBuilder(tmpstrlist.get(5).trim()).append(sp).append(rsvariant.getString("fcrid").trim()).toString());
								}
								tmpstr = "Fcline is not equal!";
								tmpstrlist.set(6, tmpstrlist.get(6).trim().isEmpty()?tmpstr: new StringBuilder(tmpstrlist.get(6).trim()).append(nl).append(tmpstr).toString());
								tmpboolean = true;
							}
							if(rset.getInt("fnorder")!=rsvariant.getInt("wordno")) {
																
								if(tmpstr.isEmpty()){
									tmpstrlist.set(4, new StringBuilder(tmpstrlist.get(4).trim()).append(sp).append(rset.getString("fcrid").trim()).toString());
									tmpstrlist.set(5, new StringBuilder(tmpstrlist.get(5).trim()).append(sp).append(rsvariant.getString("fcrid").trim()).toString());
								}
								tmpstr = "Wordno is not equal!";
								tmpstrlist.set(6, tmpstrlist.get(6).trim().isEmpty()?tmpstr: new StringBuilder(tmpstrlist.get(6).trim()).append(nl).append(tmpstr).toString());
								tmpboolean = true;
							}
							// The ITAP name is the first and last name joined by a space, with
							// null parts taken as empty text, so two nulls give " ".
							strmaxpattern = new StringBuilder(rset.getString("fcfirstname")==null?"":rset.getString("fcfirstname").trim()).append(" ").append(rset.getString("fclastname")==null?"":rset.getString("fclastname").trim()).toString();
							// A mismatch needs the trimmed texts to differ, and then the untrimmed
							// name must also differ from final_checking, or from final_checking
							// plus a trailing space when final_checking has no space.
							if (!strmaxpattern.trim().equals(rsvariant.getString("final_checking").trim())) {
								if(rsvariant.getString("final_checking").contains(" ")) {
								if(!strmaxpattern.equals(rsvariant.getString("final_checking"))) {
									if(tmpstr.isEmpty()){
										tmpstrlist.set(4, new StringBuilder(tmpstrlist.get(4).trim()).append(sp).append(rset.getString("fcrid").trim()).toString());
										tmpstrlist.set(5, new StringBuilder(tmpstrlist.get(5).trim()).append(sp).append(rsvariant.getString("fcrid").trim()).toString());
									}
									tmpstr = "Final_checking is not equal!";
									tmpstrlist.set(6, tmpstrlist.get(6).trim().isEmpty()?tmpstr: new StringBuilder(tmpstrlist.get(6).trim()).append(nl).append(tmpstr).toString());
									tmpboolean = true;
								}
								}else {
									if(!strmaxpattern.equals(new StringBuilder(rsvariant.getString("final_checking")).append(" ").toString())) {
										if(tmpstr.isEmpty()){
											tmpstrlist.set(4, new StringBuilder(tmpstrlist.get(4).trim()).append(sp).append(rset.getString("fcrid").trim()).toString());
											tmpstrlist.set(5, new StringBuilder(tmpstrlist.get(5).trim()).append(sp).append(rsvariant.getString("fcrid").trim()).toString());
										}
										tmpstr = "Final_checking is not equal!";
										tmpstrlist.set(6, tmpstrlist.get(6).trim().isEmpty()?tmpstr: new StringBuilder(tmpstrlist.get(6).trim()).append(nl).append(tmpstr).toString());
										tmpboolean = true;
									}
								}
							}
						}
						
					
					//End check -----------------

					if(tmpboolean) {
						// Counts a variant problem for this fcrid and appends the current code's
						// collected messages under a "Variant has problem:" heading.
						idfreqpattern[5]++;
						if(nlpattern.containsKey(rsabt.getString("fcrid").trim()) )
							tmpstr = new StringBuilder(nlpattern.get(rsabt.getString("fcrid").trim())).append(nl).append("Variant has problem:").append(nl).append(tmpstrlist.get(6)).toString();
						else
							tmpstr = new StringBuilder(tmpstr).append("Variant has problem:").append(nl).append(tmpstrlist.get(6)).toString();
						nlpattern.put(rsabt.getString("fcrid").trim(), tmpstr);
					}
System.out.println("add key map variant -> "+rsvariant.getString("fcdcicode").trim());
					mapvariant.put(rsvariant.getString("fcdcicode").trim(), tmpstrlist);
				} while (rsvariant.next());
			}
			strmaxpattern = "";
			// check missed .. followmssed 
			for (Map.Entry<String, ArrayList<String>> entry : mapvariant.entrySet()) {
				tmpstrlist = entry.getValue();
				tmpstr = "";
				if(Integer.parseInt(tmpstrlist.get(0).trim())>1) {
					tmpstr = new StringBuilder(tmpstrlist.get(4).trim()).append("(ITAP) is more than one record.").toString();
					tmpstrlist.set(6, tmpstrlist.get(6).trim().isEmpty()?tmpstr: new StringBuilder(tmpstrlist.get(6).trim()).append(nl).append(tmpstr).toString());
				}
				if(Integer.parseInt(tmpstrlist.get(1).trim())>1) {
					tmpstr = new StringBuilder(tmpstrlist.get(5).trim()).append("(EP) is more than one record.").toString();
					tmpstrlist.set(6, tmpstrlist.get(6).trim().isEmpty()?tmpstr: new StringBuilder(tmpstrlist.get(6).trim()).append(nl).append(tmpstr).toString());
				}
				
				if(Integer.parseInt(tmpstrlist.get(2).trim())==0) {
					tmpstr = new StringBuilder(tmpstrlist.get(5).trim()).append("(EP) has no match with ITAP Database.").toString();
					tmpstrlist.set(6, tmpstrlist.get(6).trim().isEmpty()?tmpstr: new StringBuilder(tmpstrlist.get(6).trim()).append(nl).append(tmpstr).toString());
				}
				if(Integer.parseInt(tmpstrlist.get(3).trim())==0) {
					tmpstr = new StringBuilder(tmpstrlist.get(4).trim()).append("(ITAP) has no match with EP Database.").toString();
					tmpstrlist.set(6, tmpstrlist.get(6).trim().isEmpty()?tmpstr: new StringBuilder(tmpstrlist.get(6).trim()).append(nl).append(tmpstr).toString());
				}
				if(!tmpstrlist.get(6).trim().isEmpty()) {
					strmaxpattern = tmpstrlist.get(6);
				}
			}
			
			// A non-empty result adds a "Varaint of" block under the stored row's fcrid.
			if(!strmaxpattern.isEmpty()) {
				tmpstr = new StringBuilder("Varaint of ").append(rsabt.getString("FCRID").trim()).append(nl).toString();
				if(nlpattern.containsKey(rsabt.getString("FCRID").trim()) ) {
					tmpstr = new StringBuilder(nlpattern.get(rsabt.getString("FCRID").trim())).append(nl).append(tmpstr).append(strmaxpattern).toString();
					nlpattern.put(rsabt.getString("FCRID").trim(), tmpstr);
				} else
					nlpattern.put(rsabt.getString("FCRID").trim(), new StringBuilder(tmpstr).append(nl).append(strmaxpattern).toString());
			}
			
mapvariant.clear();
			strmaxpattern = null;
			tmpstr = null;
			// fcridgrp takes the first stored row's group id and keeps it.
			if(fcridgrp.isEmpty())
				fcridgrp = rsabt.getString("fcgroupid").trim();
			
			// Any message at all marks sbtable, which makes searchUnit return the check result.
			if(nlpattern.size() > 0) {
				sbtable.append("reset");
			}
			// Builds this row's label from the same rsabt position, or defers it while a group
			// continues.
			setStylefromEP();
			oldline = nowline;
		} while (rsabt.next());
		strmaxpattern = "";
		// Final sweep over the fcrids: duplicates in either source, and fcrids found in only one
		// source, each get a message. absolute() is used only to read the fcrid text at the
		// recorded position.
		for (Map.Entry<String, int[]> entry : pattern.entrySet()) {
			idfreqpattern = entry.getValue();
			if(idfreqpattern[1] > 1) {
				rsbt.absolute(idfreqpattern[0]); // performance ต่ำลง
				tmpstr = new StringBuilder(rsbt.getString("fcrid").trim()).append("(ITAP.basetext) is more than one record.").toString();
				if(nlpattern.containsKey(entry.getKey()))
					tmpstr = new StringBuilder(nlpattern.get(entry.getKey()).trim()).append(nl).append(tmpstr).toString();
				nlpattern.put(entry.getKey(), tmpstr);
			}
			if(idfreqpattern[3] > 1) {
				rsabt.absolute(idfreqpattern[2]); // performance ต่ำลง
				tmpstr = new StringBuilder(rsabt.getString("fcrid").trim()).append("(EP.abt) is more than one record.").toString();
				if(nlpattern.containsKey(entry.getKey()))
					tmpstr = new StringBuilder(nlpattern.get(entry.getKey()).trim()).append(nl).append(tmpstr).toString();
				nlpattern.put(entry.getKey(), tmpstr);
			}
			if(idfreqpattern[0] == 0) {
				rsabt.absolute(idfreqpattern[2]); // performance ต่ำลง
				tmpstr = new StringBuilder(rsabt.getString("fcrid").trim()).append("(EP) has no match with ITAP database.").toString();
				if(nlpattern.containsKey(entry.getKey()))
					tmpstr = new StringBuilder(nlpattern.get(entry.getKey()).trim()).append(nl).append(tmpstr).toString();
				nlpattern.put(entry.getKey(), tmpstr);
			}
			if(idfreqpattern[2] == 0) {
				rsbt.absolute(idfreqpattern[0]); // performance ต่ำลง
				tmpstr = new StringBuilder(rsbt.getString("fcrid").trim()).append("(ITAP) has no match with EP database.").toString();
				if(nlpattern.containsKey(entry.getKey()))
					tmpstr = new StringBuilder(nlpattern.get(entry.getKey()).trim()).append(nl).append(tmpstr).toString();
				nlpattern.put(entry.getKey(), tmpstr);
			}

		}

	}
	
	/**
	 * Builds the label markup for the current rsabt row and appends it to sb. Rows of one group
	 * (same non-zero idgroup) gather into arrfcridgrp and arridword until the last member, so one
	 * label set is written per group; a row with idgroup 0 is written at once. The stored patterns
	 * decide the style: a single pattern or exactly one chosen pattern gives a plain, underlined,
	 * italic or green label, no chosen pattern gives blue, and several chosen give red.
	 */
	private void setStylefromEP() throws SQLException, SELVAVIAException {
		System.out.println(" seq : "+Interchange.U2U(rsabt.getString("content")));
		tmpboolean = false;
		// The last row has no next row to look at, so it joins the lists only when its idgroup
		// matches the one saved from the previous row.
		if(rsabt.isLast()) {
			if(rsabt.getInt("idgroup")!=0)
			if(rsabt.getInt("idgroup") == abtstatus) { 
				arrfcridgrp.add(rsabt.getString("content").trim());
				arridword.add(rsabt.getInt("lineno"));
			}
		}else {
			
			// abtstatus keeps this row's idgroup for the next call's last-row test.
			abtstatus = rsabt.getInt("idgroup");
			if(abtstatus == 0) {
				arrfcridgrp.clear();
				arridword.clear();
			}else {
				// lookforward
				rsabt.relative(1);
				if(abtstatus == rsabt.getInt("idgroup"))
					tmpboolean = true;
				rsabt.relative(-1);
				arrfcridgrp.add(rsabt.getString("content").trim());
				arridword.add(rsabt.getInt("line"));
			}
		} 
		
		nlstr = null;
		
		if(!tmpboolean) {
			// Patterns and footnotes are looked up by idword with sflag for a single row, and by
			// idgroup with gflag for a group.
			if(rsabt.getInt("idgroup") == 0) {
				
				rspattern = patterndao.searchPatternByIdwordGroup(epcon, stmt, rsabt.getInt("idword"), sflag);
				rsfootnote = footnotedao.searchFootnoteByIdwordgroup(epcon, stmt, rsabt.getInt("idword"),sflag);
			}else {
				rspattern = patterndao.searchPatternByIdwordGroup(epcon, stmt, rsabt.getInt("idgroup"), gflag);
				rsfootnote = footnotedao.searchFootnoteByIdwordgroup(epcon, stmt, rsabt.getInt("idgroup"),gflag);
				//  read footnote attached
				g = "";
				s = "";
				fcridgrp = "";

				extrawordgrp = 0;
				if (arridword.size() != 0) {
					
					for (int i = 0; i < arridword.size(); i++) {
						fcridgrp = arrfcridgrp.get(i).trim();
						fcridgrp.equals("extraword");
						
						if (Interchange.checkU2E(fcridgrp)) {
							fcridgrp = Interchange.U2U(fcridgrp);

						}
						
						if (i == 0) {
							g = fcridgrp;
							s = g;
						} else if (arridword.get(i - 1).equals(arridword.get(i))) {
							g += sp + fcridgrp;
							s = g;
						} else {
							g += nl + fcridgrp;
							s += sp + fcridgrp;
						}
					} 
				
					// The lists are emptied so that the next group starts fresh.
					arrfcridgrp.clear();
					arridword.clear();
				}

			}
			// Any footnote row makes the label underlined.
			tmpboolean = false;
			if(rsfootnote.next()) {
				tmpboolean = true;
			}
			// extrawordgrp now counts the patterns marked as chosen.
			extrawordgrp = 0;
			 // mapvariant (cleared in checkDifference before this call) is keyed by pattern
			 // content and holds [0] "C" if the pattern is chosen, [1] "E" if em is 1 or 2, and
			 // [2] the group's line-broken text, matched by idpattern.
			 while (rspattern.next()) {
				 extrawordgrp +=rspattern.getInt("choose");
				 
				 tmpstr = rspattern.getString("content");
				 if (Interchange.checkU2E(tmpstr)) {// try convert this string
					 tmpstr = Interchange.U2U(tmpstr);
				}
				 strmaxpattern = tmpstr;
				 tmpstrlist = new ArrayList<String>();
				 tmpstrlist.add("");// choose
				 tmpstrlist.add("");// em
				 tmpstrlist.add("");// footnote
				if(rsabt.getInt("idgroup")!=0) {
					rsfootnote = patterndao.searchNlpatternByIdgroup(epcon, stmt, rsabt.getInt("idgroup"));
					while(rsfootnote.next()) {
						if(rspattern.getInt("idpattern") ==rsfootnote.getInt("idpattern")) {
							tmpstrlist.set(2,rsfootnote.getString("content"));
							break;
						}
					}
				}else {
					rsfootnote = null;
				}
				 if(rspattern.getInt("choose") == 1)
					 tmpstrlist.set(0, "C");
				 
				 if(rspattern.getInt("em")==1||rspattern.getInt("em")==2)
					 tmpstrlist.set(1, "E");
				 mapvariant.put(strmaxpattern, tmpstrlist);
			 }
			
			
			// A single row shows its own content and uses its fcrid as the label id; a group uses
			// its fcgroupid.
			if (rsabt.getInt("idgroup") == 0) {
				s = rsabt.getString("content").trim();
				if (Interchange.checkU2E(s)) {
					s = Interchange.U2U(s);
				}
				stdlb = less + label + sp + id + equal + quote + rsabt.getString("fcrid").trim() + quote + sp;
			} else {
				stdlb = less + label + sp + id + equal + quote + rsabt.getString("fcgroupid").trim() + quote + sp;
			}
			// For a single row, intmaxpattern flags the extra word "*", which makes the label
			// italic.
			if(rsabt.getInt("idgroup") == 0){
				if(s.equals(extraword)) {
					intmaxpattern = 1;
				}else {
					intmaxpattern = 0;
				}
			}
			// With one pattern, or exactly one chosen, the label text is strmaxpattern and the
			// style comes from the pattern flags found here.
			if(mapvariant.size() == 1 ||extrawordgrp == 1) { // singleitap
				
				// With several patterns, the first chosen one is found by rewinding rspattern,
				// which needs a scrollable result set.
				if(mapvariant.size() != 1){
					rspattern.absolute(1);
					do {
						if(rspattern.getInt("choose")==1) {
							tmpstr = rspattern.getString("content");
							 if (Interchange.checkU2E(tmpstr)) {// try convert this string
								 tmpstr = Interchange.U2U(tmpstr);
							}
							tmpstrlist = mapvariant.get(tmpstr);
							break;
						}
					}while(rspattern.next());
					
				}else {
					tmpstrlist = mapvariant.get(strmaxpattern);
				} 
				
				// The field idgroup, not the row's idgroup, decides whether the text is split at
				// nl into one label per line, each with the same id and style.
				if(idgroup==0) { // => singleitap
					stdlb += style + equal + quote +(tmpboolean?ul:"")+ (intmaxpattern==1?italic:"") + (tmpstrlist.get(1).trim().equals("E")?green:"") + quote;
					
					stdlb += greater + strmaxpattern + less + slash + label + greater;
				}else {
					nlstr = strmaxpattern.split(nl);
					if(nlstr.length != 1) {
						for (int i = 0; i < nlstr.length; i++) {
							if (i != 0) {
								stdlb +=  nl;
								stdlb += less + label + sp + id + equal + quote + rsabt.getString("fcgroupid").trim() + quote
										+ sp;
							}
							stdlb += style + equal + quote + (tmpboolean?ul:"") + (intmaxpattern==1?italic:"") + (tmpstrlist.get(1).trim().equals("E")?green:"") + quote;
							stdlb += greater + nlstr[i] + less + slash + label + greater;
						}
					}else {
						stdlb += style + equal + quote + (tmpboolean?ul:"") + (intmaxpattern==1?italic:"") + (tmpstrlist.get(1).trim().equals("E")?green:"") + quote;
						stdlb += greater + strmaxpattern + less + slash + label + greater;
					}
				}
				
				
				
			}else {// no single chosen variant
				// No chosen pattern gives blue; several chosen (the next branch) give red. Italics
				// and underline are added as above, and the group text g is split at nl into one
				// label per line.
				if(extrawordgrp == 0) {
					
					if(tmpboolean||intmaxpattern==1) {
						stdlb += style + equal + quote + blue + (intmaxpattern==1?italic:"") + (tmpboolean?ul:"") + quote + greater;
					}else {
						stdlb += style + equal + quote + blue + quote + greater;
					}
					
					if(rsabt.getInt("idgroup") == 0) {
						stdlb += s + less + slash + label + greater;
					}else {
						nlstr = g.split(nl);
						if(nlstr.length != 1){
							for(int i = 0; i < nlstr.length; i++) {
								if (i != 0) {
									stdlb +=  nl;
									stdlb += less + label + sp + id + equal + quote + rsabt.getString("fcgroupid").trim() + quote
											+ sp;
									if(tmpboolean||intmaxpattern==1) {
										stdlb += style + equal + quote + blue + (intmaxpattern==1?italic:"") + (tmpboolean?ul:"") + quote + greater;
									}else {
										stdlb += style + equal + quote + blue + quote + greater;
									}
								}
								stdlb += nlstr[i] + less + slash + label + greater;
									
							}
						}else {
							stdlb += g + less + slash + label + greater;
						}
					}
					
					
				}else if(extrawordgrp > 1){
					
					if(tmpboolean||intmaxpattern==1) {
						stdlb += style + equal + quote + red +(intmaxpattern==1?italic:"") + (tmpboolean?ul:"") + quote + greater;
					}else {
						stdlb += style + equal + quote + red + quote + greater;
					}
					
					if(rsabt.getInt("idgroup") == 0) {
						stdlb += s + less + slash + label + greater;
					}else {
						nlstr = g.split(nl);
						if(nlstr.length != 1){
							for(int i = 0; i < nlstr.length; i++) {
								if (i != 0) {
									stdlb +=  nl;
									stdlb += less + label + sp + id + equal + quote + rsabt.getString("fcgroupid").trim() + quote
											+ sp;
									if(tmpboolean||intmaxpattern==1) {
										stdlb += style + equal + quote + red + (intmaxpattern==1?italic:"") + (tmpboolean?ul:"") + quote + greater;
									}else {
										stdlb += style + equal + quote + red + quote + greater;
									}
								}
								stdlb += nlstr[i] + less + slash + label + greater;
									
							}
						}else {
							stdlb += g + less + slash + label + greater;
						}
					}
					
				}
			}
			
			// sp joins labels on the same line; nl starts a new line.
			if(oldline == nowline)
				sb.append(sp);
			else
				sb.append(nl);
			sb.append(stdlb);
		}

	}
	
	/**
	 * Stores the witness readings of one single base word and appends its label. Each distinct
	 * reading, after HTML entities are decoded, gets one pattern row and a pattern entry int[5]:
	 * [0] pattern id, [1] number of witnesses with this reading, [3] non-MSS witnesses, [4] MSS
	 * witnesses. Every witness row is then stored as a variant that points at its pattern id.
	 */
	private void manageSingleNew() throws SQLException, SELVAVIAException {
		
		if(rset != null && rset.next()) {
			do {
				tmpstr = HtmlEntities.decode(rset.getString("fcword_adj")).trim();
				// Witnesses with the same text share one pattern; for example, three witnesses
				// reading "abc" give [1] = 3 and a single addPattern call.
				if (pattern.containsKey(tmpstr)) {
					idfreqpattern = pattern.get(tmpstr);
					idfreqpattern[1] += 1;
				} else {
					idfreqpattern = new int[5];
					idfreqpattern[1] = 1;idfreqpattern[2] = 0; idfreqpattern[3] = 0;idfreqpattern[4] = 0;
					
					// insert new pattern
					do {
						idpattern = patterndao.addPattern(epcon, stmt, rs, idword, tmpstr, 0, 1, idgroup);
					} while (idpattern == 0);
					idfreqpattern[0] = idpattern;
				}
				// checkIsInfocard returns 1 for an MSS witness; EDS, other and unknown codes count
				// in [3].
				msseds = checkIsInfocard(rset.getString("fcdciCode").trim());
				if(msseds == 1) {
					idfreqpattern[4]++;
				}else {
					idfreqpattern[3]++;
				}
				
				pattern.put(tmpstr, idfreqpattern);	
					// save all variant

				 do { 
						tmpboolean = variantmssedsdao.add(epcon, stmt,
								idword, rset.getString("fcrid").trim(),rset.getString("FCWORD_ADJ").trim(),
								datetime, rset.getString("FCDCICODE").trim(), rset.getInt("FCCSLINE"),
								rset.getInt("FCLINE"), idfreqpattern[0], rset.getString("FCPICTURE").trim(),
								new StringBuilder(rset.getString("FCFIRSTNAME")==null?"":rset.getString("FCFIRSTNAME").trim()).append(" ")
								.append(rset.getString("FCLASTNAME")==null?"":rset.getString("FCLASTNAME").trim()).toString(),
								rset.getTimestamp("FTLASTUPD")==null?datetime:rset.getTimestamp("FTLASTUPD"),msseds,idgroup,
								 rset.getInt("fnorder"));
					 } while (!tmpboolean);
			} while (rset.next());
		}
			
		
		
		// nl is written only when the line changed and sb already has content, so the first label
		// is preceded by sp.
		if(nowline != oldline && sb.length() > 0) {
			sb.append(nl);
		}else {
			sb.append(sp);
		}
		// A base word equal to "*" passes intnl, so setLabel sets the label in italics.
		tmpstr = setLabel(iduser, idpage, rsbt.getString("FCRID").trim(),rsbt.getString("FCWORD_ORG").trim().equals(extraword)?intnl:0);
		sb.append(tmpstr);
	}
	
	/**
	 * Runs after manageGroupNew2 has filled mapvariant with each witness's readings for the group.
	 * For each witness it builds a key (readings joined by single spaces, markers left out) and a
	 * display text (readings joined by sp, with nl at each intnl marker). Each new key gets a
	 * pattern row and an nlpattern row holding the display text, and the group label is then
	 * appended through setLabel.
	 */
	private void manageGroupNew3() throws SELVAVIAException, SQLException {
		for (Map.Entry<String, ArrayList<String>> entry1 : mapvariant.entrySet()) {
			tmpstrlist = entry1.getValue();

			stdlb = "";
			strmaxpattern = "";
			// For example, readings [a, "-39", b, c] give the key "a b c" and the display text a
			// nl b sp c.
			for (int i = 0; i < tmpstrlist.size(); i++) {
				if (i == 0) {
					stdlb = tmpstrlist.get(i).trim();
					strmaxpattern = tmpstrlist.get(i).trim();
				} else if (tmpstrlist.get(i).equals(Integer.toString(intnl))) {
					strmaxpattern += nl;
				} else {
					strmaxpattern += (tmpstrlist.get(i-1).equals(Integer.toString(intnl)) ? "" : sp) + tmpstrlist.get(i).trim();
					stdlb += " " + tmpstrlist.get(i).trim();
				}
			}
			
			// update pattern to table pattern
			if(pattern.containsKey(stdlb)) {
				idfreqpattern = pattern.get(stdlb);
			}else {
				idfreqpattern = new int[5];
				// nlpattern maps the key to its display text so that setLabel can show the line
				// breaks.
				nlpattern.put(stdlb, strmaxpattern);
				idfreqpattern[1] = 1;idfreqpattern[2] = 0;idfreqpattern[3] = 0;	idfreqpattern[4] = 0;
				do {
					// idword is 0 here (reset by manageGroupNew2), so the pattern is tied to the
					// group only.
					idpattern = patterndao.addPattern(epcon, stmt, rs, idword, stdlb, 0, 1, idgroup);
				} while (idpattern ==0);	

				do {
					tmpboolean = patterndao.addNlpattern(epcon, stmt, rs, idpattern, strmaxpattern, idgroup);
				} while (!tmpboolean);	

				idfreqpattern[0] = idpattern;

			}
			
			// The map key is the witness code, so each witness counts once toward the MSS or
			// non-MSS totals.
			msseds = checkIsInfocard(entry1.getKey());
			if(msseds == 1) {
				idfreqpattern[4]++;
			}else {
				idfreqpattern[3]++;
			}
			
			pattern.put(stdlb, idfreqpattern);	
		}
		// The same separator rule as in manageSingleNew.
		if(nowline != oldline && sb.length() > 0) {
			sb.append(nl);
		}else {
			sb.append(sp);
		}
		tmpstr = setLabel(iduser, idpage, fcridgrp,extrawordgrp==arrfcridgrp.size()?intnl:0); // set label set style to string
		sb.append(tmpstr);
		
	}
	
	/**
	 * First of the three group steps. It stores the group, with the words collected in tmpstr and
	 * the ids in stdlb, then its history row, and leaves the new id in idgroup. It must run before
	 * manageGroupNew3, which overwrites stdlb.
	 */
	private void manageGroupNew1(String fcridgrp,int unit) throws SELVAVIAException, SQLException {
		// GroupWord 
		do {
			idgroup = groupword_historydao.addGroupWord(epcon, stmt, rs, Integer.parseInt(headerkey.get(9)),
					unit, tmpstr, fcridgrp,stdlb,datetime);
		} while (idgroup == 0);
		// group history
		do {
			tmpboolean = groupword_historydao.addGroupHistory(epcon, stmt,idgroup, fcridgrp, -1, 0);
		} while (!tmpboolean);
		
		// Fresh maps for each group: manageGroupNew2 fills mapvariant, and manageGroupNew3 fills
		// pattern and nlpattern.
		mapvariant = new HashMap<String, ArrayList<String>>();
		idword = 0;
		// pattern group
		pattern = new HashMap<String, int[]>();intmaxpattern = 0;
		nlpattern = new HashMap<String, String>();
	}
	
	/**
	 * Second group step. It links each member to idgroup with its 1-based position among the
	 * members, and gathers the readings of the members, in member order, into mapvariant for each
	 * witness code, while storing each reading as a group variant.
	 */
	private void manageGroupNew2() throws SELVAVIAException, SQLException {
		// update group word to abt
		int count = 0;
		
		for(int i =0 ; i < arrfcridgrp.size(); i++) {
			
			// Line markers are skipped, so count follows the real members; for example, [idA, idB,
			// -39, idC] gives positions 1, 2 and 3.
			if(arridword.get(i) != intnl) {
				idword = arridword.get(i);
				count++;
				
				do {
					tmpboolean = abtdao.updateIdgroupFnseqByIdword(epcon, stmt, idgroup, idword,count);
				} while (!tmpboolean);
				
				// Each member's witness rows are read from the ITAP side by its fcrid.
				rset = editionservice.searchByBase(mpcon, stmt,arrfcridgrp.get(i).trim(), sflag);
				if(rset!=null&&rset.next()) {
					do {
						if(mapvariant.containsKey(rset.getString("FCDCICODE").trim())) {
							tmpstrlist = mapvariant.get(rset.getString("FCDCICODE").trim());
						}else {
							tmpstrlist = new ArrayList<String>();
						}
						// Where the group crosses a line, the intnl marker string is placed before
						// the new word.
						if(i-1>=0 && arridword.get(i-1) == intnl) {
							// Traced from [a]: the add gives [a, a], the set gives [a, "-39"], and
							// the new word then makes [a, "-39", b].
							tmpstrlist.add(tmpstrlist.get(tmpstrlist.size()-1));
							tmpstrlist.set(tmpstrlist.size()-1, Integer.toString(intnl));
						}
						tmpstrlist.add(rset.getString("FCWORD_ADJ").trim());
						mapvariant.put(rset.getString("FCDCICODE").trim(), tmpstrlist);
						msseds = checkIsInfocard(rset.getString("FCDCICODE").trim());
						
						 do { 
								tmpboolean = variantmssedsdao.add(epcon, stmt,
										idword, rset.getString("fcrid").trim(),rset.getString("FCWORD_ADJ").trim(),
										datetime, rset.getString("FCDCICODE").trim(), rset.getInt("FCCSLINE"),
										rset.getInt("FCLINE"), -3, rset.getString("FCPICTURE").trim(),
										new StringBuilder(rset.getString("FCFIRSTNAME")==null?"":rset.getString("FCFIRSTNAME").trim()).append(" ")
										.append(rset.getString("FCLASTNAME")==null?"":rset.getString("FCLASTNAME").trim()).toString(),
										rset.getTimestamp("FTLASTUPD")==null?datetime:rset.getTimestamp("FTLASTUPD"),msseds,idgroup,
										 rset.getInt("fnorder"));
							 } while (!tmpboolean);
					} while (rset.next());
				}
			}
		}
		idword = 0; // group patterns, saveword and history go by idgroup only
	}
	

	String[] nlstr = null;
	/**
	 * Finishes one word or group. With exactly one reading it marks the pattern as chosen and
	 * stores the saveword and history rows. It flags, through updateEM, readings that have
	 * witnesses but no MSS witness, picks the reading with the most witnesses, and returns the
	 * label markup. intextraword equal to intnl selects italics.
	 */
	private String setLabel(int iduser,int idpage,String fcrid,int intextraword) throws SQLException, SELVAVIAException {
	
		//create n-label 
		strmaxpattern = "";intmaxpattern = 0;
		for (Map.Entry<String, int[]> entry : pattern.entrySet()) {
			idfreqpattern = entry.getValue();
			// selected because only one record
			if (pattern.size() == 1) {
				// update for single itap
				do {
					tmpboolean = patterndao.updateChoose(idfreqpattern[0], stmt, epcon);
				} while (!tmpboolean);	
				
				do {
					tmpboolean = worddao.addSaveword(epcon, stmt, idword, idgroup, 
							iduser, idpage, entry.getValue()[0],
							datetime);
				} while (!tmpboolean);
				
				do {
					tmpboolean = worddao.addWordhistory(epcon, stmt,idword, idgroup, 
							iduser, idpage, entry.getValue()[0],
							datetime,0);
				} while (!tmpboolean);
			}
			
			if(idfreqpattern[4]==0) { // no MSS witness
				if(idfreqpattern[3]>0) {
					do {
						tmpboolean = patterndao.updateEM(idfreqpattern[0], stmt, epcon,idword,idgroup);
					} while (!tmpboolean);
				}
			}
			
			//get max
			if(intmaxpattern == 0){
				strmaxpattern = entry.getKey();
				intmaxpattern = idfreqpattern[3]+idfreqpattern[4];
			}else {
				if((idfreqpattern[3]+idfreqpattern[4])>intmaxpattern) {
					intmaxpattern = idfreqpattern[3]+idfreqpattern[4];
					strmaxpattern = entry.getKey(); 
				}
			}
			

			
		}
		nlstr = null;
		// For a group, the key is swapped for its display text from nlpattern and split at nl into
		// one label per line, all with the group id.
		if(idgroup>0) {
			strmaxpattern = nlpattern.get(strmaxpattern);
			nlstr = strmaxpattern.split(nl);
		}
		stdlb = less + label + sp + id + equal + quote + fcrid + quote + sp;
			// The extra word is italic with one reading and blue italic with several.
			if(intextraword == intnl) {
				if(pattern.size()==1) {
					if(nlstr != null) {
						for (int i=0; i<nlstr.length; i++) {
							if(i!=0)
								stdlb += nl + less + label + sp + id + equal + quote + fcrid + quote + sp;
							stdlb += style+equal+quote+italic+quote+greater+nlstr[i] + less + slash + label + greater;
						}
					}else {
						stdlb += style+equal+quote+italic+quote+greater+strmaxpattern + less + slash + label + greater;
					}
					
				}else {
					
					if(nlstr != null) {
						for (int i=0; i<nlstr.length; i++) {
							if(i!=0)
								stdlb += nl + less + label + sp + id + equal + quote + fcrid + quote + sp;
							stdlb += style+equal+quote+blue+italic+quote+greater+nlstr[i] + less + slash + label + greater;
						}
					}else {
						stdlb += style+equal+quote+blue+italic+quote+greater+strmaxpattern + less + slash + label + greater;
					}
					
					
				}
			}else {
				
				// A normal word with one reading gets a label with no style. With several readings
				// the label is blue and shows mastercontent, the base text, rather than any
				// reading.
				if(pattern.size()==1) {
					
					if(nlstr != null) {
						for (int i=0; i<nlstr.length; i++) {
							if(i!=0)
								stdlb += nl + less + label + sp + id + equal + quote + fcrid + quote + sp;
							stdlb += greater+nlstr[i] + less + slash + label + greater;
						}
					}else {
						stdlb += greater+strmaxpattern + less + slash + label + greater;
					}
				}else {
					// mastercontent is split at nl, so a group that spans lines gets one label per
					// line.
					nlstr = mastercontent.split(nl);
					if(nlstr != null) {
						for (int i=0; i<nlstr.length; i++) {
							if(i!=0)
								stdlb += nl + less + label + sp + id + equal + quote + fcrid + quote + sp;
							stdlb += style+equal+quote+blue+quote+greater+nlstr[i] + less + slash + label + greater;
						}
					}else {
						stdlb += style+equal+quote+blue+quote+greater+mastercontent + less + slash + label + greater;
					}
				}
				
			}

		return stdlb;
	}
	
	private String eds = "EDS",mss = "MSS";

	/**
	 * Looks the witness code up in infocardlist by abbreviation: it returns 2 for type EDS, 1 for
	 * MSS, and 3 for any other type, for no match, or when an exception is thrown, for example by
	 * a null field.
	 */
	private int checkIsInfocard(String abbr) {
		try {

			for (int i = 0; i < infocardlist.size(); i++) {
				if (infocardlist.get(i).getAbbr().trim().equals(abbr)) {
					if (infocardlist.get(i).getFctype().trim().equals(eds)) {
						return 2;
					} else if (infocardlist.get(i).getFctype().trim().equals(mss)) {
						return 1;
					} else {
						return 3;
					}
				}
			}
			return 3;
		} catch (Exception ex) {
			return 3;
		}
	}

}
