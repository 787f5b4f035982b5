/*
 * Builds the comparison view for a reset and carries out the reset itself, working against two
 * connections: one named mp, which supplies the base and edition texts, and one named ep, which
 * holds the abt, variantmsseds, pattern and footnote tables. getTable reads the edition readings
 * of a unit or group, sets them beside the stored variantmsseds content, and returns a
 * DifferentBean with character-level <mark> highlighting and the current and recomputed patterns.
 * searchFcrid checks that an fcrid has exactly one abt row and returns either that fcrid or its
 * group id. resetBlock repeats that check, then copies changed base-text and witness values from
 * mp into ep, rebuilding variants and patterns when a reading changed. checkIsInfocard reads the
 * infocardlist field, which only searchFcrid and resetBlock reinitialize and only resetBlock
 * fills, so it depends on resetBlock running first.
 */
package selvavia.editing.contentservice;

import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.bean.ep.ComparedContentBean;
import selvavia.editing.bean.ep.DifferentBean;
import selvavia.editing.bean.itap.InfocardBean;
import selvavia.editing.common.Interchange;
import selvavia.editing.common.SelvaViaDateUtil;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.connection.Excecute;
import selvavia.editing.dao.ABTDAO;
import selvavia.editing.dao.FootnoteDAO;
import selvavia.editing.dao.PatternDAO;
import selvavia.editing.dao.VariantmssedsDAO;
import selvavia.editing.dao.WordDAO;
import selvavia.editing.elasticsearch.ElasticSearch;
import selvavia.editing.service.CommonService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.BasetextItapService;
import selvavia.itapdb.service.EditiontextService;

public class ResetService {

	private String orange="color:orange;";
	private String quote="'";
	private String less="<";
	private String greater=">";
	private String id="id";
	private String label="label";
	private String equal="=";
	private String colon=":";
	private String slash="/";
	private String style="style";
	/**
	 * mgroup and egroup are the two group markers handed to checkSG, which decides whether a base
	 * id is a single unit or a group.
	 */
	String mgroup = "MP";
	String egroup = "EP";
	String spot=".";
	String sp=" ";
	String nl="\n";
	/**
	 * Page id written with every saveword and word-history row that resetBlock adds for a natural
	 * pattern.
	 */
	int idpage=2;
	String split="|";

	/**
	 * Writes a debug line to standard output with a fixed "Reset Service " prefix; getTable uses
	 * it to dump the id pair used for the footnote lookup.
	 */
	public void print(String msg) {
		System.out.println("Reset Service " + msg);
	}

