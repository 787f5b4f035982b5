package selvavia.editing.contentservice;

import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import selvavia.editing.bean.ep.GroupBean;
import selvavia.editing.bean.epdb.PatternBean;
import selvavia.editing.bean.epdb.VariantmssedsBean;
import selvavia.editing.bean.itap.InfocardBean;
import selvavia.editing.common.HtmlEntities;
import selvavia.editing.common.Interchange;
import selvavia.editing.common.SelvaViaDateUtil;
import selvavia.editing.dao.FootnoteDAO;
import selvavia.editing.dao.PatternDAO;
import selvavia.editing.dao.VariantmssedsDAO;
import selvavia.editing.dao.WordDAO;
import selvavia.itapdb.service.EditiontextService;

public class ContentService {
	
	/**
	 * A base word equal to this marker counts as an extra word and is shown in italic.
	 */
	private String extraword = "*";
	private String red = "color:red;";
	private String green = "color:green;";
	private String blue = "color:blue;";
	private String ul = "text-decoration:underline;";
	private String italic = "font-style:italic;";
	private String quote = "'";
	private String less = "<";
	private String greater = ">";
	private String id = "id";
	private String label = "label";
	private String equal = "=";
	private String slash = "/";
	private String style = "style";
	/**
	 * Limit in characters on a variant's converted content. Longer content gives error 65.
	 */
	private int maxlength = 900;
	/**
	 * The DAOs start null and are used without checks, so they must be assigned before
	 * getStyleString runs.
	 */
	WordDAO worddao = null;
	FootnoteDAO footnotedao = null;
	int freq=0;
	PatternDAO patterndao = null;
	VariantmssedsDAO variantmssedsdao = null;
	