	/**
	 * Returns a "true" bean carrying a DifferentBean, or a "false" bean with a message id: 7 when
	 * system messages cannot be loaded, 28 when a group has no members or an fcrid has no edition
	 * rows. stmt is never assigned here, so the helper calls get null and work with their own
	 * statements.
	 */
	public SelvaViaBean getTable(Connection mp, Connection ep, String fcbaseid) {
		ResultSet rs = null;
		Statement stmt = null;
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		ABTDAO abtdao = null;
		BasetextItapService basetextitapservice = null;
		ArrayList<String> fcrid = null;
		int sg = 1;
		String tmpstr = "";
		String separator = "; ";
		EditiontextService editiontextservice = null;
		VariantmssedsDAO variantmssedsdao = null;
		Map<String, ArrayList<ComparedContentBean>> variant = null;
		ArrayList<ComparedContentBean> arrresult = null;
		ComparedContentBean bean = null;
		ArrayList<ComparedContentBean> arrdif = null;
		ArrayList<ComparedContentBean> arrsame = null;
		StringBuilder sb = null;
		PatternDAO patterndao = null;
		DifferentBean difbean = null;
		Map<String, String[]> msseds = null;
		String[] tmparr = null;
		Map<String, Integer> pattern = null;
		FootnoteDAO footnotedao = null;
		int[] idwgw = new int[2];
		String[] textwitnesses = null;
		String[] textitap = null;

		try {
			commonservice = new CommonService();
			// The message list goes into every returned bean, so it is loaded first; a null list
			// ends the call at once with message 7.
			messagelist = commonservice.searchSystemMessage(ep, stmt, rs);
			ue = new SELVAVIAException();
			if (messagelist == null) {
				idmessage = 7;
				return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
			}

			// check manual unit or short unit
			fcrid = new ArrayList<String>();
			// sg is 1 for a single unit, and fcbaseid then serves as the only fcrid; any other
			// value means the id names a group, whose members are read from the adjusted base
			// text.
			sg = commonservice.checkSG(fcbaseid, mgroup, egroup);
			// manual unit
			if (sg == 1) {
				fcrid.add(fcbaseid);
			} else {
				// short unit or short/short unit
				basetextitapservice = new BasetextItapService();
				rs = basetextitapservice.searchAdjustedBasetextByFcgroupid(mp, fcbaseid, stmt);
				if (!rs.next()) {
					idmessage = 28;
					return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
				} else {
					do {
						fcrid.add(rs.getString("fcrid"));
					} while (rs.next());
				}
			}

			// get idword idgroup (EP)
			int[] arridandgroup = commonservice.getIdwordIdgroupByFcbaseid(ep, stmt, rs, fcbaseid, sg);
			abtdao = new ABTDAO();

			// search edition text of each fcrid
			ArrayList<ComparedContentBean> arr = null;
			editiontextservice = new EditiontextService();
			variant = new HashMap<String, ArrayList<ComparedContentBean>>();
			variantmssedsdao = new VariantmssedsDAO();
			msseds = new HashMap<String, String[]>();

			for (int i = 0; i < fcrid.size(); i++) {
				// rs is reused for each query, so the previous result set is closed before it is
				// replaced.
				ConnectionFactory.closeResultSet(rs);
				rs = editiontextservice.searchByBase(mp, stmt, fcrid.get(i).trim(), 1);
				if (!rs.next()) {
					idmessage = 28;
					return ue.getSELVAVIAMessage("false", idmessage, null, "", messagelist);
				} else {
					arr = new ArrayList<ComparedContentBean>();
					bean = null;
					do {
						bean = new ComparedContentBean();
						bean.setFcbasegroupid(rs.getString("FCBASEGRPID"));
						bean.setFcbaseid(rs.getString("fcbaseid"));
						bean.setFcrid(rs.getString("fcrid"));
						bean.setFnseq(rs.getInt("fnseq"));
						bean.setFnseqgrp(rs.getInt("fnseqgrp"));
						bean.setMatching(rs.getString("fcword_adj"));
						bean.setEditing("");
						bean.setDif(0);
						// The witness code is trimmed and becomes the key of msseds, so rows with
						// the same code from different fcrids share one array.
						String ms = rs.getString("FCDCICODE").trim();
						bean.setMsseds(ms);
						// An empty adjusted word falls back to the original word, so matching is
						// the adjusted reading whenever one exists.
						if(bean.getMatching().isEmpty()) {
							bean.setMatching(rs.getString("fcword_org"));
						}
						// msseds maps a witness code to one reading per fcrid. In a group the slot
						// is fnseqgrp minus 1, so fnseqgrp must run from 1 to the number of
						// fcrids; for sg 1 there is one slot.
						if (msseds.containsKey(ms)) {
							tmparr = msseds.get(ms);
						} else {
							tmparr = new String[fcrid.size()];
						}

						// Example: in a group of three fcrids, a row with fnseqgrp 2 writes slot 1
						// of a three-element array; for sg 1 the array has one element and slot 0
						// is always used.
						int idx = sg == 1 ? 0 : rs.getInt("fnseqgrp") - 1;
						tmparr[idx] = bean.getMatching();
						msseds.put(ms, tmparr);
						arr.add(bean);

					} while (rs.next());
					// key : fcrid , value: array ComparedContentBean
					variant.put(fcrid.get(i).trim(), arr);

					ConnectionFactory.closeResultSet(rs);
					// Stored variantmsseds rows for the same fcrid are matched to beans by fcrid;
					// only the first bean with that fcrid receives the row's converted content as
					// its editing text.
					rs = variantmssedsdao.searchByFcrid(ep, stmt, fcrid.get(i).trim());
					if (rs.next()) {
						if (arr.size() > 0) {
							do {
								String s = rs.getString("fcrid").trim();
								for (int k = 0; k < arr.size(); k++) {
									if (s.equals(arr.get(k).getFcrid().trim())) {
										arr.get(k).setEditing(Interchange.U2U(rs.getString("content")));
										// dif becomes 1 only when the trimmed edition reading
										// equals the stored content; beans left at 0, including
										// those with no stored row and so an empty editing text,
										// count as different below.
										if (arr.get(k).getMatching().trim().equals(arr.get(k).getEditing().trim())) {
											arr.get(k).setDif(1);
										}
										break;
									}
								}

							} while (rs.next());

						}
					}

				}
			}

			sb = new StringBuilder();
			patterndao = new PatternDAO();
			difbean = new DifferentBean();
			ConnectionFactory.closeResultSet(rs);
			// Existing pattern rows: a row with em 1 sets the emendation, with the last such row
			// winning, and every other content is joined with "; " into nowpattern.
			rs = patterndao.searchPatternByBaseid(ep, stmt, fcbaseid, sg);
			difbean.setEmendation("");
			if (rs.next()) {
				do {
					String str = Interchange.U2U(rs.getString("content").trim());
					if (rs.getInt("em") == 1) {
						difbean.setEmendation(str);
					} else {
						if (sb.length() != 0)
							sb.append(separator);
						sb.append(str);
					}
				} while (rs.next());
			} else {
				sb.append("");
			}
			difbean.setNowpattern(sb.toString());
			pattern = new HashMap<String, Integer>();

			// Recomputes the patterns from the edition readings: each witness's readings are
			// joined with spaces in slot order. Example: witnesses A=["x","y"], B=["x","y"],
			// C=["x","z"] give "x y", "x y" and "x z".
			for (Map.Entry<String, String[]> entry : msseds.entrySet()) {
				String[] v = entry.getValue();
				String pt = "";
				for (int i = 0; i < v.length; i++) {
					if (i == 0) {
						pt = v[i].trim();
					} else {
						pt += " " + v[i].trim();
					}
				}
				// Using the joined reading as a HashMap key merges duplicate patterns, so the
				// example yields two keys; their order in newpattern follows the HashMap, not the
				// witness order.
				pattern.put(pt, sg);
			}

			sb.setLength(0);
			for (Map.Entry<String, Integer> entry : pattern.entrySet()) {
				if (sb.length() != 0)
					sb.append(separator);
				sb.append(entry.getKey().trim());
			}
			difbean.setNewpattern(sb.toString());

			arrsame = new ArrayList<ComparedContentBean>();
			arrdif = new ArrayList<ComparedContentBean>();

			// Each differing bean has its longer text marked character by character against the
			// shorter one, while the shorter side is left unchanged.
			for (Map.Entry<String, ArrayList<ComparedContentBean>> entry : variant.entrySet()) {
				arr = entry.getValue();
				for (int i = 0; i < arr.size(); i++) {
					bean = arr.get(i);
					if (bean.getDif() == 0) {
						String str = "";
						// split("") breaks the trimmed text into single characters, so equality is
						// tested position by position, with no alignment after an insertion.
						String[] matching = bean.getMatching().trim().split("");
						String[] editing = bean.getEditing().trim().split("");
						// Example: matching "abcde" against editing "abc" gives
						// "abc<mark>d</mark><mark>e</mark>" in matching; "abcd" against "abxd" has
						// equal lengths, so editing becomes "ab<mark>x</mark>d".
						if (matching.length > editing.length) {
							for (int h = 0; h < matching.length; h++) {
								if (h < editing.length) {
									if (matching[h].equals(editing[h])) {
										str += matching[h];
									} else {
										str += "<mark>" + matching[h] + "</mark>";
									}
								} else {
									str += "<mark>" + matching[h] + "</mark>";
								}
							}
							bean.setMatching(str);
						} else {
							for (int h = 0; h < editing.length; h++) {
								if (h < matching.length) {
									if (editing[h].equals(matching[h])) {
										str += editing[h];
									} else {
										str += "<mark>" + editing[h] + "</mark>";
									}
								} else {
									str += "<mark>" + editing[h] + "</mark>";
								}
							}
							bean.setEditing(str);
						}
						// Beans land in difvariant or samevariant according to dif; the plain
						// variant list is set to null.
						arrdif.add(bean);
					} else {
						arrsame.add(bean);
					}
				}
			}

			difbean.setVariant(null);
			difbean.setDifvariant(arrdif);
			difbean.setSamevariant(arrsame);

			footnotedao = new FootnoteDAO();
			print("footnote "+new Gson().toJson(arridandgroup));
			ConnectionFactory.closeResultSet(rs);
			// A single unit looks up footnotes by idword (element 0 of the pair from
			// getIdwordIdgroupByFcbaseid) and a group by idgroup (element 1), with sg passed along
			// as well.
			rs = footnotedao.searchFootnoteByIdwordgroup(ep, stmt, sg == 1 ? arridandgroup[0] : arridandgroup[1],
					sg);
			if (!rs.next()) {
			   difbean.setFootnote("");
			} else {
				do{
					// With several footnote rows, each overwrites the previous one, so the last
					// row read is kept; no rows gives an empty footnote.
					difbean.setFootnote(Interchange.U2U(rs.getString("footnote")));
				}while(rs.next());
			}

			return ue.getSELVAVIAMessage("true", idmessage, difbean, "", messagelist);
		}

		catch (Exception e) {
			e.printStackTrace();
			// Any exception is turned into an error bean labelled with the class and method
			// strings shown here, not rethrown.
			return ue.getSELVAVIAMessage("DifferentialContent", "getBasetext ", 0, "", messagelist, e);
		}

		finally {
			// Runs after every return path, closing the shared result set and statement and
			// clearing the message list.
			ep = null;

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
	}// end getTable
	
	/**
	 * Infocards of the current edition, filled in resetBlock and searched by checkIsInfocard; each
	 * call to searchFcrid or resetBlock replaces it with a new list.
	 */
	ArrayList<InfocardBean> infocardlist = null;
	/**
	 * Returns the type of the first infocard whose abbreviation equals dci: 2 for fctype EDS, 1
	 * for MSS, 3 for any other type. No match, or any exception such as a null list, also gives 3,
	 * which resetBlock counts the same as 2.
	 */
	private int checkIsInfocard(String dci) {
		try {
			for (int i = 0; i < infocardlist.size(); i++) {
				if (infocardlist.get(i).getAbbr().trim().equals(dci)) {
					if (infocardlist.get(i).getFctype().trim().equals("EDS")) {
						return 2;// edit
					} else if (infocardlist.get(i).getFctype().trim().equals("MSS")) {
						return 1;// msseds
					} else {
						return 3;// info
					}
				}
			}
			return 3;
		} catch (Exception ex) {
			return 3;
		}
	}
	
	/**
	 * Binds params in order to placeholders 1..n with setObject and runs the update. It returns
	 * false instead of throwing on SQLException and always closes the statement; resetBlock calls
	 * it in loops that repeat until it returns true.
	 */
	private boolean executeUpdate(Connection con, String sql, List<Object> params) {
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement(sql);
			for (int p = 0; p < params.size(); p++) {
				ps.setObject(p + 1, params.get(p));
			}
			ps.executeUpdate();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			ConnectionFactory.closeStatement(ps);
		}
	}
	
	/**
	 * Resolves an fcrid to the id the caller should work with: message 28 if abt has no row for
	 * it, 107 with the row count if it has several, otherwise "true" with the id in the
	 * description slot. The mp and iduser arguments are not read here.
	 */
	public SelvaViaBean searchFcrid(Connection mp, Connection ep, int iduser, String fcrid) {
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		Timestamp datetime = null;
		Statement stmt = null;
		ResultSet rsabt=null;
		ResultSet rs=null;
		ResultSet rsevitap=null;
		ResultSet rsevep=null;
		ABTDAO abtdao=null;
		ResultSet rsbt=null;
		SELVAVIAException ue = null;
		SelvaViaBean uebean=null;
		int idmessage = 0;
		int tmpint = 0;
		String tmpstr = "";
		try {
			commonservice = new CommonService();
			infocardlist=new ArrayList<InfocardBean>();
			datetime = SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
			messagelist = commonservice.searchSystemMessage(ep, stmt, rs);
			abtdao=new ABTDAO();
			ue = new SELVAVIAException();
			rsabt=abtdao.searchABTByFcrid(ep, fcrid, stmt);
			if (rsabt == null || !rsabt.next()) {
				// return error fcrid not found
				idmessage = 28;
				return ue.getSELVAVIAMessage("false", idmessage, fcrid, "", messagelist);
			}else {
				 // Rows are counted by jumping to the last row and reading its number, which needs
				 // a scrollable result set; absolute(1) then returns to the only row.
				 rsabt.last();
				tmpint = rsabt.getRow();
				if(tmpint!=1) {
					// return error many fcrid abt
					idmessage = 107;
					return ue.getSELVAVIAMessage("false", idmessage, fcrid, "-repeat ("+tmpint+")", messagelist);
				}else {
					rsabt.absolute(1);
					// idgroup 0 marks an ungrouped word, so the fcrid itself is returned;
					// otherwise the row's fcgroupid is returned.
					if(rsabt.getInt("idgroup")==0) {
						tmpstr=rsabt.getString("fcrid").trim();
					}else {
						tmpstr=rsabt.getString("fcgroupid").trim();
					}
					return ue.getSELVAVIAMessage("true", idmessage, null, tmpstr, messagelist);
				}
				
				
			}
		}catch (Exception e) {
			e.printStackTrace();
			return ue.getSELVAVIAMessage("ResetService", "resetBlock ", 0, "", messagelist, e);
		}
		
	}