	//Builds the label markup for a base word:
	// Red : more than one chosen pattern
	// Green: em
	// Blue: no chosen pattern
	// italic for extra words, underline when a footnote exists
	//Return String[3]: status, markup or error code, error detail
	public String[] getStyleString (Connection mp, Connection ep, Statement st, ResultSet rs,
			String sp, String nl, int flag, 
			String baseid, String basecontent, int idgroup, 
			int idword,
			ArrayList<InfocardBean> infocardlist, 
			EditiontextService editionservice,
			int iduser, ArrayList<GroupBean> groupbeanlist)
	{
		// Errors set [0] to "error", [1] to a numeric code and [2] to a detail. An exception is
		// printed, and the array is returned as filled so far, possibly with [0] still empty.
		String error = "error";
		String[] colorpattern = new String[3]; // s[0],s[1],s[2];
		colorpattern[0] = "";
		colorpattern[1] = "";
		colorpattern[2] = "";
		Map<String,int[]> pattern = null;
		int[] idfreqpattern = null; // For patterns
		Map<String, ArrayList<VariantmssedsBean>> variantitapmap = null; // key = fcdcicode
		Map<String, ArrayList<VariantmssedsBean>> variantepmap = null; // key = fcdcicode
		Timestamp datetime = null;
		int tmpint=0;
		String tmpstr="";
		boolean tmpboolean = false;
		
		InfocardBean infocardbean = null;
		ArrayList<VariantmssedsBean> variantmssedslist = null;
		VariantmssedsBean variantmssedsbean = null;
		ArrayList<VariantmssedsBean> tmpvariantmssedslist = null;
		boolean isExtraword = false;
		ArrayList<PatternBean> patternlist = null; 
		PatternBean patternbean = null;
		boolean isNew = true;
		
		int em = 0;
		int idpage = 2; //For worddao.addSaveword
		Map<String,ArrayList<String>> tmpgrouppattern = null;
		ArrayList<String> tmppattern = null;
		try 
		{
			pattern = new HashMap<String,int[]>();
			
			rs = editionservice.searchPattern(mp,st,baseid, flag);
			if (rs.next())
			{
				// Group mode first collects the words per fcdcicode, then joins them below into
				// one pattern per code.
				if (flag == 2)
				{
					tmpgrouppattern = new HashMap<String,ArrayList<String>>();
					
				}
				
				do
				{
					if (flag == 1)
						tmpstr = HtmlEntities.decode(rs.getString("fcword_adj")).trim();
					else
						tmpstr = rs.getString("fcdcicode").trim();

					if (flag == 1)
					{
						if (!pattern.containsKey(tmpstr))
						{
								// Slot layout: [0] idpattern, [1] frequency starting at 1, [2] set
								// to 1 once an EP pattern row matches, [3] count of rows whose
								// infocard value is not 1, [4] count of rows whose infocard value
								// is 1.
								idfreqpattern = new int[5];
								idfreqpattern[0] = 0; // idpattern
								idfreqpattern[1] = 1; //freq.
								idfreqpattern[2] = 0; // old idpattern flag
								idfreqpattern[3] = 0; //normal
								idfreqpattern[4] = 0; //inf.card
								pattern.put (tmpstr,idfreqpattern);
						}
							
					}
					else
					{
						if (tmpgrouppattern.containsKey(tmpstr))
							tmppattern = tmpgrouppattern.get(tmpstr);
						else
							tmppattern = new ArrayList<String>();
						tmppattern.add (HtmlEntities.decode(rs.getString("fcword_adj")).trim());
						tmpgrouppattern.put(tmpstr, tmppattern);
												
					}
					
				} while (rs.next());
				
				//Combine the contents
				if (flag == 2)
				{
					for(Map.Entry<String,ArrayList<String>> entry : tmpgrouppattern.entrySet())
					{
						tmppattern = entry.getValue();
						tmpstr = "";
						for (int e = 0; e < tmppattern.size(); e++)
						{
							// Joins one fcdcicode's words in row order with single spaces, e.g.
							// "the", "old" and "man" give "the old man". The group lookups further
							// down rebuild this key and must join the same way.
							tmpstr = (e == 0 ? "": tmpstr + " ") + tmppattern.get(e).trim();
						}
						if (!pattern.containsKey(tmpstr))
						{
							idfreqpattern = new int[5];
							idfreqpattern[0] = 0; // idpattern
							idfreqpattern[1] = 1; //freq.
							idfreqpattern[2] = 0; // old idpattern flag
							idfreqpattern[3] = 0; //normal
							idfreqpattern[4] = 0; //inf.card
							pattern.put (tmpstr,idfreqpattern);
						}
					}//for(Map.Entry<String,ArrayList<String>> entry : tmpgrouppattern.entrySet())
					if (tmpgrouppattern != null)
					{
						tmpgrouppattern.clear();
						tmpgrouppattern = null;
					}
					if (tmppattern != null)
					{
						tmppattern.clear();
						tmppattern = null;
					}
					
				}//if (flag == 2)
				
				print ("765 : " + new Gson().toJson(pattern));
				
				datetime = SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
					
				// Single words look up by idword, groups by idgroup.
				rs = patterndao.searchPatternByIdwordGroup(ep, st, (flag==1?idword:idgroup), flag);
				// No EP patterns yet: every ITAP pattern is inserted, and its new idpattern goes
				// into slot 0.
				if (!rs.next())
				{
					//Add new patterns
					for(Map.Entry<String,int[]> entry : pattern.entrySet())
					{
						tmpstr = entry.getKey().trim();
						// Repeats until addPattern returns a nonzero idpattern. The choose
						// argument is 1 only when exactly one pattern exists.
						do {
							tmpint = patterndao.addPattern (ep, st, rs,
									idword, tmpstr, (pattern.size()==1?1:0), 1, idgroup);	
						} while (tmpint == 0);
				        
						// Get the idpattern
						idfreqpattern = entry.getValue();
						idfreqpattern[0]=tmpint;
						entry.setValue(idfreqpattern);
					}//for(Map.Entry<String,int[]> entry : pattern.entrySet())
					
				}
				else
				{
					do
					{
						tmpstr = Interchange.U2U(rs.getString("content").trim());
						

						// A row without emen_datetime must match a pattern read from ITAP, else
						// error 23. A row with emen_datetime is kept as an extra pattern that is
						// already marked as matched.
						if (rs.getTimestamp("emen_datetime")==null)
						{
							if (!pattern.containsKey(tmpstr)) 
							{
								print ("Cannot get pattern key");
								colorpattern[0] = error;
								colorpattern[1] = "23";
								colorpattern[2] = "";
								colorpattern[2] += "Before: " + new Gson().toJson(pattern);
								colorpattern[2] += (nl + "; After: " +  tmpstr);
								return colorpattern;
						
							}
							idfreqpattern = pattern.get(tmpstr);
							idfreqpattern[2] = 1;
							
						}
						else
						{
							idfreqpattern = new int[5];
							idfreqpattern[0] = 0;
							idfreqpattern[1] = 1;
							idfreqpattern[2] = 1;
							idfreqpattern[3] = 0;
							idfreqpattern[4] = 0;
							pattern.put (tmpstr,idfreqpattern);	
						}
					} while (rs.next());
					
					//Check whether any pattern has no matching pattern in EP
					
					tmpboolean = false;
					tmpstr = "";
					// Any ITAP pattern still unmarked has no EP row, and the method aborts with
					// error 69 naming that pattern.
					for(Map.Entry<String,int[]> entry : pattern.entrySet())
					{
						idfreqpattern = entry.getValue();
						if (idfreqpattern[2] == 0) 
						{
							tmpstr = entry.getKey().trim();
							tmpboolean = true;
							break;
						}
					}
					if (tmpboolean)
					{
						colorpattern[0] = error;
						colorpattern[1] = "69";
						colorpattern[2] = tmpstr;
						return colorpattern;		
					}
					else
					{
						patternlist = new ArrayList<PatternBean>();
						// Rewinds to re-read the same rows, so the result set must be scrollable.
						// This pass copies the EP idpattern into slot 0 and keeps the rows for the
						// choose and em tally below.
						rs.first();
						do {
							idfreqpattern = pattern.get(Interchange.U2U(rs.getString("content")));
							idfreqpattern[0] = rs.getInt("idpattern");
							patternbean = new PatternBean();
							patternbean.setIdword(rs.getInt("idword"));
							patternbean.setChoose(rs.getInt("choose"));
							patternbean.setContent(Interchange.U2U(rs.getString("content")));
							patternbean.setEm(rs.getInt("em"));
							patternbean.setIdpattern(rs.getInt("idpattern"));
							patternbean.setIdgroup(rs.getInt("idgroup"));
							patternlist.add(patternbean);
	
							patternbean = null;	
						} while (rs.next());
						
					}//else
					
				}// else !rs.next()
				
				//getVariantWords
				if (flag == 2)
					variantitapmap = new HashMap<String, ArrayList<VariantmssedsBean>>();
				else
					variantmssedslist = new ArrayList<VariantmssedsBean>();

				rs = editionservice.searchByBase (mp, st, baseid, flag);
				if ((rs!=null) && rs.next())
				{
					do //RS
					{
						if (rs.getString("fcword_adj").trim().isEmpty())
						{
							colorpattern[0] = error;
							colorpattern[1] = "23";
							colorpattern[2] = rs.getString("fcrid").trim();
							return colorpattern;
						}
							
						// A value of 3 aborts with error 25. A value of 1 later counts toward slot
						// 4, any other value toward slot 3.
						tmpint = checkIsInfocard (infocardlist, rs.getString("fcdciCode").trim());
						
						variantmssedsbean = new VariantmssedsBean();
						if (tmpint == 3)
						{
							colorpattern[0] = error;
							colorpattern[1] = "25";
							colorpattern[2] = "editiontext." + rs.getString("fcrid").trim();
							return colorpattern;
						}
						
						tmpstr = Interchange.convert(HtmlEntities.decode(rs.getString("fcword_adj").trim()));
						// Length is measured after convert, so the 900 limit applies to the
						// converted text stored as ucontent.
						if (tmpstr.length() > maxlength)
						{
							colorpattern[0] = error;
							colorpattern[1] = "65";
							colorpattern[2] = Integer.toString(maxlength) + " characters";
							return colorpattern;
						}
						
						variantmssedsbean.setInfocard(tmpint);
						variantmssedsbean.setIdword(idword);
						variantmssedsbean.setIdpattern(0);
						variantmssedsbean.setFcdcicode(rs.getString("fcdcicode"));
						// A non-numeric fccsline or fcline throws here and ends in the outer
						// catch.
						variantmssedsbean.setIfccsline(Integer.parseInt(rs.getString("fccsline")));
						variantmssedsbean.setIfcline(Integer.parseInt(rs.getString("fcline")));
						variantmssedsbean.setFcrid(rs.getString("fcrid"));
						variantmssedsbean.setFcpicture(rs.getString("fcpicture"));
						variantmssedsbean.setContent(HtmlEntities.decode(rs.getString("fcword_adj").trim()));
						variantmssedsbean.setUcontent(tmpstr);
						
						variantmssedsbean.setFinal_checking((rs.getString("FCFIRSTNAME")==null?"":rs.getString("FCFIRSTNAME").trim()) + " " +
								(rs.getString("FCLASTNAME")==null?"":rs.getString("FCLASTNAME").trim()));
						
						// Rows with no FTLASTUPD take the timestamp read before the EP pattern
						// lookup, so all such rows in one call share it.
						variantmssedsbean.setFinal_checking_datetime((rs.getTimestamp("FTLASTUPD")== null ? datetime: rs.getTimestamp("FTLASTUPD")));
						variantmssedsbean.setWordno(rs.getInt("fnorder"));
						
						if (flag==2)
						{
							// The group member whose fcrid equals the row's fcbaseid supplies the
							// idword. With no match the bean keeps the idword argument, so error
							// 72 fires only when that argument is also 0.
							for (int i=0; i< groupbeanlist.size();i++)//Get the idword
							{
								if (groupbeanlist.get(i).getFcrid().trim().equals(rs.getString("fcbaseid").trim()))
								{
									variantmssedsbean.setIdword(groupbeanlist.get(i).getIdword());
									break;
								}
							}//for (int i=0; i< groupbeanlist.size();i++)//Get the idword
							
							if (variantmssedsbean.getIdword() == 0)
							{
								colorpattern[0] = error;
								colorpattern[1] = "72";
								colorpattern[2] = "FCRID." + rs.getString("fcrid").trim();
								return colorpattern;
							}
							
							// Groups rows by trimmed fcdcicode, keeping the order the rows arrive
							// in.
							if (variantitapmap.containsKey(rs.getString("fcdcicode").trim()))
							{
								variantmssedslist = variantitapmap.get(rs.getString("fcdcicode").trim());
								variantmssedslist.add(variantmssedsbean);
							}
							else
							{
								variantmssedslist = new ArrayList<VariantmssedsBean>();
								variantmssedslist.add(variantmssedsbean);//First object
							}
							variantitapmap.put(rs.getString("fcdcicode").trim(), variantmssedslist);
						}
						else
							variantmssedslist.add(variantmssedsbean);
						variantmssedsbean = null;
					} while (rs.next()); //RS
				}
				else
				{
					// No ITAP variant rows gives error 22.
					colorpattern[0] = "error";
					colorpattern[1] = "22";
					colorpattern[2] = (flag==1?"Single ":"Group ") + "Base Id : " + baseid.trim() ;
					return colorpattern;
				}
				
				if (flag == 1)
				{
					//Single word
					
					isExtraword = basecontent.trim().equals(extraword);
					rs = variantmssedsdao.searchByIdwordgroup(ep, st, idword, flag);
					
					// No stored variants: each ITAP row is counted into its pattern, the word is
					// saved only when one pattern covers all rows, then every variant is inserted.
					if (!rs.next())//Most likely new, never been updated
					{
						isNew = true;
						
						// Add the contents to pattern
						for (int i=0; i<variantmssedslist.size(); i++)
						{
							// After this loop the frequency is 1 plus the number of rows with this
							// content, e.g. three rows of one word give 4.
							idfreqpattern = pattern.get(variantmssedslist.get(i).getContent().trim());
							idfreqpattern[1]++; //frequency
							//Frequency for in.card
							
							if (variantmssedslist.get(i).getInfocard()==1)
								idfreqpattern[4]++;
							else
								idfreqpattern[3]++;
							
							variantmssedslist.get(i).setIdpattern(idfreqpattern[0]);
							pattern.put (variantmssedslist.get(i).getContent().trim(),idfreqpattern);
						}
						
						//Save the word only when all rows share one pattern
						if (pattern.size() == 1)
						{
							for(Map.Entry<String,int[]> entry : pattern.entrySet())
							{
								do {
									tmpboolean = worddao.addSaveword
										(ep, st,
											idword,
											idgroup, 
											iduser,
											idpage, 
											entry.getValue()[0],//idpattern
											datetime//savedatetime
										);
								} while (!tmpboolean);
						        
								do {
									
									tmpboolean = 
											worddao.addWordhistory (ep, st,
													idword,
													idgroup, 
													iduser,
													idpage, 
													entry.getValue()[0],//idpattern
													datetime,//savedatetime
													0//Made by system
											);
									
								} while (!tmpboolean);
								
								tmpstr = entry.getKey();
								break;
						        
							}// for(Map.Entry<String,int[]> entry : pattern.entrySet())
						}//if (pattern.size() == 1)
						
						// Update variantmssedsdao
						for (int i=0; i<variantmssedslist.size(); i++)
						{
							variantmssedsbean = variantmssedslist.get(i);
							do {
								tmpboolean = 
								variantmssedsdao.add(ep, st, idword,
										variantmssedsbean.getFcrid().trim(),
										variantmssedsbean.getUcontent().trim(),//content
										datetime,
										variantmssedsbean.getFcdcicode().trim(),
										variantmssedsbean.getIfccsline(),
										variantmssedsbean.getIfcline(),
															
										variantmssedsbean.getIdpattern(),
										variantmssedsbean.getFcpicture().trim(),
										variantmssedsbean.getFinal_checking().trim(),
										variantmssedsbean.getFinal_checking_datetime(), 
										variantmssedsbean.getInfocard(),
										
										idgroup,
										variantmssedsbean.getWordno());
								
							} while (!tmpboolean);
						}
						
					} // if !rs.next()
					else // Found nearest patter, need to check does the ITAP iformation is the same
					{
						// Moves to the last row only to count the rows. EP must hold exactly as
						// many rows as ITAP, else error 70.
						rs.last();
						isNew = false;
						if (rs.getRow() != variantmssedslist.size())
						{
							colorpattern[0] = error;
							colorpattern[1] = "70";
							colorpattern[2] = baseid + ":" + basecontent;
							return colorpattern;
						}
						
						rs.first();
						// Every EP row must find its fcrid among the ITAP rows, with equal
						// content. An unknown fcrid or differing content gives error 70. When the
						// fcrid was found, the detail holds both contents.
						do {
							tmpboolean = false;
							colorpattern[2] = "";
							for (int i=0; i< variantmssedslist.size(); i++)
							{
								if (variantmssedslist.get(i).getFcrid().trim().equals(rs.getString("fcrid").trim())) 
								{
									//Compare the content
									if (variantmssedslist.get(i).getContent().trim().equals(Interchange.U2U(rs.getString("content").trim())))
									{
										tmpboolean = true;
										variantmssedslist.get(i).setIdword(rs.getInt("idword"));
										variantmssedslist.get(i).setIdpattern(rs.getInt("idpattern"));
										idfreqpattern = pattern.get(variantmssedslist.get(i).getContent().trim());
										idfreqpattern[1]++; //frequency
										if (variantmssedslist.get(i).getInfocard()==1)
											idfreqpattern[4]++;
										else
											idfreqpattern[3]++;
										pattern.put (variantmssedslist.get(i).getContent().trim(),idfreqpattern);
									}
									else
									{
										colorpattern[2] = "ITAP Content : " + variantmssedslist.get(i).getContent().trim() +
												" EP CONTENT : " + Interchange.U2U(rs.getString("content").trim());
										tmpboolean = false;
									}
									break;
								}//if (variantmssedslist.get(i).getFcrid().trim().equals(rs.getString("fcrid").trim())) 
							}//for (int i=0; i< variantmssedslist.size(); i++)
							if (!tmpboolean)
							{
								colorpattern[0] = error;
								colorpattern[1] = "70";
								if (colorpattern[2].isEmpty())
									colorpattern[2] = baseid + ":" + basecontent;
								return colorpattern;
							}
						} while (rs.next());	
					}//else, already existed
					
				}//if (flag == 1)
				else//Group words
				{
					tmpboolean  = false;
					for (int i=0; i< groupbeanlist.size();i++)//Get the contents
					{
						if (groupbeanlist.get(i).getContent().trim().equals(extraword))
							tmpboolean = true;
						else
							tmpboolean = false;
					}
					isExtraword = tmpboolean;
					
					// No grouped variants at all gives error 73.
					if (variantitapmap.size() == 0)
					{
						colorpattern[0] = error;
						colorpattern[1] = "73";
						colorpattern[2] = baseid + ":" + basecontent;
						return colorpattern;
					}
							
					tmpint = groupbeanlist.size();
					
					for(Map.Entry<String, ArrayList<VariantmssedsBean>> entry : variantitapmap.entrySet())
					{
						variantmssedslist = entry.getValue();
						// Each variant code must carry exactly one word per group member, else
						// error 75, e.g. 3 members but 2 words.
						if (variantmssedslist.size() != tmpint)
						{
							colorpattern[0] = error;
							colorpattern[1] = "75";
							colorpattern[2] = tmpint + " word block(s) in the base text, but " + variantmssedslist.size() + "  word block(s)"
									+ "in a variant.";
							return colorpattern;
						}
					}//for(Map.Entry<String, ArrayList<VariantmssedsBean>> entry : variantitapmap.entrySet())
						
					rs = variantmssedsdao.searchByIdwordgroup(ep, st, idgroup, flag);
					variantepmap = new HashMap<String, ArrayList<VariantmssedsBean>>();
					if (!rs.next())//Most likely new, never been updated
					{
						isNew = true;
						for(Map.Entry<String,ArrayList<VariantmssedsBean>> entry : variantitapmap.entrySet())
						{
							tmpstr = "";
							variantmssedslist = entry.getValue();
							for (int i=0; i<variantmssedslist.size(); i++)
							{
								tmpstr += (" " + variantmssedslist.get(i).getContent().trim());
							}//for (int i=0; i<variantmssedslist.size(); i++)
							
							idfreqpattern = pattern.get(tmpstr.trim());
							// Frequency grows by 1 per variant code, while slots 3 and 4 grow by
							// one per word.
							idfreqpattern [1]++;
							
							for (int i=0; i<variantmssedslist.size(); i++)
							{
								variantmssedslist.get(i).setIdpattern(idfreqpattern[0]);
								if (variantmssedslist.get(i).getInfocard() == 1)
									idfreqpattern[4]++;
								else
									idfreqpattern[3]++;
							}//for (int i=0; i<variantmssedslist.size(); i++)
							pattern.put(tmpstr.trim(), idfreqpattern);
							
						}//for(Map.Entry<String,ArrayList<VariantmssedsBean>> entry : variantitapmap.entrySet())
						
						//Save pattern
						//Save details
						if (pattern.size() == 1) // Save the word only when all rows share one pattern
						{
							for(Map.Entry<String,int[]> entry : pattern.entrySet())
							{
								do {
									tmpboolean = worddao.addSaveword
										(ep, st,
											idword,
											idgroup, 
											iduser,
											idpage, 
											entry.getValue()[0],//idpattern
											datetime//savedatetime
										);
								} while (!tmpboolean);
							        
								do {
									tmpboolean = 
										worddao.addWordhistory (ep, st,
											idword,
											idgroup,
											iduser,
											idpage,
											entry.getValue()[0],//idpattern
											datetime,//savedatetime
											0//Made by system
									);
								} while (!tmpboolean);
								
								tmpstr = entry.getKey();
								break;
							}// for(Map.Entry<String,int[]> entry : pattern.entrySet())
						}// if (pattern.size() == 1)
						
						for(Map.Entry<String, ArrayList<VariantmssedsBean>> entry : variantitapmap.entrySet())
						{
							variantmssedslist = entry.getValue();
							for (int i=0; i<variantmssedslist.size(); i++)
							{
								variantmssedsbean = variantmssedslist.get(i);
								do {
									tmpboolean = 
									variantmssedsdao.add(ep, st, variantmssedsbean.getIdword(),
											variantmssedsbean.getFcrid().trim(),
											variantmssedsbean.getUcontent().trim(),//content
											datetime,
											variantmssedsbean.getFcdcicode().trim(),
											variantmssedsbean.getIfccsline(),
											variantmssedsbean.getIfcline(),
																
											variantmssedsbean.getIdpattern(),
											variantmssedsbean.getFcpicture().trim(),
											variantmssedsbean.getFinal_checking().trim(),
											variantmssedsbean.getFinal_checking_datetime(), 
											variantmssedsbean.getInfocard(),
											
											idgroup,
											variantmssedsbean.getWordno());
									
								} while (!tmpboolean);
							}//for (int i=0; i<variantmssedslist.size(); i++)
						}//for(Map.Entry<String, ArrayList<VariantmssedsBean>> entry : variantitapmap.entrySet())
						
					}// if !rs.next()
					else // Found nearest patter, need to check does the ITAP iformation is the same
					{
						isNew = false;
                        
						do
						{
							variantmssedsbean = new VariantmssedsBean();
							variantmssedsbean.setInfocard(rs.getInt("infocard"));
							
							variantmssedsbean.setIdword(rs.getInt("idword"));
							variantmssedsbean.setIdpattern(0);
							variantmssedsbean.setFcdcicode(rs.getString("fcdcicode"));
							variantmssedsbean.setIfccsline(rs.getInt("ifccsline"));
							variantmssedsbean.setIfcline(rs.getInt("ifcline"));
							variantmssedsbean.setFcrid(rs.getString("fcrid"));
							variantmssedsbean.setFcpicture(rs.getString("fcpicture"));
							variantmssedsbean.setUcontent(rs.getString("content"));
							variantmssedsbean.setContent(Interchange.U2U(rs.getString("content")));
							
							variantmssedsbean.setFinal_checking(rs.getString("final_checking"));
							variantmssedsbean.setFinal_checking_datetime(rs.getTimestamp("final_checking_datetime"));
							
							if (variantepmap.containsKey(rs.getString("fcdcicode").trim()))
							{
								variantmssedslist = variantepmap.get(rs.getString("fcdcicode").trim());
								variantmssedslist.add(variantmssedsbean);
							}
							else
							{
								variantmssedslist = new ArrayList<VariantmssedsBean> ();
								variantmssedslist.add(variantmssedsbean);
							}
							variantepmap.put (rs.getString("fcdcicode").trim(),variantmssedslist);
							
							variantmssedsbean = null;
						} while (rs.next());
						
						tmpint = groupbeanlist.size();
						for(Map.Entry<String, ArrayList<VariantmssedsBean>> entry : variantepmap.entrySet()){
							variantmssedslist = entry.getValue();
					        if (variantmssedslist.size() != tmpint)
					        {
					        	colorpattern[0] = error;
								colorpattern[1] = "75";
								colorpattern[2] = tmpint + " word block(s) in the base text, but " + variantmssedslist.size() + "  word block(s)"
											+ "in a variant.";
							return colorpattern; 
					        }
					    }//for(Map.Entry<String, ArrayList<VariantmssedsBean>> entry : variantepmap.entrySet());
						
						//Now compare it with the variant, make sure they're all the same
						if (variantepmap.size() != variantitapmap.size())
						{
							colorpattern[0] = error;
							colorpattern[1] = "74";
							colorpattern[2] = "Basetext id " + baseid;
							return colorpattern;
						}
						
						for(Map.Entry<String, ArrayList<VariantmssedsBean>> entry : variantepmap.entrySet())
						{
							
							variantmssedslist = entry.getValue();
							tmpvariantmssedslist = variantitapmap.get(entry.getKey());
							if (variantmssedslist.size()!= tmpvariantmssedslist.size())
							{
								colorpattern[0] = error;
								colorpattern[1] = "74";
								colorpattern[2] = "variantitapmap " + tmpvariantmssedslist.size() + " variantepmap " + variantmssedslist.size();
								return colorpattern;
							}
							tmpstr = "";
							
							for (int i=0; i< variantmssedslist.size(); i++)//loop for EP
							{
								tmpboolean = false;
								// Matches EP words to ITAP words by fcrid, not by position. The
								// joined key still follows EP row order.
								for (int j=0; j < tmpvariantmssedslist.size(); j++)// Loop for ITAP
								{
									if (variantmssedslist.get(i).getFcrid().trim().equals(tmpvariantmssedslist.get(j).getFcrid().trim()))
									{
										
										if (variantmssedslist.get(i).getContent().trim().equals(tmpvariantmssedslist.get(j).getContent().trim()))
										{
											tmpboolean = true;
										}
										else
										{
											tmpboolean = false;
										}
										break;
									}//On found FCRID
								}//for (int j=0; j < tmpvariantmssedslist.size(); j++)// Loop for ITAP
								if (!tmpboolean)
								{
									colorpattern[0] = error;
									colorpattern[1] = "70";
									colorpattern[2] = "variantepmap " + variantmssedslist.get(i).getContent().trim()
											+ " fcrid " + variantmssedslist.get(i).getFcrid().trim();
									return colorpattern;
								}
								
								tmpstr += (i==0?"":" ") + variantmssedslist.get(i).getContent().trim();
									
							} //for (int i=0; i< variantmssedslist.size(); i++)//end of loop for EP

							// Frequency grows by 1 per variant code, while slots 3 and 4 grow by
							// one per word.
							idfreqpattern = pattern.get(tmpstr.trim());
							idfreqpattern [1]++;
							
							for (int i=0; i<variantmssedslist.size(); i++)
							{
								variantmssedslist.get(i).setIdpattern(idfreqpattern[0]);
								if (variantmssedslist.get(i).getInfocard() == 1)
									idfreqpattern[4]++;
								else
									idfreqpattern[3]++;
							}//for (int i=0; i<variantmssedslist.size(); i++)
							
							pattern.put(tmpstr, idfreqpattern);

						}//for(Map.Entry<String, ArrayList<VariantmssedsBean>> entry : variantepmap.entrySet())
						
					}//else for group words
					
				}//Group words
				
				for(Map.Entry<String,int[]> entry : pattern.entrySet())
				{
					idfreqpattern = entry.getValue();
					// Only patterns seen solely in rows whose infocard value is not 1 get
					// updateEM. A single infocard-1 row blocks it.
					if ((idfreqpattern[4] == 0) && (idfreqpattern[3]>0))
					{
						do {
							tmpboolean = patterndao.updateEM(
							idfreqpattern[0],//idpattern
							st, ep, idword, idgroup
							);
						} while (!tmpboolean);
					}
					
				}//for(Map.Entry<String,int[]> entry : pattern.entrySet())
				// On success [1] holds the whole label, e.g. with sp " " and baseid b7: <label
				// id='b7' style='color:blue;'>word</label>.
				colorpattern [0] = "ok";
				/*<label id="">pattern</label> */
				colorpattern[1] = less + label + sp + id + equal + quote + baseid + quote + sp;
				
				tmpstr = HtmlEntities.encode(tmpstr);
				
				// For a new word the label shows the most frequent pattern. With one pattern it is
				// unstyled, or italic for the extra word. With several it is blue and shows the
				// base content, unless it is the extra word.
				if (isNew)
				{
					
					tmpstr = basecontent;
					tmpint = 0;
					
					for(Map.Entry<String,int[]> entry : pattern.entrySet())
					{
						idfreqpattern = entry.getValue();
						// The strict comparison keeps the first maximum met. HashMap order is
						// unspecified, so a tie picks either pattern.
						if (tmpint < idfreqpattern[1])
						{
							tmpint = idfreqpattern[1];
							tmpstr = entry.getKey().trim();
						}
					}//for(Map.Entry<String,int[]> entry : pattern.entrySet())
					
					if (pattern.size() == 1)
					{
						if (isExtraword)
							colorpattern[1] += style + equal + quote + italic + quote + greater + tmpstr + less + slash + label + greater;
						else
							colorpattern[1] += greater + tmpstr + less + slash + label + greater;
					}
					else
					{
						if (isExtraword)
							colorpattern[1] += style + equal + quote + blue + italic+ quote + greater + tmpstr + less + slash + label + greater;
						else
							colorpattern[1] += style + equal + quote + blue + quote + greater + basecontent + less + slash + label + greater;
					}
					
				}
				else
				{
					tmpstr = "";
					em = 0;
					tmpint = 0;
					// Counts patterns with choose 1. The last chosen one supplies the text and em.
					for (int i=0; i< patternlist.size(); i++)
					{
						if (patternlist.get(i).getChoose() == 1)
						{
							tmpint++;
							tmpstr = patternlist.get(i).getContent();
							em =  patternlist.get(i).getEm();
						}
					}
					
					// With no chosen pattern, falls back to the most frequent pattern.
					if (tmpstr.isEmpty())// TO prevent that all the count = 0
					{
						freq = 0;
						for(Map.Entry<String,int[]> entry : pattern.entrySet())
						{
							idfreqpattern = entry.getValue();
							if (freq < idfreqpattern[1])
							{
								freq = idfreqpattern[1];
								tmpstr = entry.getKey().trim();
							}
						}//for(Map.Entry<String,int[]> entry : pattern.entrySet())
					}//if (tmpstr.isEmpty())// TO prevent that all the count ==0
					
					tmpstr = HtmlEntities.encode(tmpstr);
					
					tmpboolean = false;
					// Any footnote row for the word or group adds underline.
					rs = footnotedao.searchFootnoteByIdwordgroup(ep, st, (flag==1?idword:idgroup), flag);
					
					if (rs.next())
						tmpboolean = true;
					
					// One chosen pattern: unstyled, unless a footnote, the extra word, or em 1 or
					// 2 add underline, italic or green.
					if (tmpint == 1)
					{
						if ((tmpboolean) || (isExtraword) || (em == 1) || (em == 2))
						{
							colorpattern[1] += style + equal + quote +
									(tmpboolean?ul:"") + (isExtraword?italic:"") + ((em==1) || (em==2)?green:"") + quote + greater;
						}
						else
							colorpattern[1] += greater;
						colorpattern[1] += tmpstr + less + slash + label + greater;
					}//if (tmpint == 1)
					else if (tmpint == 0)
					{
						//Extraword
						tmpstr = basecontent;
						// With no chosen pattern the label is blue and shows the base content. The
						// extra word shows the most frequent pattern instead.
						if (isExtraword)
						{
							tmpint = 0;
							for(Map.Entry<String,int[]> entry : pattern.entrySet())
							{
								idfreqpattern = entry.getValue();
								if (tmpint < idfreqpattern[1])
								{
									tmpint = idfreqpattern[1];
									tmpstr = entry.getKey().trim();
								}
							}
						}//if (isExtraword)
						
						if ((tmpboolean) || (isExtraword))
						{
							colorpattern[1] += style + equal + quote + blue + (isExtraword?italic:"") + (tmpboolean?ul:"") + quote + greater;
						}//if ((tmpboolean) || (isExtraword))
						else
							colorpattern[1] += style + equal + quote + blue + quote + greater;
						
						colorpattern[1] += tmpstr + less + slash + label + greater;
					}//else if (tmpint == 0)
					else if (tmpint > 1)
					{
						// Several chosen patterns give red.
						if ((tmpboolean) || (isExtraword))
						{
							colorpattern[1] += style + equal + quote + red + (isExtraword?italic:"") + (tmpboolean?ul:"") + quote + greater;
						}
						else
							colorpattern[1] += style + equal + quote + red + quote + greater;
						colorpattern[1] += tmpstr + less + slash + label + greater;
					}//else if (tmpint > 1)
				}
								
			} // if (rs.next())	
			else //We do not have the Base Id,
			{
				// A base id with no pattern rows gives error 22.
				colorpattern[0] = error;
				colorpattern[1] = "22";
				colorpattern[2] = "(" + (flag==1?"Single ":"Group ") + "Base Id : " + baseid.trim() + ").";
				return colorpattern;
			}//else //We do not have the Base Id
		} catch (Exception e) {e.printStackTrace();}
			finally
		{
			// Clears the maps and lists in every outcome. colorpattern is left intact for the
			// return.
			idfreqpattern = null;
			datetime = null;
			tmpstr = null;
			infocardbean = null;
			if (pattern != null)
			{
				pattern.clear();
				pattern = null;
			}
			variantmssedsbean = null;
			if (variantitapmap!=null)
			{
				variantitapmap.clear();
				variantitapmap= null;
			}
			if (variantepmap!=null)
			{
				variantepmap.clear();
				variantepmap= null;
			}
			if (variantmssedslist != null)
			{
				variantmssedslist.clear();
				variantmssedslist = null;
			}
			if (tmpvariantmssedslist != null)
			{
				tmpvariantmssedslist.clear();
				tmpvariantmssedslist = null;
			}
			if (patternlist != null)
			{
				patternlist.clear();
				patternlist = null;
			}
			patternbean = null;
		}
		return colorpattern;
	}
	
}