	/**
	 * Resets one word, or every member of its group, to the state in mp. It checks the abt row as
	 * searchFcrid does, records a reset block, ungroups groups, syncs abt columns and the search
	 * index, then syncs or rebuilds the witness rows. The sp and nl parameters hide the fields of
	 * the same names and go only to groupungroup.
	 */
	public SelvaViaBean resetBlock(Connection mp, Connection ep, int iduser, String fcrid,String sp,String nl) {
		SELVAVIAException ue = null;
		SelvaViaBean uebean=null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		CommonService commonservice = null;
		Timestamp datetime = null;
		Statement stmt=null;
		ResultSet rsabt=null;
		ResultSet rs=null;
		ResultSet rsevitap=null;
		ResultSet rsevep=null;
		ABTDAO abtdao=null;
		ResultSet rsbt=null;
		String[] fcgroupids=null; 
		int idgroup=0,tmpint=0,msseds=0,idpattern=0;
		ArrayList<String> fcridlist=null;
		String[] tmpstrarr=null;
		ArrayList<Integer> idwordlist=null,idgrouplist=null;
		ArrayList<String> fcgroupidlist=null;
		boolean chgevcontent=false,tmpboolean=false;
		EditiontextService editiontextservice=null;
		StringBuilder sb=null;
		BasetextItapService basetextitapservice=null;
		VariantmssedsDAO variantmssedsdao=null;
		String tmpstr=null;
		GroupServiceVersion4 gs=null;
		ArrayList<String> elas=null;
		ElasticSearch elasticsearch=new ElasticSearch();
		WordDAO worddao=null;
		Map<String, int[]> pattern=null;
		String fcedition="";
		int[] idfreqpattern=null;
		PatternDAO patterndao=null;
		ArrayList<Object> sqlparams=null;
		try {
			
			commonservice = new CommonService();
			infocardlist=new ArrayList<InfocardBean>();
			datetime = SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
			messagelist = commonservice.searchSystemMessage(ep, stmt, rs);
			abtdao=new ABTDAO();
			ue = new SELVAVIAException();
			rsabt=abtdao.searchABTByFcrid(ep, fcrid, stmt);
			
			if (rsabt == null || !rsabt.next()) {
				// return error fcrid not found
				idmessage = 28;
				return ue.getSELVAVIAMessage("false", idmessage, fcrid, "", messagelist);
			}else {
				 rsabt.last();
				tmpint = rsabt.getRow();
				if(tmpint!=1) {
					// return error many fcrid abt
					idmessage = 107;
					return ue.getSELVAVIAMessage("false", idmessage, fcrid, "-repeat ("+tmpint+")", messagelist);
				}else {
					rsabt.absolute(1);
					//------------------------------  short/short uint-------------------------------------------
					idwordlist=new ArrayList<Integer>();
					idgrouplist=new ArrayList<Integer>();
					fcridlist=new ArrayList<String>();
					fcgroupidlist=new ArrayList<String>();
					// The edition code of the abt row selects which infocards are loaded into
					// infocardlist, and so what checkIsInfocard reports later in this call.
					fcedition=rsabt.getString("fcedition").trim();
					
					commonservice.searchInfocardByTextCode(mp, stmt, rs, fcedition, infocardlist);
					
					
					// An ungrouped word forms a one-member list; a grouped one lists every abt row
					// sharing its idgroup, and the four lists stay index-aligned.
					if(rsabt.getInt("idgroup")==0) {
						idwordlist.add(rsabt.getInt("idword"));
						idgrouplist.add(rsabt.getInt("idgroup"));
						fcridlist.add(rsabt.getString("fcrid"));
						fcgroupidlist.add(rsabt.getString("fcgroupid"));
					}else {
						rs=abtdao.searchABTByIdgroup(ep, stmt, rsabt.getInt("idgroup"));
						if (rs == null || !rs.next()) {
							// return error group members not found
							idmessage = 28;
							return ue.getSELVAVIAMessage("false", idmessage, fcrid, "", messagelist);
						}else {
							do {
								fcridlist.add(rs.getString("fcrid"));
								idwordlist.add(rs.getInt("idword"));
								idgrouplist.add(rs.getInt("idgroup"));
								// Every group member gets the fcgroupid of the row the caller
								// named, not of its own row.
								fcgroupidlist.add(rsabt.getString("fcgroupid"));
							}while(rs.next());
						}
					}
					basetextitapservice=new BasetextItapService();
					variantmssedsdao=new VariantmssedsDAO();
					editiontextservice=new EditiontextService();
					patterndao=new PatternDAO();
					worddao=new WordDAO();
					sb=new StringBuilder();
					// find data ITAP (ABT)
					idgroup=0;
					
					// Each member must have exactly one adjusted base-text row in mp; several rows
					// end the call with 107 and the row count.
					for(int i=0;i<fcridlist.size();i++) {
						rsbt=basetextitapservice.searchAdjustedBasetextByFcrid(mp, fcridlist.get(i).trim(), stmt);
						if ((rsbt == null || !rsbt.next()) && (rs == null || !rs.next())) {
							// return error fcrid not found in ITAP
							idmessage = 28;
							return ue.getSELVAVIAMessage("false", idmessage, fcridlist.get(i).trim(), "ITAP", messagelist);
						}else {
							rsbt.last();
							tmpint = rsbt.getRow();
							if(tmpint!=1) {
								idmessage = 107;
								return ue.getSELVAVIAMessage("false", idmessage, fcridlist.get(i).trim(), "-repeat itap ("+tmpint+")", messagelist);
							}else {
								// addResetBlock is retried until it returns true. Ungrouped
								// members record their idword; a group records one block with
								// idword 0 and its idgroup.
								if(idgrouplist.get(i)==0) {
									do {
										tmpboolean=abtdao.addResetBlock(ep, stmt, idwordlist.get(i), idgrouplist.get(i), iduser, datetime);
									}while(!tmpboolean);
								}else {
									// idgroup holds the last group handled, so the group block and
									// ungrouping run once for consecutive members of the same
									// group.
									if(idgrouplist.get(i)!=idgroup) {
										idgroup=idgrouplist.get(i);
										do {
											tmpboolean=abtdao.addResetBlock(ep, stmt, 0, idgrouplist.get(i), iduser, datetime);
										}while(!tmpboolean);
										gs=new GroupServiceVersion4();
										fcgroupids=new String[1];
										fcgroupids[0]=fcgroupidlist.get(i);
										// The group is ungrouped (mode 2) before its members are
										// touched; a "false" result ends the call and passes on
										// the ungroup description.
										uebean=gs.groupungroup(fcgroupids, ep, mp, iduser, 2, ep,sp,nl);
										if(uebean.getValue().equals("false")) {
											return ue.getSELVAVIAMessage(uebean.getValue(), 0, null, uebean.getDescription(), messagelist);
										}
									}
		                        }
								// last() above left rsbt on its final row; it is moved back to the
								// single row, and rsabt is this member's own abt row.
								rsbt.absolute(1);
								ConnectionFactory.closeResultSet(rsabt);
								// The member's own abt row is read again, since the earlier rsabt
								// belonged to the fcrid the caller named.
								rsabt=abtdao.searchABTByFcrid(ep, fcridlist.get(i).trim(), stmt);
								rsabt.next();
								// get rs ABT (MP) and replace ----------------------------------------
								sb.setLength(0);
								sqlparams=new ArrayList<Object>();
								elas=new ArrayList<String>();
								// Builds an UPDATE of only the abt columns that differ from the
								// base text, with values in placeholder order and the idword
								// appended last. If nothing differs, nothing is written.
								if(!rsbt.getString("fcword_org").trim().equals(rsabt.getString("content").trim())) {
									if(sb.length()==0) {
										sb.append("update abt set ");
									}else {
										sb.append(",");
									}
									sb.append(" content=?");
									sqlparams.add(rsbt.getString("fcword_org").trim());
									elas.add("content");
									System.out.println(rsbt.getString("fcword_org").trim());
									elas.add(rsbt.getString("fcword_org").trim());
								}
								if(rsbt.getInt("fccsline")!=rsabt.getInt("lineno")) {
									if(sb.length()==0) {
										sb.append("update abt set ");
									}else {
										sb.append(",");
									}
									sb.append(" [lineno]=?");
									sqlparams.add(rsbt.getInt("fccsline"));
									elas.add("lineno");
									elas.add(rsbt.getString("fccsline").trim());
								}
								
								if(rsbt.getInt("fnseq")!=rsabt.getInt("fnseq")) {
									if(sb.length()==0) {
										sb.append("update abt set ");
									}else {
										sb.append(",");
									}
									sb.append(" fnseq=?");
									sqlparams.add(rsbt.getInt("fnseq"));
									elas.add("fnseq");
									elas.add(rsbt.getString("fnseq").trim());
								}
								
								if(sb.length()!=0) {
									sb.append(" where idword=?");
									sqlparams.add(idwordlist.get(i));
									do {
										tmpboolean=executeUpdate(ep, sb.toString(), sqlparams);
									}while(!tmpboolean);
									sb.setLength(0);
								}
								//elasticsearch
								if(elas.size()>0) {
									for(int el=0;el<elas.size();el+=2) {
										if(elas.get(el).trim().equals("content")) {
											elasticsearch.getDataByIdGW(rs, stmt, ep, rsabt.getInt("idword"), rsabt.getInt("idgroup"), 3, elas.get(el+1), "");
										}
										if(elas.get(el).trim().equals("lineno")) {
											elasticsearch.getDataByIdGW(rs, stmt, ep, rsabt.getInt("idword"), rsabt.getInt("idgroup"), 5, elas.get(el+1), "");
										}
										if(elas.get(el).trim().equals("fnseq")) {
											elasticsearch.getDataByIdGW(rs, stmt, ep, rsabt.getInt("idword"), rsabt.getInt("idgroup"), 6, elas.get(el+1), "");
										}
									}
								}
								//------------------------------------------------------------------------
								// search ITAP(ED) -------------------------------------------
								rsevitap=editiontextservice.searchByBase(mp, stmt, fcridlist.get(i).trim(), 1);
								// Edition rows in mp and variantmsseds rows in ep must both exist
								// (message 90 otherwise) and be equal in number; a count mismatch
								// returns text asking for the unit to be reset, which quotes the
								// expected witness count.
								if (rsevitap == null || !rsevitap.next()) {
									idmessage = 90;
									return ue.getSELVAVIAMessage("false", idmessage, fcridlist.get(i).trim(), "baseid itap", messagelist);
								}else {
									// get msseds itap
									rsevep=variantmssedsdao.searchByIdwordgroup(ep, stmt, idwordlist.get(i), 1);
									if (rsevep == null || !rsevep.next()) {
										idmessage = 90;
										return ue.getSELVAVIAMessage("false", idmessage, idwordlist.get(i), "baseid itap", messagelist);
									} else {
										rsevitap.last();
										rsevep.last();
										tmpint=rsevitap.getRow();
										if(tmpint!=rsevep.getRow()) {
											idmessage = 0;
											tmpstr="This unit must be reset! Please go back and resubmit the matching table.<br>Inconsistent number of witnesses is found. There should be "+tmpint+" witnesses.<br>(Base Text ID : "+rsevitap.getString("fcbaseid").trim()+")";
											return ue.getSELVAVIAMessage("false", idmessage, null, tmpstr, messagelist);
										}else { 
											rsevitap.absolute(1);
											// For each edition row, the ep rows are scanned from
											// the first until one has the same fcrid; sb and
											// sqlparams collect the changes for that one witness.
											do {
												rsevep.absolute(1);
												chgevcontent=false;
												sb.setLength(0);
												sqlparams=new ArrayList<Object>();
												do {
													if (rsevitap.getString("fcrid").trim().equals(rsevep.getString("fcrid").trim())) {
														// check column ค่ายกเว้น
														if (!rsevep.getString("fcpicture").trim().equals(rsevitap.getString("fcpicture").trim())) {
															if(sb.length()==0) {
																sb.append("update variantmsseds set ");
															}else {
																sb.append(",");
															}
															sb.append(" fcpicture=?");
															sqlparams.add(rsevitap.getString("fcpicture").trim());
														}
														// check colum simple (จบ)
														if (!rsevitap.getString("fcword_adj").trim().equals(rsevep.getString("content").trim())) {
															chgevcontent=true;
															if(sb.length()==0) {
																sb.append("update variantmsseds set ");
															}else {
																sb.append(",");
															}
															sb.append(" content=?");
															sqlparams.add(rsevitap.getString("fcword_adj").trim());
														}else { 
															// same edition
															if (!rsevitap.getString("fccsline").trim().equals(rsevep.getString("ifccsline").trim())) {
																if(sb.length()==0) {
																	sb.append("update variantmsseds set ");
																}else {
																	sb.append(",");
																}
																sb.append(" ifccsline=?");
																sqlparams.add(rsevitap.getString("fccsline").trim());
															}
															if (!rsevitap.getString("fcline").trim().equals(rsevep.getString("ifcline").trim())) {
																if(sb.length()==0) {
																	sb.append("update variantmsseds set ");
																}else {
																	sb.append(",");
																}
																sb.append(" ifcline=?");
																sqlparams.add(rsevitap.getString("fcline").trim());
															}
															
															// wordno is compared as a double but written back as
															// the trimmed fnorder string.
															if (rsevitap.getDouble("fnorder")!=rsevep.getDouble("wordno")) {
																if(sb.length()==0) {
																	sb.append("update variantmsseds set ");
																}else {
																	sb.append(",");
																}
																sb.append(" wordno=?");
																sqlparams.add(rsevitap.getString("fnorder").trim());
															}
															// The checker name is first name plus space plus
															// last name, with null parts taken as empty and the
															// result trimmed. Example: first "A", last null
															// gives "A", matching a stored "A".
															if (!(((rsevitap.getString("fcfirstname") == null) ? "" : rsevitap.getString("fcfirstname").trim() )+" "+
																	((rsevitap.getString("fclastname") == null ) ? "" :  rsevitap.getString("fclastname").trim())).trim()
																		.equals(rsevep.getString("final_checking").trim())) {
																if(sb.length()==0) {
																	sb.append("update variantmsseds set ");
																}else {
																	sb.append(",");
																}
																tmpstr=((rsevitap.getString("FCFIRSTNAME") == null) ? "" : rsevitap.getString("FCFIRSTNAME").trim())+" "+
																(( rsevitap.getString("FCLASTNAME") == null) ? "" : rsevitap.getString("FCLASTNAME").trim());
																sb.append(" final_checking=?");
																sqlparams.add(tmpstr);
															}
														}
														break;
													}
						
												}while(rsevep.next());
												// sb stays empty when no ep row has the fcrid or
												// nothing differs, and then this witness writes
												// nothing.
												if(sb.length()!=0) {
													// A changed reading rebuilds the whole word from
													// every edition row. That inner loop leaves rsevitap
													// past its last row, so the outer witness loop also
													// ends after one rebuild.
													if(chgevcontent) {
														// change content edition for new table history and new all content
														sb.setLength(0);
														sb.append("INSERT INTO variantmsseds_history(idword,fcrid,content,lastupd,fcdcicode,fcpicture,ifccsline, ifcline,idpattern, final_checking,final_checking_datetime,infocard,idgroup, status,fcgroupid,wordno,datetime, iduser) "
																	+ "(select  idword,fcrid,content,lastupd,fcdcicode,fcpicture,ifccsline, ifcline,idpattern, final_checking,final_checking_datetime,infocard,idgroup, status,fcgroupid,wordno,'"
																	+ datetime+"',"+iduser+" "
																	+ "FROM variantmsseds where  variantmsseds.idword="+idwordlist.get(i)+" and status=1);");
														//delete
														sb.append("delete from variantmsseds where idword="+idwordlist.get(i).toString()+";");
														//update status
														sb.append("UPDATE pattern SET status = 0 WHERE pattern.idword="+idwordlist.get(i)+" AND pattern.status <> 0;");
														//delete footnote
														sb.append("UPDATE footnote SET status = 0 WHERE  footnote.idword="+idwordlist.get(i)+" AND footnote.status <> 0;");
														//delete interesting
														sb.append("UPDATE interestingword SET status = 0 WHERE  interestingword.idword="+idwordlist.get(i)+" AND interestingword.status <> 0;");
														// delete saveword
														sb.append("DELETE FROM  saveword WHERE  saveword.idword="+idwordlist.get(i)+";");
														// delete comment
														sb.append("UPDATE commentword SET status = 0 WHERE  commentword.idword="+idwordlist.get(i)+" AND commentword.status <> 0;");
														// Archives the active variants with the reset time
														// and user, deletes all variants and saved words,
														// and sets pattern, footnote, interestingword and
														// commentword rows to status 0. It sends these as
														// one string, retried until excute returns true.
														do {
															tmpboolean=Excecute.excute(sb.toString(), stmt, ep);
														}while(!tmpboolean);
														//insert variantmsseds
														
														rsevitap.absolute(1);
														// Maps each distinct reading to its pattern
														// counters, so witnesses sharing a reading share one
														// pattern id.
														pattern=new HashMap<String, int[]>() ;
														do {
															tmpstr=rsevitap.getString("fcword_adj").trim();
														if(pattern.containsKey(tmpstr)) {
															idfreqpattern=pattern.get(tmpstr);
															idfreqpattern[1]++;
														}else {
															// Layout: [0] pattern id, [1] witnesses with this
															// reading, [3] witnesses of any type other than MSS,
															// [4] MSS witnesses.
															idfreqpattern=new int[5];
															idfreqpattern[1]=1;//freq
															idfreqpattern[2]=0;
															idfreqpattern[3]=0;//edit basetext
															idfreqpattern[4]=0;//msseds
															idpattern=0;
															do {
																// A new pattern row is inserted for each first-seen
																// reading, retried until it returns a non-zero id,
																// which the variants then reference.
																idpattern=patterndao.addPattern(ep, stmt, rs, idwordlist.get(i),tmpstr,0,1,0);
															}while(idpattern==0);
															idfreqpattern[0]=idpattern;
														}
														// The infocard type decides which counter grows and
														// is stored with the variant row.
														msseds = checkIsInfocard(rsevitap.getString("fcdciCode").trim());
														if (msseds==1) {
															idfreqpattern[4]++;				
														} else {
															idfreqpattern[3]++;								
														}
														pattern.put(tmpstr, idfreqpattern);
														do {
															// Each witness is inserted with its pattern id and
															// checker name; when the edition row has no
															// last-update time, the reset time is used.
															tmpboolean=variantmssedsdao.add(ep, stmt, idwordlist.get(i), rsevitap.getString("fcrid").trim(), rsevitap.getString("FCWORD_ADJ").trim(), datetime, rsevitap.getString("FCDCICODE").trim(), rsevitap.getInt("FCCSLINE"), rsevitap.getInt("FCLINE"), idfreqpattern[0], rsevitap.getString("FCPICTURE").trim(), ((rsevitap.getString("FCFIRSTNAME") == null) ? "" : rsevitap.getString("FCFIRSTNAME").trim())+" "+
																	(( rsevitap.getString("FCLASTNAME") == null) ? "" : rsevitap.getString("FCLASTNAME").trim()), (rsevitap.getTimestamp("FTLASTUPD")==null)? datetime: rsevitap.getTimestamp("FTLASTUPD"), msseds, 0,rsevitap.getDouble("fnorder"));
														}while(!tmpboolean);
														}while(rsevitap.next());
														//insert pattern
														for (Map.Entry<String, int[]> entry : pattern.entrySet()) {
															idfreqpattern=entry.getValue();
															// When every witness has the same reading, that
															// single pattern is chosen and a saved word and a
															// word-history entry are written for it.
															if(pattern.size()==1) {// natural pattern
																do {
																	tmpboolean=patterndao.updateChoose(idfreqpattern[0], stmt, ep);
																}while(!tmpboolean);
																
																do {
																	tmpboolean=worddao.addSaveword(ep, stmt, idwordlist.get(i), 0, iduser, idpage, entry.getValue()[0], datetime);
																}while(!tmpboolean);
																do {
																	tmpboolean=worddao.addWordhistory(ep, stmt, idwordlist.get(i), 0, iduser, idpage, entry.getValue()[0], datetime,0);
																}while(!tmpboolean);
															}
															// A pattern read by at least one witness that is not
															// MSS and by no MSS witness is flagged through
															// updateEM.
															if(idfreqpattern[4]==0&&idfreqpattern[3]>0) {
																do {
																	tmpboolean=patterndao.updateEM(idfreqpattern[0],stmt,ep,idwordlist.get(i),0);
																}while(!tmpboolean);
															}
														}
													}else {// same content
														// No reading changed, so only the collected columns
														// are updated, on the active row with the matched
														// witness's fcrid and idword; rsevep still sits on
														// that row after the break.
														sb.append(" where fcrid=?");
														sqlparams.add(rsevep.getString("fcrid").trim());
														sb.append(" and idword=? and status=1");
														sqlparams.add(rsevep.getString("idword").trim());
														do {
															tmpboolean=executeUpdate(ep, sb.toString(), sqlparams);
														}while(!tmpboolean);
													}
												}	
											}while(rsevitap.next());
										}
									} 
								}
							}
						}
					}
					//--------------------(success)
					return ue.getSELVAVIAMessage("true", idmessage, null, "", messagelist);
				}
			}
		} catch (Exception e) {
			// Failures become an error bean with the class and method labels, after any writes
			// already made.
			e.printStackTrace();
			return ue.getSELVAVIAMessage("ResetService", "resetBlock ", 0, "", messagelist, e);
		}
	}
}
