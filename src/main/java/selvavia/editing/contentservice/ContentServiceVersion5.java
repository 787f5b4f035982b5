/*
 * Renders one manuscript unit as labelled HTML by comparing base text and witness evidence read
 * over the MP connection with the abt, variantmsseds and pattern rows kept in EP. searchUnit and
 * resetContent check the header and witness counts, then prepareLoad loads reset causes and any
 * stored abt rows. With stored rows, checkLoad runs checkProblem and returns rendered labels, a
 * reset table or an admin table. Without them, loadnew writes base text, evidence, patterns and
 * groups to EP, renders them and submits the unit to Elasticsearch. Working state lives in
 * instance fields shared by the private methods, so each helper relies on cursors and maps set by
 * its caller, and clear empties it all afterwards.
 */
package selvavia.editing.contentservice;

import java.io.IOException;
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
import selvavia.editing.bean.itap.InfocardBean;
import selvavia.editing.common.HtmlEntities;
import selvavia.editing.common.SelvaViaDateUtil;
import selvavia.editing.connection.Excecute;
import selvavia.editing.dao.ABTDAO;
import selvavia.editing.dao.FootnoteDAO;
import selvavia.editing.dao.GroupWord_HistoryDAO;
import selvavia.editing.dao.PatternDAO;
import selvavia.editing.dao.VariantmssedsDAO;
import selvavia.editing.dao.WordDAO;
import selvavia.editing.elasticsearch.ElasticSearch;
import selvavia.editing.service.CommonService;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.BasetextItapService;
import selvavia.itapdb.service.EditiontextService;

/**
 * Every working value, from connections and result sets to scratch strings, is an instance field.
 * An instance therefore serves one top-level call at a time, and its helpers must run in the order
 * the public methods use.
 */
public class ContentServiceVersion5 {

    //method use
    String extraword="*";//special charecter
    String omit="^";//special charecter
    //color
    String red="color:red;";
    /**
     * These CSS fragments go inside a style attribute. Red marks a word with more than one chosen
     * pattern, green a single chosen pattern row with a non-zero em value, and blue other words
     * with several patterns. Underline marks EP footnote rows, and italic marks the extra-word
     * mark "*".
     */
    String  green="color:green;";
    String blue="color:blue;";
    //style
    String ul="text-decoration:underline;";
    String italic="font-style:italic;";
    //html
    String quote="'";
    String less="<";
    String greater=">";
    String id="id";
    String label="label";
    
    /**
     * Joins several evidence fcrids that share one reset cause in the reset detail table, e.g.
     * "a|b".
     */
    String sep="|";
    String comma=",";
    String equal="=";
    String colon=":";
    String slash="/";
    String style="style";
    
    String mgroup="MP";
    String egroup="EP";
    String spot=".";
    /**
     * Witness count taken from the first countVariant row; checkProblemLoadNew reports any
     * base-text row whose ITAP evidence count differs from it.
     */
    int maxvariant=0;
    /**
     * SET clause that comparersev builds from only the differing fields, e.g. " fcdcicode=? ,
     * ifcline=? ". The values are bound in the same order.
     */
    String tmpupd="";
    
    SELVAVIAException ue=null;
    SelvaViaBean uebean=null;
    List<MessageBean> messagelist=null;
    /**
     * Message id handed to getSELVAVIAMessage: 6 when no EP header exists for h4, otherwise 0 in
     * the paths shown.
     */
    int idmessage=0;
    /**
     * MP is only read, through the base-text and edition services. EP is read and written: abt,
     * variantmsseds, patterns, resetcause and the history tables.
     */
    Connection mpcon=null;
    Connection epcon=null;
    CommonService commonservice=null;
    /**
     * Index 4 is the text code for MP queries. Index 9, parsed as an int, identifies the EP header
     * for the abt, groupword and Elasticsearch calls.
     */
    ArrayList<String> headerkey=null;
    Timestamp datetime=null;
    /**
     * Separators supplied by the caller: sp joins words on the same line and nl starts a new line,
     * both in the HTML output and in stored group content.
     */
    String sp="";
    String nl="";
    int iduser=0;
    int unit=0;
    /**
     * Loaded once per call by prepareLoad; checkIsInfocard reads it to class a witness code as
     * MSS, EDS or other.
     */
    ArrayList<InfocardBean> infocardlist=null;
    /**
     * sb receives the final rendered text or the reset grid. sbtable holds either the label being
     * built for one word or a problem table for the "check" and "admin" results.
     */
    StringBuilder sb=null;
    StringBuilder sbtable=null;
    
    Statement stmt = null;
    /**
     * rsbt holds the unit's ITAP base-text rows and rsabt the stored EP abt rows. Both are
     * revisited with absolute, so they must be scrollable. rsfootnote and rspattern are reused for
     * different queries, so their contents depend on the method that last assigned them.
     */
    ResultSet rs = null;
    ResultSet rsbt = null;
    ResultSet rset = null;
    ResultSet rsabt = null;
    ResultSet rsreset = null;
    ResultSet rsfootnote = null;
    ResultSet rspattern = null;
    
    BasetextItapService basetextitapservice=null;
    ABTDAO abtdao =null;
    EditiontextService editionservice=null;
    FootnoteDAO footnotedao=null;
    PatternDAO patterndao=null;
    WordDAO worddao=null;
    VariantmssedsDAO variantmssedsdao=null;
    
    GroupWord_HistoryDAO groupword_historydao=null;
    
    
    int tmpint=0;
    String tmpstr="";
    boolean tmpboolean=false;
    
    /**
     * Loads one unit for display. The status is "false" when no header or base text is found, or
     * when the Elasticsearch submit fails. It is "check" when witness counts disagree or the
     * stored unit needs a reset, "admin" when problems need manual handling, and "true" with the
     * rendered HTML otherwise. Any exception is printed and turned into an error bean, and clear
     * always runs afterwards.
     */
    public SelvaViaBean searchUnit(Connection mp,Connection ep,String h4,String space,String nl,int unit,int iduser) throws SQLException{
    try {
            mpcon=mp;
            epcon=ep;
            sp=space;
            this.nl=nl;
            this.iduser=iduser;
            this.unit=unit;
            commonservice=new CommonService();
            // The message list is loaded first because every return path, including the catch
            // block, builds its bean from it.
            messagelist=commonservice.searchSystemMessage(epcon, stmt, rs);
            ue=new SELVAVIAException();
            // One timestamp per call, written on every history, evidence, group and reset row this
            // call inserts.
            datetime=SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
            // A null or empty key means the EP header table has no entry for this h4, so the call
            // stops with message 6 before any MP query.
            headerkey=commonservice.searchHeaderEPKey(epcon, stmt, rs,h4, 4);
            if(headerkey==null || headerkey.size()==0){
                //can not load section or no section of this mansuscript this require existing header table in ep db for mp+h4 before load student section
                idmessage=6;//ms 006
                return ue.getSELVAVIAMessage("false", idmessage,null,"",messagelist);
            }
            
            abtdao=new ABTDAO();
            basetextitapservice=new BasetextItapService();
            editionservice=new EditiontextService();
            
            rsbt=basetextitapservice.searchAdjustedBasetext(mpcon,headerkey.get(4).trim(),Integer.toString(this.unit), stmt);
            // idmessage is still 0 at this point, so a missing base-text result gives a "false"
            // bean with message 0.
            if(rsbt==null){
		return ue.getSELVAVIAMessage("false", idmessage,"","",messagelist);
            }
            //count variant
            rs=editionservice.countVariant(mpcon, stmt, headerkey.get(4).trim(),unit);
            tmpint=0;
            tmpstr="";
            if(rs.next()){
                do{//for auto match
                    if(tmpint==0){
                        tmpint=rs.getInt("variant");
                        maxvariant=tmpint;
                    }else{
                        if(tmpint!=rs.getInt("variant")){
                            idmessage=0;
                            tmpstr="This unit must be reset! Please go back and resubmit the matching table.<br>";
                            tmpstr=tmpstr.concat("Inconsistent number of witnesses is found. There should be ");
                            tmpstr=tmpstr.concat(tmpint+" witnesses.");
                            tmpstr=tmpstr.concat("<br>");
                            tmpstr=tmpstr.concat("(Base Text ID : ");
                            tmpstr=tmpstr.concat(rs.getString("fcbaseid").trim());
                            tmpstr=tmpstr.concat(")");
                            return ue.getSELVAVIAMessage("check", idmessage,null,tmpstr,messagelist);
                        }
                    }
                }while(rs.next());
            }
            //
            prepareLoad();
            if(rsabt!=null && rsabt.next()){
                //call method for check problem between student and teacher
                return checkLoad();
            }else{
                //call method for check basetext and edition text 
                return loadnew();
            }

        } catch (Exception e) {
            // Exceptions from any helper end here as an error bean, including the
            // NullPointerException from a reset-cause key missing from mapreset.
            e.printStackTrace();
            return ue.getSELVAVIAMessage("ContentServiceVersion5", "searchUnitBySection ", 0, "",messagelist, e);
        }finally{
            // Runs after the return value is computed, so the returned bean already holds the
            // strings copied out of sb and sbtable.
            clear();
        }
    }
    
    /**
     * Prepares the DAOs, infocards, reset causes and the EP rows of the unit that searchUnit and
     * resetContent then render.
     */
    private void prepareLoad() throws SELVAVIAException, SQLException{
            patterndao=new PatternDAO();
            worddao=new WordDAO();
            variantmssedsdao=new VariantmssedsDAO();
            infocardlist=new ArrayList<>();
            groupword_historydao=new GroupWord_HistoryDAO();
            // Infocards for the text code, which checkIsInfocard uses during loadnew and
            // setmapidgroup.
            commonservice.searchInfocardByTextCode(mpcon, stmt, rs, headerkey.get(4), infocardlist);
            sb=new StringBuilder();
            
            mapgroup= new HashMap<>();
            sbtable=new StringBuilder();
            footnotedao=new FootnoteDAO();
            
            mapreset=new HashMap<>();
            // Only active causes (status 1) are loaded, in id order. Each mapvalue maps to its
            // 1-based row, so code can jump to a cause with rsreset.absolute(mapreset.get(key)).
            // For example, rows with mapvalues "I", "E", "B3" give I→1, E→2, B3→3. A missing key
            // makes get return null, and unboxing that null throws in the caller.
            rsreset=Excecute.query("select id,status,systemdes,userdes,color, mapvalue from resetcause where status=1 order by id", stmt, epcon);
            
            count = 0;                
            if(rsreset!=null && rsreset.next()){
                do{
                    count++;
                    mapreset.put(rsreset.getString("mapvalue"), count);
                }while(rsreset.next());
            }
            sb=new StringBuilder();
            sbtable=new StringBuilder();
            // Stored abt rows for this header and unit. The cursor is left before the first row so
            // that the caller's next() tests whether any rows exist.
            rsabt=abtdao.searchABTByIdhUnitNo(epcon, stmt, Integer.parseInt(headerkey.get(9)), unit);
    }
    
    /**
     * Runs the same checks and branch as searchUnit and returns the same statuses; only the label
     * on the error bean differs.
     */
    public SelvaViaBean resetContent(Connection mp,Connection ep,String h4,String space,String nl,int unit,int iduser,String fcrid) throws SQLException{
    try {
            mpcon=mp;
            epcon=ep;
            sp=space;
            this.nl=nl;
            this.iduser=iduser;
            this.unit=unit;
            commonservice=new CommonService();
            messagelist=commonservice.searchSystemMessage(epcon, stmt, rs);

            ue=new SELVAVIAException();
            datetime=SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
            headerkey=commonservice.searchHeaderEPKey(epcon, stmt, rs,h4, 4);
            if(headerkey==null || headerkey.size()==0){
                //can not load section or no section of this mansuscript this require existing header table in ep db for mp+h4 before load student section
                idmessage=6;//ms 006
                return ue.getSELVAVIAMessage("false", idmessage,null,"",messagelist);
            }

            abtdao=new ABTDAO();
            basetextitapservice=new BasetextItapService();
            editionservice=new EditiontextService();
            
            rsbt=basetextitapservice.searchAdjustedBasetext(mpcon,headerkey.get(4).trim(),Integer.toString(this.unit), stmt);
            if(rsbt==null){
		return ue.getSELVAVIAMessage("false", idmessage,"","",messagelist);
            }
            //count variant
            rs=editionservice.countVariant(mpcon, stmt, headerkey.get(4).trim(),unit);
            tmpint=0;
            tmpstr="";
            if(rs.next()){
                do{//for auto match
                    if(tmpint==0){
                        tmpint=rs.getInt("variant");
                        maxvariant=tmpint;
                    }else{
                        if(tmpint!=rs.getInt("variant")){
                            idmessage=0;
                            tmpstr="This unit must be reset! Please go back and resubmit the matching table.<br>";
                            tmpstr=tmpstr.concat("Inconsistent number of witnesses is found. There should be ");
                            tmpstr=tmpstr.concat(tmpint+" witnesses.");
                            tmpstr=tmpstr.concat("<br>");
                            tmpstr=tmpstr.concat("(Base Text ID : ");
                            tmpstr=tmpstr.concat(rs.getString("fcbaseid").trim());
                            tmpstr=tmpstr.concat(")");
                            return ue.getSELVAVIAMessage("check", idmessage,null,tmpstr,messagelist);
                        }
                    }
                }while(rs.next());
            }
            
            prepareLoad();
            if(rsabt!=null && rsabt.next()){
                //call method for check problem between student and teacher
                return checkLoad();
            }else{
                //call method for check basetext and edition text 
                return loadnew();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return ue.getSELVAVIAMessage("ContentServiceVersion5", "resetContent ", 0, "",messagelist, e);
        }finally{
            clear();
        }
    }
    
    /**
     * Line numbers of the current and previous word; setBetween compares them to choose between sp
     * and nl.
     */
    int nowline=0;
    int oldline=0;
    
    int idword=0;
    int idgroup=0;
    int idpattern=0;
    int idpage=2;
    int abtstatus=0;//default adjusted basetext.status
    int count=0;
    /**
     * Passed with an id to select pattern, footnote and evidence rows by word (sflag) or by group
     * (gflag). checkLoad chooses between them according to whether idgroup is 0.
     */
    int sflag=1;
    int gflag=2;
    /**
     * Result of checkIsInfocard for the current witness: 1 for MSS, 2 for EDS, 3 otherwise.
     */
    int msseds=0;
    ArrayList<String> tmpstrlist=null;
    Map<String,int[]> pattern=null;
    /**
     * The layout depends on the method using it. In mapbt it is [ITAP row, EP row, ITAP count, EP
     * count]. In setEPWord and setEPGroup it is [pattern rows, chosen rows, row to show]. In
     * loadnew it is [idpattern, frequency, em, non-MSS count, MSS count]. The max-pattern helpers
     * use slot 5 to count votes.
     */
    int[] idfreqpattern=null;//0-idpattern,1-freq,,2-choose
    Map<String,ArrayList<String>> mapgroup=null;
    Map<Integer,ArrayList<String>> mapidword=null;
    Map<Integer,ArrayList<String>> mapidgroup=null;
    ArrayList<Integer> idwordlist=null;
    Map<String,Integer> mapreset=null;//mapvalue,row number in resultset
    
    /**
     * Besides evidence fcrids mapped to problem codes, mapevproblem uses the keys "I" and "E" for
     * base fcrids that have no evidence in ITAP or in EP.
     */
    Map<String,ArrayList<String>> mapbtproblem =null;//bt fcrid bt , ev
    Map<String,ArrayList<String>> mapevproblem =null;//bt fcrid, ev fcrid 
    Map<String,int[]> mapbt=null;//fcrid , idfreqpattern{row itap,row ep,freq itap,freq ep}
    
    private void checkEvidence() throws SELVAVIAException,SQLException{
            //check complete evidence
            //check evidence ep fcrid
            //check evidence ep equal itap rsev
            rset=editionservice.searchByBase(mpcon, stmt, rsbt.getString("FCRID").trim(),sflag);
            int rowet=0;
            if(rset!=null && rs.next()){
                rset.last();
                rowet=rset.getRow();
                rset.beforeFirst();
            }
            //
            int rowvariant=0;
            rspattern=variantmssedsdao.searchByIdwordgroup(epcon, stmt, rsabt.getInt("idword"),sflag);
            if(rspattern!=null && rspattern.next()){
                    rspattern.last();
                    rowvariant=rspattern.getRow();
                    rspattern.beforeFirst();
            }
            tmpstr=rsabt.getString("fcrid").trim();
            if (mapevproblem.containsKey(tmpstr)) {
                    tmpstrlist = mapevproblem.get(tmpstr);
            } else {//create 
                    tmpstrlist = new ArrayList<>();
                    if(rowvariant==rowet){
                        tmpstrlist.add("0");
                    }
            }
    }
    int[] tmpintarr=null;
    /**
     * mapparent maps an evidence fcrid found on both sides to its base fcrid. mapchilds maps a
     * base fcrid to those evidence fcrids, and setResetContentTable uses it to find a word's
     * evidence problems.
     */
    Map<String,String> mapparent=null;
    Map<String,ArrayList<String>> mapchilds=null;
    
    /**
     * Compares ITAP and EP for a unit that already has abt rows. It returns 20 after building the
     * admin table, 39 after building the reset table, or 0 when both sides agree. comparersev also
     * overwrites matched evidence rows with the ITAP values, so this method writes to EP even when
     * it reports a problem.
     */
    private int  checkProblem() throws SQLException, SELVAVIAException{

            // Fresh maps on each run, so counts from an earlier comparison cannot carry over.
            mapbt = new HashMap<>();
            mapgroupitapep = new HashMap<>();
            mapitaprow = new HashMap<>();
            mapevproblem = new HashMap<>();
            mapitaprsev = new HashMap<>();
            mapeprsev = new HashMap<>();
            mapgroup = new HashMap<>();
            mapbtproblem = new HashMap<>();
            mapparent = new HashMap<>();
            mapchilds = new HashMap<>();
            //--scan itap basetext and load 
            rsbt.absolute(1);
            // rsbt is known to have rows, so the do-while handles row 1 before calling next. Each
            // base fcrid gets slot 0 (its row) and slot 2 (how often it occurs). For example, an
            // fcrid seen twice ends with slot 2 = 2, and checkbt reports a count mismatch.
            count=0;
            do{
                //basetext
                ++count;
                tmpstr = rsbt.getString("fcrid").trim();//bt
                if (mapbt.containsKey(tmpstr)) {
                    idfreqpattern = mapbt.get(tmpstr);
                    idfreqpattern[2] = idfreqpattern[2] + 1;
                } else {
                    idfreqpattern = new int[4];
                    idfreqpattern[0] = count;
                    idfreqpattern[2] = 1;
                }
                mapbt.put(tmpstr, idfreqpattern);
                //loadtransaction
                rspattern=editionservice.searchByBase(mpcon, stmt, tmpstr,sflag);//tmpstr current
                // ITAP evidence for this base word is indexed by fcrid to its 1-based row, so a
                // matching EP row can jump to it with absolute and compare fields.
                if (rspattern!=null && rspattern.next()) {
                    //collect fcrid
                    mapitaprow.clear();
                    tmpint=0;
                    do{
                        tmpint++;
                        mapitaprow.put(rspattern.getString("fcrid"), tmpint);
                    }while(rspattern.next());
                    //check message problem in edition and itap --->each fcrid can not occur more than one error
                    rsfootnote=variantmssedsdao.searchByFcrid(epcon, stmt, tmpstr);
                    // EP evidence for the same base word. A matching row is compared and marked
                    // -39, which checkitaprsev treats as done. An EP row with no ITAP counterpart
                    // is stored in mapeprsev with its eight fields. After the loop, checkitaprsev
                    // records the ITAP rows that were never marked, while rspattern still holds
                    // them.
                    if(rsfootnote!=null && rsfootnote.next()){
                        do{
                            tmpstr=rsfootnote.getString("fcrid").trim();//current rsev
                            if(mapitaprow.containsKey(tmpstr)){//rsev
                                //compare itap rsev and ep rsev
                                rspattern.absolute(mapitaprow.get(tmpstr));//row number of current itap rsev
                                comparersev();
                                mapitaprow.put(tmpstr, -39);//complete checked rsev
                                //set hash parent child
                                mapparent.put(tmpstr,rsbt.getString("fcrid").trim());//fcrid=bt
                                if(mapchilds.containsKey(rsbt.getString("fcrid").trim())){//parent
                                    tmpstrlist=mapchilds.get(rsbt.getString("fcrid").trim());
                                }else{
                                    tmpstrlist=new ArrayList<>();
                                }
                                tmpstrlist.add(tmpstr);//current rsev
                                mapchilds.put(rsbt.getString("fcrid").trim(), tmpstrlist);//bt,child rsev
                            }else{//not in rsitap
                                if(mapeprsev.containsKey(tmpstr)){
                                    tmpstrlist=mapeprsev.get(tmpstr);
                                }else{
                                    tmpstrlist=new ArrayList<>();
                                }
                                seteprsev();//add value of current ep rsev
                                mapeprsev.put(tmpstr, tmpstrlist);//rsev type E
                            }
                        }while(rsfootnote.next());
                        //collect itap rsev not found in ep
                        checkitaprsev();
                    }else{//evidence not found                    
                        if(mapevproblem.containsKey("E")){
                            tmpstrlist=mapevproblem.get("E");
                        }else{
                            tmpstrlist=new ArrayList<>();
                        }
                        tmpstrlist.add(tmpstr);//no evidence in ep,
                        mapevproblem.put("E",tmpstrlist);
                    }
                }else{//not found ev
                    if(mapevproblem.containsKey("I")){
                        tmpstrlist=mapevproblem.get("I");//if has row equal I
                    }else{
                        tmpstrlist=new ArrayList<>();
                    }
                    tmpstrlist.add(tmpstr);//no evidence in itap,
                    mapevproblem.put("I",tmpstrlist);
                }
                //check matchin group evidence type
                tmpstr=rsbt.getString("fcgroupid").trim();
                // Slot 0 of mapgroupitapep counts the group's members in ITAP; the EP scan below
                // fills slot 1.
                if(!tmpstr.isEmpty()){
                    if(mapgroupitapep.containsKey(tmpstr)){//strgroup,[count,count][itap,ep]
                        idfreqpattern=mapgroupitapep.get(tmpstr);
                    }else{
                        idfreqpattern=new int[2];
                    }
                    idfreqpattern[0]=idfreqpattern[0]+1;//add count basetext -itap
                    mapgroupitapep.put(tmpstr, idfreqpattern);
                }
            }while(rsbt.next());
            //--scan abt and count duplicate,,concat group for compare after check
            rsabt.absolute(1);
            // Second pass, over the EP rows: slot 1 is each fcrid's abt row and slot 3 its EP
            // count. An fcrid present only in EP keeps slot 2 at 0, which checkbt reports as a
            // count mismatch.
            count=0;        
            do {
                ++count;
                tmpstr = rsabt.getString("fcrid").trim();//bt
                if (mapbt.containsKey(tmpstr)) {
                    idfreqpattern = mapbt.get(tmpstr);
                    idfreqpattern[1] = count;//value,count
                    idfreqpattern[3] = idfreqpattern[3] + 1;
                } else {
                    idfreqpattern = new int[4];
                    idfreqpattern[1] = count;//value
                    idfreqpattern[3] = 1;
                }
                mapbt.put(tmpstr, idfreqpattern);
                //count group item
                tmpstr = rsabt.getString("fcgroupid").trim();
                // EP members are counted only for groups already seen in ITAP, so checkgroup never
                // sees a group that exists only in EP.
                if (!tmpstr.isEmpty()) {
                    if (mapgroupitapep.containsKey(tmpstr)) {
                        tmpintarr=mapgroupitapep.get(tmpstr);
                        tmpintarr[1]=tmpintarr[1]+1;//count epid
                        mapgroupitapep.put(tmpstr, tmpintarr);
                    } 
                    // mapgroup stores each group as repeated triplets of content, line and idword,
                    // in abt order, for setEPGroup and findGMaxPattern.
                    if(mapgroup.containsKey(tmpstr)){//group
                        tmpstrlist=mapgroup.get(tmpstr);
                    }else{
                        tmpstrlist=new ArrayList<>();
                    }
                    //add item
                    tmpstrlist.add(rsabt.getString("content").trim());
                    tmpstrlist.add(rsabt.getString("line").trim());
                    tmpstrlist.add(rsabt.getString("idword").trim());
                    mapgroup.put(tmpstr, tmpstrlist);//group,content,ln,idword,content,line,idword
                }
            } while (rsabt.next());
            //check status
            tmpintarr=new int[8];//0(bt count mismatch),1(bt problem),2(ev problem),3(group mismatch),4(no ev in itap),5(no ev in ep),6 itap rsev,7 ep rsev
            checkbt();
            //update tmpintarr 4 , 5 
            if(mapevproblem.containsKey("I")){
                tmpintarr[4]=1;//itap have evprblem
            }
            if(mapevproblem.containsKey("E")){
                tmpintarr[5]=1;//ep have problem
            }
            if(mapitaprsev.size()>0){
                tmpintarr[6]=1;//rsev itap problem
            }
            if(mapeprsev.size()>0){
                tmpintarr[7]=1;//rsev ep problem
            }
            //if no problem 
            tmpboolean=false;
            // Count mismatches, and evidence missing or extra on either side, need manual
            // handling: they give the admin table and 20. Otherwise, field mismatches from
            // comparersbt or comparersev, or a group count mismatch, give the reset table and 39.
            // "I" and "E" already force the admin path, so any mapevproblem entries that reach the
            // reset test are per-evidence codes.
            if(tmpintarr[0]>0){ //btproblem 
                tmpboolean=true;
            }
            if(tmpintarr[4]>0){ //ev problem itap
                tmpboolean=true;
            }
            if(tmpintarr[5]>0){ //ev problem ep
                tmpboolean=true;
            }
            if(tmpintarr[6]>0){ //rsevp problem itap
                tmpboolean=true;
            }
            if(tmpintarr[7]>0){ //rsev problem ep
                tmpboolean=true;
            }
            if (tmpboolean) {
                //student view must edit manually*
                setAdminContentTable();
                return 20;
            } else {
                if (mapbtproblem.size() > 0 || mapevproblem.size() > 0 || tmpintarr[3] > 0) {
                    //student view for reset
                    setResetContentTable();
                    return 39;
                } else {
                    return 0;
                }
            }
    }
    ArrayList<String> fcridlist=null;
    /**
     * Builds two outputs at once. sb becomes a grid with one table row per line and one cell per
     * abt word, with problem words shaded. sbtable becomes a detail table with one row per problem
     * word listing its reset causes. A base-text problem gives a word the bt color; otherwise the
     * word is shaded yellow if any of its evidence children has a problem.
     */
    private void setResetContentTable() throws SQLException{
            String bt="#645BEB";//bt
            String ev="yellow";//ev have problem
            //html tag
            String otable=less.concat("table").concat(greater);
            String ctable=less.concat(slash).concat("table").concat(greater);
            String otr=less.concat("tr").concat(greater);
            String ctr=less.concat(slash).concat("tr").concat(greater);
            String otdl=less.concat("td align='center'").concat(greater);
            String ctd=less.concat(slash).concat("td").concat(greater);            
            String otdb=less.concat("td align='center' style='border-left: 1px solid #000;border-right: 1px solid #000;'").concat(greater);
            String ospan=less.concat("span class = 'label label-default'").concat(greater);
            String cspan=less.concat(slash).concat("span").concat(greater);
            StringBuilder c1=new StringBuilder();
            boolean passB=false;
            String title=" title=";
            //style
            title=title.concat(quote).concat("Please click the Base Text to see more details.").concat(quote);
            //
            c1.append(less).append("table id='content2' class='table table-bordered'").append(greater);//table
            //
            c1.append(less).append("thead").append(greater);
            c1.append(less).append("tr").append(greater);
            c1.append(less).append("th").append(greater).append("Basetext").append(less).append(slash).append("th").append(greater);
            c1.append(less).append("th").append(greater).append("Position").append(less).append(slash).append("th").append(greater);
            c1.append(less).append("th").append(greater).append("Detail").append(less).append(slash).append("th").append(greater);
            c1.append(less).append(slash).append("tr").append(greater);
            c1.append(less).append(slash).append("thead").append(greater);

            sb.setLength(0);
            sb.append(otable).append(otr);
            nowline=0;
            oldline=0;
            sbtable.setLength(0);
            sbtable.append(c1.toString());
            c1.setLength(0);
            rsabt.absolute(1);
            do{
                if (nowline == 0) {
                    nowline = rsabt.getInt("line");
                    sb.append(otdl).append(ospan).append(rsabt.getString("line")).append(cspan).append(ctd);
                } else {
                    nowline = rsabt.getInt("line");
                    if (oldline != nowline) {
                        //close old,open new
                        sb.append(ctd).append(ctr).append(otr);
                        //
                        sb.append(otdl).append(ospan).append(rsabt.getString("line")).append(cspan).append(ctd);                            
                    }
                }
                
                //check fcrid
                tmpboolean=false;
                sb.append(less).append("td ");
                tmpstr=rsabt.getString("fcrid").trim();
                if(mapbtproblem.containsKey(tmpstr)){//bt SPOT DUPPLICATE
                    tmpboolean=true;
                    sb.append("bgcolor='").append(bt).append("'");
                }else{//check ev
                    if(mapchilds.containsKey(tmpstr)){//fcrid byhas ev problem
                        tmpstrlist=mapchilds.get(tmpstr);
                        if(tmpstrlist.size()>0){
                            //check all tmpstr is proble 
                            for(int i=0;i<tmpstrlist.size();i++){
                                if(mapevproblem.containsKey(tmpstrlist.get(i).trim())){
                                    tmpboolean=true;
                                    sb.append("bgcolor='").append(ev).append("'");
                                    break;
                                }
                            }
                        }
                    }
                }
                sb.append(greater);
                sb.append(less).append("label id=").append(quote).append(rsabt.getString("fcrid").trim()).append(quote).append(greater);
                sb.append(rsabt.getString("content").trim()).append(less).append(slash).append("label").append(greater).append(ctd);
                // Only shaded words get a detail row. Its label carries the linkue class and the
                // title hint, and the row shows the word's line and sequence.
                if(tmpboolean){
                    //------------------FireFox-IE----------------
                    c1.setLength(0);
                    //begin tr
                    c1.append(less).append("tr ").append(greater);
                    c1.append(less).append("td").append(greater);
                    c1.append(less).append("label id=").append(quote).append(rsabt.getString("fcrid").trim()).append(quote);
                    //add style class
                    c1.append(" class=").append(quote).append("linkue").append(quote);
                    c1.append(title).append(greater);
                    c1.append(rsabt.getString("content").trim());
                    c1.append(less).append(slash).append("label").append(greater);

                    c1.append(less).append(slash).append("td").append(greater);

                    c1.append(less).append("td").append(greater);
                    c1.append("Line : ").append(rsabt.getString("line").trim()).append(less).append("br").append(greater);
                    c1.append("Seq : ").append(rsabt.getString("fnseq")).append(less).append(slash).append("td").append(greater);

                    c1.append(less).append("td").append(greater);
                    //chech problem for detail
                    passB=false;
                    //message
                    //
                    if(mapbtproblem.containsKey(tmpstr)){//bt SPOT DUPPLICATE
                        // The word's problem codes are reduced to distinct values in first-seen
                        // order, e.g. ["3","4","3"] becomes [3,4]. Code n is shown through the
                        // reset cause keyed "B"+n, so code 3 takes the description and color of
                        // "B3".
                        tmpstrlist=mapbtproblem.get(tmpstr);
                        idwordlist=new ArrayList<>();
                        //set unique resetcause
                        for(int i=0;i<tmpstrlist.size();i++){
                            tmpint=Integer.parseInt(tmpstrlist.get(i));
                            if(idwordlist.size()!=0){//compare run when first not it
                                tmpboolean=false;
                                for(int j=0;j<idwordlist.size();j++){
                                    if(idwordlist.get(j)==tmpint){
                                        tmpboolean=true;//if have one item is repeatted
                                        break;
                                    }
                                }
                                if(!tmpboolean){//not repeatted , add item
                                    idwordlist.add(tmpint);
                                }
                            }else{//rst
                                idwordlist.add(tmpint);
                            }
                        }
                        if(idwordlist.size()>0){//always true
                            for(int i=0;i<idwordlist.size();i++){
                                if(i==0){
                                    c1.append(less).append("label").append(" style=").append(quote);
                                    c1.append("color:").append(bt).append(quote).append(greater).append(tmpstr).append(less).append(slash).append("label").append(greater).append(nl);//fcrid|{user definition} -- for resetcause
                                }
                                if(i>0){
                                    c1.append(nl);
                                }
                                tmpstr="B".concat(Integer.toString(idwordlist.get(i)));
                                rsreset.absolute(mapreset.get(tmpstr));
                                c1.append(less).append("label").append(" style=").append(quote);
                                c1.append("color:").append(rsreset.getString("color").trim()).append(quote).append(greater);//fcrid|{user definition} -- for resetcause
                                c1.append(rsreset.getString("userdes").trim());
                                c1.append(less).append(slash).append("label").append(greater);
                                passB=true;
                            }
                        }
                    }
                    
                    //evidence have problem
                    tmpstr=rsabt.getString("fcrid").trim();
                    // Evidence problems are grouped by code across all the word's children,
                    // collecting the child fcrids that share a code. For example, children a and b
                    // that both have code 4 give one entry shown through cause "V4", followed by
                    // {a|b}.
                    rootlist=mapchilds.get(tmpstr);
                    idwordlist=new ArrayList<>();//<reset
                    fcridlist=new ArrayList<>();
                    for(int i=0;i<rootlist.size();i++){
                        if(mapevproblem.containsKey(rootlist.get(i).trim())){
                            tmpstrlist=mapevproblem.get(rootlist.get(i).trim());
                            for(int j=0;j<tmpstrlist.size();j++){
                                tmpint=Integer.parseInt(tmpstrlist.get(j));
                                if(idwordlist.size()!=0){
                                    tmpboolean=false;
                                    for(int k=0;k<idwordlist.size();k++){
                                        if(idwordlist.get(k)==tmpint){
                                            tmpboolean=true;//if have one item is repeatted
                                            fcridlist.set(k, fcridlist.get(k).trim().concat(sep).concat(rootlist.get(i)));
                                            break;
                                        }
                                    }
                                    if(!tmpboolean){
                                        idwordlist.add(tmpint);
                                        fcridlist.add(rootlist.get(i));
                                    }
                                }else{
                                    idwordlist.add(tmpint);
                                    fcridlist.add(rootlist.get(i));
                                }
                            }
                        }
                    }
                    if(idwordlist.size()>0){
                        for(int l=0;l<idwordlist.size();l++){
                            // When base-text causes were written first, an nl separates them from
                            // the first evidence cause.
                            if(passB && l==0){
                                c1.append(nl);
                            }
                            if(l>0){
                                c1.append(nl);
                            }
                            tmpstr="V".concat(Integer.toString(idwordlist.get(l)));
                            rsreset.absolute(mapreset.get(tmpstr));
                            c1.append(less).append("label").append(" style=").append(quote);
                            c1.append("color:").append(rsreset.getString("color").trim()).append(quote).append(greater);//fcrid|{user definition} -- for resetcause
                            c1.append(rsreset.getString("userdes").trim()).append(nl);
                            //append fcrid
                            c1.append("{").append(fcridlist.get(l).trim()).append("}");
                            c1.append(less).append(slash).append("label").append(greater);
                        }
                    }
                    
                    //end td and tr
                    c1.append(less).append(slash).append("td").append(greater);
                    //------------------FireFox-IE----------------
                    //
                    c1.append(less).append(slash).append("tr").append(greater);
                    sbtable.append(c1.toString());
                    
                }
                oldline=nowline;
            }while(rsabt.next());
            //end table
            sb.append(ctd).append(ctr).append(ctable);
            sbtable.append(ctable);
    }
    
    Map<String,int[]> mapgroupitapep=null;
    Map<String,Integer> mapitaprow=null;//fcrid,row number in rsitarp
    Map<String,ArrayList<String>> mapitaprsev=null;
    Map<String,ArrayList<String>> mapeprsev=null;
    /**
     * Every mapitaprow entry not marked -39 is an ITAP evidence row with no EP counterpart. Its
     * row is revisited in rspattern, which still holds this base word's ITAP evidence, and its
     * nine fields are appended under its fcrid in mapitaprsev.
     */
    private void checkitaprsev() throws SQLException{
        for (Map.Entry<String, Integer> entry : mapitaprow.entrySet()) {
            if(entry.getValue()!=-39){//only evideence not in ep
                //load for edit detail, idpattern of reference for reset
                rspattern.absolute(entry.getValue());
                tmpstr=rspattern.getString("fcrid").trim();//rs fcrid
                if(mapitaprsev.containsKey(tmpstr)){//fcrid,fcrid refference
                    tmpstrlist=mapitaprsev.get(tmpstr);
                }else{
                    tmpstrlist=new ArrayList<>();
                }
                setitaprsev();
                //refference rs fcrid
                mapitaprsev.put(tmpstr, tmpstrlist);
            }
        }    
    }
    /**
     * Appends the current rspattern row to tmpstrlist, which the caller has already chosen for
     * this fcrid.
     */
    private void setitaprsev() throws SQLException{
        /*parent level-0,itap fcrid is parent of evidence 
        ---------------child level-1--------
        [0] --fcrid
        [1] --fcdcicode
        [2] --fcpicture
        [3] --fcword_adj
        [4] --fccsline
        [5] --fcline
        [6] --fnorder
        [7] --fcfirstname
        [8] --fclastname
        */
        tmpstrlist.add(rspattern.getString("fcrid"));
        tmpstrlist.add(rspattern.getString("fcdcicode"));
        tmpstrlist.add(rspattern.getString("fcpicture"));
        tmpstrlist.add(rspattern.getString("fcword_adj"));
        tmpstrlist.add(rspattern.getString("fccsline"));
        tmpstrlist.add(rspattern.getString("fcline"));
        tmpstrlist.add(rspattern.getString("fnorder"));
        tmpstrlist.add(rspattern.getString("fcfirstname"));
        tmpstrlist.add(rspattern.getString("fclastname"));
    }
    /**
     * Searches tmpstrlist, the current fcrid's problem list, so each code is recorded once however
     * many comparisons find it.
     */
    private boolean checkRepeat(String c){
        tmpboolean=false;
        for(int i=0;i<tmpstrlist.size();i++){
            if(tmpstrlist.get(i).trim().equals(c)){
                tmpboolean=true;//check repeat error old
                break;
            }
        }
        return tmpboolean;
    }
    /**
     * Copies the active (status 1) variantmsseds row of the current EP evidence into
     * variantmsseds_history, with this call's timestamp and iduser -1, before comparersev changes
     * it. executeEpUpdate either returns true or throws, so the loop body runs once.
     */
    private void addHistory() throws SELVAVIAException, SQLException{
        do{
            tmpboolean=executeEpUpdate("INSERT INTO variantmsseds_history"
                    + "(idword,fcrid,content,lastupd,fcdcicode,fcpicture,ifccsline, ifcline,idpattern, "
                    + "final_checking,final_checking_datetime,infocard,idgroup, status,fcgroupid,wordno,"
                    + "datetime, iduser) "
                    + "(select  idword,fcrid,content,lastupd,fcdcicode,fcpicture,ifccsline, ifcline,idpattern, "
                    + "final_checking,final_checking_datetime,infocard,idgroup, status,fcgroupid,wordno,"
                    + "?,-1 FROM variantmsseds where "
                    + " variantmsseds.idword=? and fcrid=? and status=1);",
                    datetime, rsfootnote.getInt("idword"), rsfootnote.getString("fcrid").trim());

        }while(!tmpboolean);
    }
    /**
     * Binds params to placeholders 1..n in order and closes the statement when done. It returns
     * true whenever executeUpdate completes, even when no row matched; an SQLException propagates
     * to the caller.
     */
    private boolean executeEpUpdate(String sql, Object... params) throws SQLException{
        try(PreparedStatement ps=epcon.prepareStatement(sql)){
            for(int i=0;i<params.length;i++){
                ps.setObject(i+1, params[i]);
            }
            ps.executeUpdate();
            return true;
        }
    }
    /**
     * Compares the ITAP evidence row at the current rspattern position with the EP row at
     * rsfootnote. fcdcicode, fcpicture, the two line values, word order (compared as doubles) and
     * final_checking are overwritten in EP with the ITAP values. A content difference is only
     * recorded, as problem code 4. A history copy is taken once, just before the first field is
     * added to the SET clause. Example: if fcdcicode and ifcline differ, there is one history
     * insert, tmpupd " fcdcicode=? , ifcline=? " and parameters [dcicode, line, fcrid, idword].
     */
    private void comparersev() throws SQLException, SELVAVIAException{
        //compare itap and ep
        //fcrid,,,fcdcicode,fcpicture, equal variantmsseds.content,ifccsline,ifcline,fcfirstname+fclastname=final_checking,wordno
        tmpstr=rsfootnote.getString("fcrid").trim();//ep rsev
        hasft=false;//run time for check need update fcrid ep
        tmpupd="";//run time add update equal itap rsev
        List<Object> updparams=new ArrayList<>();
        if(mapevproblem.containsKey(tmpstr)){
            tmpstrlist=mapevproblem.get(tmpstr);//have set previus and not update yet
        }else{
            tmpstrlist=new ArrayList<>();//create
        }
        //update problem see by tag tmpupd
        /*detail check
        [0] fcrid ------------------ no action
        [1] fcdcicode-------------- check and update
        [2] fcpicture-------------- check and update
        [3] content---------------- check and report item 4 
        [4] ifccsline-------------- check and update
        [5] ifcline---------------- check and update
        [6] wordno----------------- check and update
        [7] final_checking---------- check and update
        */
        //fcdcicode   
        if(!rspattern.getString("fcdcicode").trim().equals(rsfootnote.getString("fcdcicode").trim())){
            hasft=true;
            if(tmpupd.isEmpty()){
                //create history
                addHistory();
            }else{
                tmpupd=tmpupd.concat(",");
            }
            tmpupd=tmpupd.concat(" fcdcicode=? ");
            updparams.add(rspattern.getString("fcdcicode").trim());
        }
        //fcpicture
        if(!rspattern.getString("fcpicture").trim().equals(rsfootnote.getString("fcpicture").trim())){
            hasft=true;
            if(tmpupd.isEmpty()){
                addHistory();
            }else{
                tmpupd=tmpupd.concat(",");
            }
            tmpupd=tmpupd.concat(" fcpicture=? ");
            updparams.add(rspattern.getString("fcpicture").trim());
        }
        //check content
        if(!rspattern.getString("fcword_adj").trim().equals(rsfootnote.getString("content").trim())){
            hasft=true;
            //have item
            //chekerror each eachother ep and itap rsev
            if(!checkRepeat("4")){
                tmpstrlist.add("4");//old problem
            }
        }
        //ifccsline
        if(!rspattern.getString("fccsline").trim().equals(rsfootnote.getString("ifccsline").trim())){
            hasft=true;
            if(tmpupd.isEmpty()){
                addHistory();
            }else{
                tmpupd=tmpupd.concat(",");
            }
            tmpupd=tmpupd.concat(" ifccsline=? ");
            updparams.add(rspattern.getString("fccsline").trim());
        }
        //ifcline
        if(!rspattern.getString("fcline").trim().equals(rsfootnote.getString("ifcline").trim())){
            hasft=true;
            if(tmpupd.isEmpty()){
                addHistory();
            }else{
                tmpupd=tmpupd.concat(",");
            }
            tmpupd=tmpupd.concat(" ifcline=? ");
            updparams.add(rspattern.getString("fcline").trim());
        }
        //wordno
        if(rspattern.getDouble("fnorder")!=rsfootnote.getDouble("wordno")){
            hasft=true;
            if(tmpupd.isEmpty()){
                addHistory();
            }else{
                tmpupd=tmpupd.concat(",");
            }
            tmpupd=tmpupd.concat(" wordno=? ");
            updparams.add(rspattern.getDouble("fnorder"));
        }
        //[7] final_checking
        if(!(((rspattern.getString("fcfirstname")==null)?"":rspattern.getString("fcfirstname").trim()).concat(" ").concat((rspattern.getString("fclastname")==null)?"":rspattern.getString("fclastname").trim())).trim().equals(rsfootnote.getString("final_checking").trim())){
            // Null name parts count as empty, and the joined name is trimmed before comparing, so
            // first name "A" with a null last name gives "A". The stored value is the untrimmed "A
            // ", which still matches on the next run because the EP side is trimmed too.
            hasft=true;
            if(tmpupd.isEmpty()){
                addHistory();
            }else{
                tmpupd=tmpupd.concat(",");
            }
            tmpupd=tmpupd.concat(" final_checking=? ");
            updparams.add(((rspattern.getString("fcfirstname")==null)?"":rspattern.getString("fcfirstname").trim()).concat(" ").concat((rspattern.getString("fclastname")==null)?"":rspattern.getString("fclastname").trim()));
        }
        //run update
        if(hasft){//item
            // The update runs only when a field other than content differs. A content-only
            // mismatch writes nothing and leaves code 4 in the problem map.
            if(!tmpupd.isEmpty()){//update fcrid
                updparams.add(rsfootnote.getString("fcrid").trim());
                updparams.add(rsfootnote.getInt("idword"));
                do{
                    tmpboolean=executeEpUpdate("update variantmsseds "
                    + "set ".concat(tmpupd)
                    + " where fcrid=? and idword=? and status=1", updparams.toArray());
                }while(!tmpboolean);
            }
            //store fcrid problem 
            if(tmpstrlist.size()>0){
                mapevproblem.put(tmpstr, tmpstrlist);
            }
        }
    }

    /**
     * Copies the abt row of the current rsabt word into resetblock, with iduserreset -1 and this
     * call's timestamp, retrying until Excecute.excutebatch reports success.
     */
    private void addBlockHistory() throws SQLException, SELVAVIAException{
        //temporaly store
        do{
            tmpboolean=Excecute.excutebatch(
                    "INSERT INTO resetblock"
                    + "(idword,idh,fcrid,[lineno],fctype,fnseqgrp,content,fnseq, "
                    + "fcgroupid,lastupd,unitno,ebt,status,newunit,new_idh, "
                    + "idgroup, iduserreset, datetimereset)  "
                    + "(SELECT idword,idh,fcrid,[lineno],fctype,fnseqgrp,content,fnseq, "
                    + "fcgroupid,lastupd,unitno,ebt,status,newunit,new_idh, "
                    + "idgroup,-1,'"+datetime+"' From abt where "
                    + "idword="+rsabt.getInt("idword")+")", stmt,epcon);
        }while(!tmpboolean);
    }
    /**
     * Compares the ITAP base-text row at rsbt with the abt row at rsabt, both positioned by
     * checkbt, and records problem codes in mapbtproblem: 3 content, 4 group id, 5 fnseqgrp, 6
     * type, 8 line, 9 fnseq. setResetContentTable shows code n through the reset cause "B"+n.
     */
    private void comparersbt() throws SQLException, SELVAVIAException{
        //fcrid,content,fnseqgrp,fctype,fcgroup,line,fnseq
        hasft=false;//run time for check need update fcrid ep
        tmpupd="";//run time add update equal itap rsev
        //check content
        tmpstr=rsabt.getString("fcrid").trim();//ep rsev
        if(mapbtproblem.containsKey(tmpstr)){
            tmpstrlist=mapbtproblem.get(tmpstr);//error
        }else{
            tmpstrlist=new ArrayList<>();//create //normal
        }
        //[0] content
        if(!rsbt.getString("fcword_org").trim().equals(rsabt.getString("content").trim())){
            hasft=true;
            //have item
            if(!checkRepeat("3")){//content
                tmpstrlist.add("3");//have problem
            }
        }
        //[2] fcgroupid
        if(!rsbt.getString("fcgroupid").trim().equals(rsabt.getString("fcgroupid").trim())){
            hasft=true;
            if(!checkRepeat("4")){//group
                tmpstrlist.add("4");//have problem
            }
        }
        //[3] fnseqgrp
        if(rsbt.getInt("fnseqgrp")!=rsabt.getInt("fnseqgrp")){
            hasft=true;
            if(!checkRepeat("5")){//fnseqgrp
                tmpstrlist.add("5");//have problem
            }
        }
        //[4] fctype
        if(!rsbt.getString("fctype").trim().equals(rsabt.getString("fctype").trim())){
            hasft=true;
            if(!checkRepeat("6")){
                tmpstrlist.add("6");//have problem
            }
        }
        //[5] fccsline=line--
        if(rsbt.getInt("fccsline")!=rsabt.getInt("line")){
            hasft=true;
            if(!checkRepeat("8")){
                tmpstrlist.add("8");//have problem
            }
        }
        //[6] fnseq
        if(rsbt.getInt("fnseq")!=rsabt.getInt("fnseq")){
            hasft=true;
            if(!checkRepeat("9")){
                tmpstrlist.add("9");//have problem
            }
        }
        if(hasft){
            if(!tmpupd.isEmpty()){
                do{
                    tmpboolean=Excecute.excute("update abt "
                    + "set ".concat(tmpupd)
                    + " where idword="+rsabt.getInt("idword"), stmt,epcon);
                }while(!tmpboolean);
            }
            //store fcrid problem 
            if(tmpstrlist.size()>0){
                mapbtproblem.put(tmpstr, tmpstrlist);
            }
        }
    }
    /**
     * True when any group's ITAP member count differs from its EP count, e.g. [3,2] for a group
     * missing one member in EP.
     */
    private boolean checkgroup(){
        tmpboolean=false;
        for (Map.Entry<String, int[]> entry : mapgroupitapep.entrySet()) {
            idfreqpattern=entry.getValue();//in edit
            if (idfreqpattern[0] != idfreqpattern[1]) {//not equal m p
                tmpboolean = true;//mathching error
                break;
            }
        }    
        return tmpboolean;
    }
    /**
     * An fcrid found exactly once on each side has both cursors moved to its rows and its fields
     * compared. Any other combination, including an fcrid present on only one side, sets the
     * count-mismatch flag. comparersbt must finish before mapbtproblem is tested, because it is
     * the only source of those entries here.
     */
    private void checkbt() throws SQLException, SELVAVIAException{
        for (Map.Entry<String, int[]> entry : mapbt.entrySet()) {
            idfreqpattern=entry.getValue();//0-itap,1-ep
            if(idfreqpattern[2]==1 && idfreqpattern[3]==1){//equal
                rsabt.absolute(idfreqpattern[1]);//ep
                rsbt.absolute(idfreqpattern[0]);//itap
                //update basd on edit
                comparersbt();
            }else{//spot
                tmpboolean=true;
                tmpintarr[0]=1;
            }
        }
        //ev problem
        if(mapevproblem.size()>0){
            tmpintarr[2]=1;//ev problem
        }
        //btproblem
        if(mapbtproblem.size()>0){
            tmpintarr[1]=1;//btproblem
        }
        //gproblem
        if(checkgroup()){
            tmpintarr[3]=1;//matching error
        }
    }    
    private void seteprsbt() throws SQLException{
        /*parent level-0,itap fcrid is parent of evidence 
        ---------------child level-1--------
        [0] --fcrid
        [1] --fcdcicode
        [2] --content
        [3] --fcgroupid
        [4] --fnseqgrp
        [5] --fctype
        [6] --lineno
        [7] --fnseq
        */
        tmpstrlist.add(rsabt.getString("fcrid"));
        tmpstrlist.add(rsabt.getString("fcdcicode"));
        tmpstrlist.add(rsabt.getString("content"));
        tmpstrlist.add(rsabt.getString("fcgroupid"));
        tmpstrlist.add(rsabt.getString("fnseqgrp"));
        tmpstrlist.add(rsabt.getString("fctype"));
        tmpstrlist.add(rsabt.getString("lineno"));
        tmpstrlist.add(rsabt.getString("fnseq"));
    }
    /**
     * Appends the eight fields of the current rsfootnote row, an EP evidence row with no ITAP
     * counterpart, to the list the caller picked for that fcrid.
     */
    private void seteprsev() throws SQLException{
        /*parent level-0,itap fcrid is parent of evidence 
        ---------------child level-1--------
        [0] --fcrid
        [1] --fcdcicode
        [2] --fcpicture
        [3] --content
        [4] --ifccsline
        [5] --ifcline
        [6] --wordno
        [7] --final_checking
        */
        tmpstrlist.add(rsfootnote.getString("fcrid"));
        tmpstrlist.add(rsfootnote.getString("fcdcicode"));
        tmpstrlist.add(rsfootnote.getString("fcpicture"));
        tmpstrlist.add(rsfootnote.getString("content"));
        tmpstrlist.add(rsfootnote.getString("ifccsline"));
        tmpstrlist.add(rsfootnote.getString("ifcline"));
        tmpstrlist.add(rsfootnote.getString("wordno"));
        tmpstrlist.add(rsfootnote.getString("final_checking"));
    }
    
    /**
     * hasft records whether the word or group has EP footnote rows, shown as underline.
     * comparersev and comparersbt reuse it as their "something differs" flag.
     */
    boolean hasft=false;
    boolean isExtraword=false;
    /**
     * Produces the result for a unit that already has abt rows. A problem value of 0 already
     * implies both problem maps are empty, so the first branch renders every abt word from its
     * stored patterns into sb and returns "true". Otherwise, 39 returns "check" with the reset
     * grid and its detail table, and 20 returns "admin" with the admin table.
     */
    private SelvaViaBean checkLoad() throws SQLException, SELVAVIAException{
        //problem : 0 no problem , 20 admin table , 39 reset table
        int problem =checkProblem();
        //
        if(mapbtproblem.size()==0 && mapevproblem.size()==0 && problem==0){
            //can union 2 set
            sb.setLength(0);
            sbtable.setLength(0);
            rsabt.absolute(1);
            fcgroupid="";
            nowline=0;
            oldline=0;
            // Patterns and footnotes are selected by idword for a single word and by idgroup for a
            // group member. Only the existence of footnote rows matters here, so rsfootnote is
            // dropped after the test, and setEPGroup loads its own rows.
            do{
                nowline=rsabt.getInt("line");
                //load pattern
                rspattern=patterndao.searchPatternByIdwordGroup(epcon, stmt, (rsabt.getInt("idgroup")==0)?rsabt.getInt("idword"):rsabt.getInt("idgroup"), (rsabt.getInt("idgroup")==0)?sflag:gflag);
                //load rsev
                rsfootnote=footnotedao.searchFootnoteByIdwordgroup(epcon, stmt, (rsabt.getInt("idgroup")==0)?rsabt.getInt("idword"):rsabt.getInt("idgroup"), (rsabt.getInt("idgroup")==0)?sflag:gflag);
                if(rsfootnote!=null && rsfootnote.next()){
                    hasft=true;
                }else{
                    hasft=false;
                }
                rsfootnote=null;
                sbtable.setLength(0);
                if(rsabt.getInt("idgroup")==0){
                    //reset previus
                    fcgroupid="";
                    //rendering
                    //for one word one pattern
                    idfreqpattern=mapbt.get(rsabt.getString("fcrid").trim());//edit
                    // The ITAP base row with the same fcrid is positioned because setEPWord tests
                    // its original word for the extra-word mark.
                    rsbt.absolute(idfreqpattern[0]);
                    setEPWord();
                }else{//check  if duplicate group
                    tmpstr=rsabt.getString("fcgroupid").trim();
                    if(fcgroupid.equals(tmpstr)){
                        //dupblicate
                    }else{
                        fcgroupid=tmpstr;//new
                        //load group into loop looping max pattern
                        setEPGroup();
                    }
                }
                //now line is OldLine
                oldline=nowline;
            }while(rsabt.next());
            return ue.getSELVAVIAMessage("true", idmessage,sb.toString(),"",messagelist);
        }else{
            if(problem==39){//checked
                return ue.getSELVAVIAMessage("check", sb.toString(),sbtable.toString(),messagelist,0);
            }else{//overwrite by admin
                return ue.getSELVAVIAMessage("admin", sbtable.toString(),"",messagelist,0);
            }
        }
    }
    /**
     * Renders a stored group as one label, or one label per line when its members span lines.
     * Member contents are joined with sp on the same line and nl on a line change, so (a,10),
     * (b,10), (c,11) give "a" sp "b" nl "c" with multiline 1. The pattern rows then decide style
     * and text: several rows without exactly one chosen are shown as a spot; otherwise the chosen
     * pattern's content is shown.
     */
    private void setEPGroup() throws SQLException, SELVAVIAException{
        multiline=0;
        tmpstrlist=mapgroup.get(fcgroupid);
        this.tmpstr="";
        isExtraword=true;
        setBetween();
        for(int i=0;i<tmpstrlist.size();i=i+3){//due to [(content,line,idword)]
            //gap
            if(i>0){
                // i-2 is the previous triplet's line and i+1 this triplet's line.
                if(tmpstrlist.get(i-2).trim().equals(tmpstrlist.get(i+1).trim())){//compare teacher line
                    //between age sepcial chareter= from style variable
                    this.tmpstr=this.tmpstr.concat(sp);
                }else{
                    multiline=1;
                    this.tmpstr=this.tmpstr.concat(nl);
                }
            }
            // isExtraword stays true only if every member's content is "*".
            if(!tmpstrlist.get(i).trim().equals(extraword)){//content
                isExtraword=false;
            }
            //row content itap,ep
            this.tmpstr=this.tmpstr.concat(tmpstrlist.get(i));//content
        }
        //check pattern
        rspattern.absolute(1);
        // Slot 0 counts pattern rows, slot 1 chosen rows, and slot 2 keeps the row of the last
        // chosen one.
        idfreqpattern=new int[3];
        rspattern.absolute(1);
        do{
            idfreqpattern[0]=idfreqpattern[0]+1;
            if(rspattern.getInt("choose")==1){
                idfreqpattern[1]=idfreqpattern[1]+1;
                idfreqpattern[2]=idfreqpattern[0];
            }
        }while(rspattern.next());
        //check nl
        if(multiline==1){
            //load nlpattern
            rsfootnote=patterndao.searchNlpatternByIdgroup(epcon, stmt,rsabt.getInt("idgroup"));
        }
        //
        sbtable.append(less).append(label).append(sp).append(id).append(equal).append(quote);
        sbtable.append(fcgroupid).append(quote).append(sp);
        // Spot case: several patterns and a chosen count other than one. With 3 patterns, 0 chosen
        // renders blue and 2 chosen renders red; exactly one chosen goes to the else branch.
        if(idfreqpattern[0]!=1 && idfreqpattern[1]!=1){//spot
            sbtable.append(style).append(equal).append(quote);
            if(isExtraword){
                sbtable.append(italic);
            }
            if(hasft){
                sbtable.append(ul);
            }
            if(idfreqpattern[1]>1){//more than one chosen pattern
                sbtable.append(red);
            }else{//default
                sbtable.append(blue);
            }
            sbtable.append(quote);//end style
            sbtable.append(greater);
            //content
            stdlb=sbtable.toString();
            // Extra-word groups show the pattern best supported by the evidence. For a multi-line
            // group, its line-broken nl content is swapped in, matched by idpattern.
            if(isExtraword){
                //find max pattern
                this.tmpstr=findGMaxPattern();
                if(multiline==1 && pattern.containsKey(this.tmpstr)){
                    idfreqpattern=pattern.get(this.tmpstr);//content **->{[0-pattern,1-per]}
                    tmpint=idfreqpattern[0];//idpattern
                    rsfootnote.absolute(1);
                    do{
                        if(tmpint==rsfootnote.getInt("idpattern")){
                            this.tmpstr=rsfootnote.getString("content");
                            break;
                        }
                    }while(rsfootnote.next());
                }
            }
            // Each nl closes the label and reopens an identical one, so "a" nl "b" becomes
            // "a</label>" nl "<label id='G' style=...>b".
            if(multiline==1){
                this.tmpstr=this.tmpstr.replace(nl, less.concat(slash).concat(label).concat(greater).concat(nl).concat(stdlb));
            }
            sbtable.append(this.tmpstr);//content
            stdlb=null;
        }else{//have only one pattern
            // Style is added only when needed: italic for extra words, green for a pattern with em
            // set, underline for footnotes.
            rspattern.absolute(idfreqpattern[2]);
            if(isExtraword||(rspattern.getInt("em")!=0)||hasft){
                //open style
                sbtable.append(style).append(equal).append(quote);
                if(isExtraword){
                    sbtable.append(italic);
                }
                if(rspattern.getInt("em")!=0){//have emendation in itap or ep emended
                    sbtable.append(green);
                }else{
                }
                if(hasft){
                    sbtable.append(ul);
                }else{
                }
                sbtable.append(quote);//end style
            }
            sbtable.append(greater);
            // Multi-line groups take the nl content of the chosen pattern and reopen the label
            // after each nl, using the opening tag captured in tmpstr.
            if(multiline!=0){
                this.tmpstr=sbtable.toString();
                rsfootnote.absolute(1);
                do{
                    if(rspattern.getInt("idpattern")==rsfootnote.getInt("idpattern")){
                        stdlb= rsfootnote.getString("content");
                        break;
                    }
                }while(rsfootnote.next());
                stdlb=stdlb.replace(nl, less.concat(slash).concat(label).concat(greater).concat(nl).concat(this.tmpstr));
                sbtable.append(stdlb);//content
                stdlb=null;
            }else{
                sbtable.append(rspattern.getString("content").trim());
            }
        }
        sbtable.append(less).append(slash).append(label).append(greater);
        //
        sb.append(sbtable.toString());
    }
    /**
     * Renders one stored single word as a label keyed by its fcrid, with the same spot and style
     * rules as setEPGroup. Slot 2 starts at row 1, so a word whose single pattern is not chosen
     * still shows that pattern. For example, 1 row with 0 chosen gives slot 0 = 1 and takes the
     * single-pattern branch.
     */
    private void setEPWord() throws SQLException, SELVAVIAException{
        if(rsbt.getString("fcword_org").trim().equals(extraword)){
            isExtraword=true;
        }else{
            isExtraword=false;
        }
        setBetween();
        idfreqpattern=new int[3];
        rspattern.absolute(1);
        count=0;
        do{
            count++;
            if(count==1){
                idfreqpattern[2]=count;//line content
            }
            idfreqpattern[0]=idfreqpattern[0]+1;
            if(rspattern.getInt("choose")==1){
                idfreqpattern[1]=idfreqpattern[1]+1;
                idfreqpattern[2]=count;
            }
        }while(rspattern.next());
        
        sbtable.append(less).append(label).append(sp).append(id).append(equal).append(quote);
        sbtable.append(rsabt.getString("fcrid").trim()).append(quote).append(sp);
        if(idfreqpattern[0]!=1 && idfreqpattern[1]!=1){//spot
            sbtable.append(style).append(equal).append(quote);
            if(isExtraword){
                sbtable.append(italic);
            }
            if(hasft){
                sbtable.append(ul);
            }
            if(idfreqpattern[1]>1){//more than one chosen pattern
                sbtable.append(red);
            }else{//default
                sbtable.append(blue);
            }
            sbtable.append(quote);//end style
            sbtable.append(greater);
            //content
            if(isExtraword){
                //find max pattern
                tmpstr=findSMaxPattern();
                // No evidence matched any pattern, so a fixed text is shown instead of an empty
                // label.
                if(tmpstr.isEmpty()){
                    tmpstr=" not find max ";
                }
                sbtable.append(tmpstr);
            }else{
                // A spot word that is not an extra word shows its stored abt content.
                sbtable.append(rsabt.getString("content").trim());
            }
        }else{//have only one pattern
            rspattern.absolute(idfreqpattern[2]);//use [2]
            System.out.println("row number :"+idfreqpattern[2]);
            if(isExtraword||(rspattern.getInt("em")!=0)||hasft){
                //open style
                sbtable.append(style).append(equal).append(quote);
                if(isExtraword){
                    sbtable.append(italic);
                }
                if(rspattern.getInt("em")!=0){
                    sbtable.append(green);
                }
                if(hasft){
                    sbtable.append(ul);
                }
                sbtable.append(quote);//end style
            }
            sbtable.append(greater);
            sbtable.append(rspattern.getString("content").trim());
        }
        sbtable.append(less).append(slash).append(label).append(greater);
        //
        sb.append(sbtable.toString());        
    }
    
    ArrayList<String> rootlist=null;
    //max idgroup
    private String findGMaxPattern() throws SELVAVIAException, SQLException {
        // Returns the pattern content best supported by the group's EP evidence. Evidence from
        // every member is gathered by witness code, each witness's contents are joined with sp in
        // member order, and the joined text votes in slot 5 for the pattern with the same content.
        // Example: witnesses "a b", "a b", "a c" against patterns "a b" and "a c" return "a b"
        // with 2 votes. Ties go to the first witness to reach the top count in HashMap order, and
        // "" is returned when no witness matches.
        pattern = new HashMap<>();
        String tmproot="";
        ResultSet rsev=null;//evidence of one member; rsfootnote keeps the caller's nl patterns
        rspattern.absolute(1);//use
        count = 0;
        do {
            tmpstr = rspattern.getString("content").trim();
            count++;//count row
            if (!pattern.containsKey(tmpstr)) {
                idfreqpattern = new int[6];
                idfreqpattern[0] = rspattern.getInt("idpattern");
                idfreqpattern[1] = 1;
                idfreqpattern[2] = count;
                pattern.put(tmpstr, idfreqpattern);
            }
        } while (rspattern.next());
        //for edition word
        mapevidence=new HashMap<>();
        tmpstrlist=mapgroup.get(fcgroupid);
        for(int i=0;i<tmpstrlist.size();i=i+3){//idword
            // The third element of each mapgroup triplet is the member's idword.
            idword=Integer.parseInt(tmpstrlist.get(i+2).trim());
            rsev=variantmssedsdao.searchByIdwordgroup(epcon, stmt, idword,sflag);
            if(rsev!=null && rsev.next()){
                //each code
                do{
                    tmpstr=rsev.getString("fcdcicode").trim();
                    if(mapevidence.containsKey(tmpstr)){//fcode
                        rootlist=mapevidence.get(tmpstr);
                    }else{
                        rootlist=new ArrayList<>();
                    }
                    rootlist.add(rsev.getString("content").trim());
                    mapevidence.put(tmpstr, rootlist);
                }while(rsev.next());
            }
        }
        tmproot="";
        tmpint=0;
        //check pattern exisiting
        for(Map.Entry<String,ArrayList<String>> entry :mapevidence.entrySet()){
            rootlist=entry.getValue();
            tmpstr="";
            //content
            for(int i=0;i<rootlist.size();i++){
                if(i==0){
                    tmpstr=rootlist.get(i).trim();
                }else{
                    tmpstr=tmpstr.concat(sp).concat(rootlist.get(i).trim());
                }
            }
            if(pattern.containsKey(tmpstr)){//frequence of code
                idfreqpattern=pattern.get(tmpstr);
                idfreqpattern[5]=idfreqpattern[5]+1;
                if(idfreqpattern[5]>tmpint){
                    tmproot=tmpstr;
                    tmpint=idfreqpattern[5];
                }
            }
        }
        mapevidence.clear();
        mapevidence=null;
        return tmproot;
    }
    
    //max single word
    private String findSMaxPattern() throws SQLException, SELVAVIAException {
        // Single-word form of the group vote. Every EP evidence row of the current abt word votes
        // for the pattern with identical content, and the content with the most votes is returned,
        // or "" when none matches. fcgroupid temporarily holds the leader and is reset to ""
        // before returning, which checkLoad also does for single words.
        pattern = new HashMap<>();
        rspattern.absolute(1);//use
        count = 0;
        do {
            tmpstr = rspattern.getString("content").trim();
            count++;//count row
            if (!pattern.containsKey(tmpstr)) {
                idfreqpattern = new int[6];
                idfreqpattern[0] = rspattern.getInt("idpattern");
                idfreqpattern[1] = 1;
                idfreqpattern[2] = count;//numbes of row
                pattern.put(tmpstr, idfreqpattern);
            }
        } while (rspattern.next());
        rsfootnote=variantmssedsdao.searchByIdwordgroup(epcon, stmt, rsabt.getInt("idword"),sflag);
        //check pattern exisiting
        rsfootnote.absolute(1);
        fcgroupid="";//use as temp parent string
        tmpint=0;
        do{
            tmpstr=rsfootnote.getString("content").trim();
            if(pattern.containsKey(tmpstr)){//frequence of code
                idfreqpattern=pattern.get(tmpstr);
                idfreqpattern[5]=idfreqpattern[5]+1;
                if(idfreqpattern[5]>tmpint){
                    fcgroupid=tmpstr;//use as temp parent string
                    tmpint=idfreqpattern[5];//point
                }
            }
        }while(rsfootnote.next());//end scan rsev single word
        tmpstr=fcgroupid;
        //clear all map
        fcgroupid="";
        pattern.clear();pattern=null;
        return tmpstr;
    }
    
    /**
     * Opens the detail table (id content1) with two header cells; callers append the rows and the
     * closing tag.
     */
    private void setHeader2Column(String h1,String h2){
        StringBuilder c1=new StringBuilder();
        //
        c1.append(less).append("table id='content1' class='table table-bordered'").append(greater);//table
        //
        c1.append(less).append("thead").append(greater);
        c1.append(less).append("tr").append(greater);
        c1.append(less).append("th").append(greater).append(h1).append(less).append(slash).append("th").append(greater);
        c1.append(less).append("th").append(greater).append(h2).append(less).append(slash).append("th").append(greater);
        c1.append(less).append(slash).append("tr").append(greater);
        c1.append(less).append(slash).append("thead").append(greater);
        sbtable.append(c1.toString());
        c1.setLength(0);
    }
    /**
     * Builds the admin table for problems that need manual handling. Each fcrid whose ITAP and EP
     * counts differ gets a row with the "mapbt" cause and both counts, e.g. description nl
     * "ITAP(2)" nl "EP(1)". The "I" row lists base words without ITAP evidence plus EP-only
     * evidence. The "E" row lists base words without EP evidence plus ITAP-only evidence, each
     * list joined with "|". sb serves as scratch and is left empty.
     */
    private void setAdminContentTable() throws SQLException{
        sbtable.setLength(0);
        //basetext count not equal between itap and ep
        if(tmpintarr[0]>0){
            for(Map.Entry<String,int[]> entry : mapbt.entrySet()){
                idfreqpattern=entry.getValue();
                if(idfreqpattern[2]!=idfreqpattern[3]){
                    rsreset.absolute(mapreset.get("mapbt"));
                    tmpstr=rsreset.getString("userdes");
                    setRow(entry.getKey(),tmpstr.concat(nl).concat("ITAP(").concat(Integer.toString(idfreqpattern[2])).concat(")").concat(nl).concat("EP(").concat(Integer.toString(idfreqpattern[3])).concat(")"));
                } 
            }
        }
        //load ev itap problem,----- all code ev itap  and group
        if(mapevproblem.containsKey("I") || mapeprsev.size()>0){//[fcrid,fcrid ..]
            // getOrDefault covers the case where only EP-only evidence exists, so the row starts
            // with no base fcrids.
            tmpstrlist=mapevproblem.getOrDefault("I", new ArrayList<>());
            rsreset.absolute(mapreset.get("I"));//edit
            sb.setLength(0);
            for(int i=0;i<tmpstrlist.size();i++){
                if(sb.length()>0){
                    sb.append("|");
                }
                sb.append(tmpstrlist.get(i).trim());
            }
            if(mapeprsev.size()>0){
                for(Map.Entry<String,ArrayList<String>> entry:mapeprsev.entrySet()){
                    if(sb.length()>0){
                        sb.append("|");
                    }
                    sb.append(entry.getKey().trim());
                }
            }
            setRow(rsreset.getString("userdes"),sb.toString());
            sb.setLength(0);
        }
        //load bt with ep problem
        if(mapevproblem.containsKey("E") || mapitaprsev.size()>0){//[fcrid,fcrid ..]
            tmpstrlist=mapevproblem.getOrDefault("E", new ArrayList<>());
            rsreset.absolute(mapreset.get("E"));//edit
            sb.setLength(0);
            for(int i=0;i<tmpstrlist.size();i++){
                if(sb.length()>0){
                    sb.append("|");
                }
                sb.append(tmpstrlist.get(i).trim());
            }
            if(mapitaprsev.size()>0){
                for(Map.Entry<String,ArrayList<String>> entry:mapitaprsev.entrySet()){
                    if(sb.length()>0){
                        sb.append("|");
                    }
                    sb.append(entry.getKey().trim());
                }
            }
            
            setRow(rsreset.getString("userdes"),sb.toString());
            sb.setLength(0);
        }
        //end table
        sbtable.append(less).append(slash).append("table").append(greater);
    }
    /**
     * Adds one two-cell row, writing the table header first when sbtable is still empty.
     */
    private void setRow(String t1,String t2){
        if(sbtable.length()==0){
            //detail of table
            setHeader2Column("Fcrid","detail");
        }
        sbtable.append(less).append("tr").append(greater);
        sbtable.append(less).append("td").append(greater);
        sbtable.append(t1);
        sbtable.append(less).append(slash).append("td").append(greater);
        sbtable.append(less).append("td").append(greater);
        sbtable.append(t2);
        sbtable.append(less).append(slash).append("td").append(greater);
        sbtable.append(less).append(slash).append("tr").append(greater);
    }
    /**
     * Checks a unit before loadnew writes anything. Each ITAP base row is flagged with cause N2
     * when its fnseq equals seq (0), N3 when its evidence count differs from maxvariant, and N1
     * when it has no evidence. A row's causes are joined with nl, so fnseq 0 with 4 witnesses out
     * of 5 gives the N2 text, nl, then the N3 text. Returns 20 with a closed table if any row is
     * flagged, otherwise 0 with sbtable empty.
     */
    private int checkProblemLoadNew() throws SQLException, SELVAVIAException{
        rsbt.absolute(1);
        // check state row have point and shortage old in base
        /*
            check itap in ev
            check length
        */
        tmpboolean=false;
        int seq=0;
        sbtable.setLength(0);
        do{
            tmpboolean=false;
            this.tmpstr="";
            if(seq==rsbt.getInt("fnseq")){
                tmpboolean=true;
                rsreset.absolute(mapreset.get("N2"));
                if(!this.tmpstr.isEmpty()){
                    this.tmpstr=this.tmpstr.concat(nl);
                }
                this.tmpstr=this.tmpstr.concat(rsreset.getString("systemdes").trim());
            }
            rs=editionservice.searchByBase(mpcon, stmt, rsbt.getString("fcrid").trim(), sflag);//current
            if(rs!=null && rs.next()){
                rs.last();
                tmpint=rs.getRow();
                if(tmpint!=maxvariant){//variant
                    tmpboolean=true;
                    rsreset.absolute(mapreset.get("N3"));
                    if(!this.tmpstr.isEmpty()){
                        this.tmpstr=this.tmpstr.concat(nl);
                    }
                    this.tmpstr=this.tmpstr.concat(rsreset.getString("systemdes").trim());
                }
            }else{
                tmpboolean=true;
                //error
                rsreset.absolute(mapreset.get("N1"));
                if(!this.tmpstr.isEmpty()){
                    this.tmpstr=this.tmpstr.concat(nl);
                }
                this.tmpstr=this.tmpstr.concat(rsreset.getString("systemdes").trim());
            }
            //render
            if(tmpboolean){
                if(sbtable.length()==0){
                    //detail of table
                    setHeader2Column("ITAP Fcrid","detail");
                }
                sbtable.append(less).append("tr").append(greater);
                sbtable.append(less).append("td").append(greater);
                sbtable.append(rsbt.getString("fcrid").trim());
                sbtable.append(less).append(slash).append("td").append(greater);
                sbtable.append(less).append("td").append(greater);
                sbtable.append(this.tmpstr);
                sbtable.append(less).append(slash).append("td").append(greater);
                sbtable.append(less).append(slash).append("tr").append(greater);
            }
        }while(rsbt.next());
        if(sbtable.length()==0){//empty
            return 0;
        }else{
            sbtable.append(less).append(slash).append("table").append(greater);
            return 20;//admin table
        }
    }
    /**
     * Creates a unit in EP from ITAP, with each base row becoming an abt row. Group members are
     * collected for setmapidgroup. Each single word gets one pattern per distinct decoded evidence
     * content, one variantmsseds row per witness and a summary list in mapidword. The check runs
     * first, so a unit that fails it writes nothing. After groups are stored, setContent renders
     * sb and the unit goes to Elasticsearch; the HTML is returned with status "false" even when
     * that submit fails.
     */
    private SelvaViaBean loadnew() throws SQLException,SELVAVIAException,IOException{
        idwordlist=new ArrayList<>();
        mapidword=new HashMap<>();
        nowline=0;
        oldline=0;
        count=0;
        int problem=0;
        problem=checkProblemLoadNew();
        if(problem!=0){
            return ue.getSELVAVIAMessage("admin", sbtable.toString(),"",messagelist,0);
        }
        count=0;
        rsbt.absolute(1);
        do{
            count++;
            // addBasetext is retried until it returns a non-zero id. The ids are kept in
            // idwordlist in base-text order, which setContent relies on.
            do{
                idword=abtdao.addBasetext(epcon, stmt, rs,Integer.parseInt(headerkey.get(9)),rsbt.getString("FCRID").trim(),rsbt.getInt("FCCSLINE"),rsbt.getString("FCTYPE").trim(),rsbt.getInt("FNSEQGRP"),
                        rsbt.getString("FCWORD_ORG").trim(),rsbt.getInt("FNSEQ"),rsbt.getString("FCGROUPID").trim(),unit, "", abtstatus,"",unit,unit,idgroup);
            }while(idword==0);
            idwordlist.add(idword);
            // Group members are stored as 5-tuples of fcrid, base-text position, idword, line and
            // original word; their patterns are built later, per group.
            if(rsbt.getString("FCTYPE").trim().equals("G")){
                //collect for group
                tmpstr=rsbt.getString("FCGROUPID").trim();
                if(mapgroup.containsKey(tmpstr)){//group
                    tmpstrlist=mapgroup.get(tmpstr);
                }else{
                    tmpstrlist=new ArrayList<>();
                }
                tmpstrlist.add(rsbt.getString("FCRID").trim());
                tmpstrlist.add(Integer.toString(count));
                tmpstrlist.add(Integer.toString(idword));
                tmpstrlist.add(rsbt.getString("FCCSLINE"));
                tmpstrlist.add(rsbt.getString("FCWORD_ORG").trim());
                mapgroup.put(tmpstr, tmpstrlist);
                //reset
                idword=0;
            }else{
                //handle pattren singleword  <pattern,freq>  idpattern[4(infocard freq),3(not infocard freq),2(em flag),1(freq),0(idpattern)]
                idgroup=0;
                pattern=new HashMap<>();//refresh memory
                //load evidence from itap, pattern key is decoded content
                rset=editionservice.searchByBase(mpcon, stmt, rsbt.getString("FCRID").trim(),sflag);
                if(rset!=null && rset.next()){
                    do{
                        // Patterns are keyed by HTML-decoded content while the evidence row keeps
                        // the raw FCWORD_ADJ, so "&amp;" and "&" share one pattern.
                        tmpstr=HtmlEntities.decode(rset.getString("fcword_adj")).trim();
                        if(pattern.containsKey(tmpstr)){//single
                            idfreqpattern=pattern.get(tmpstr);
                            idfreqpattern[1]=idfreqpattern[1]+1;
                        }else{
                            idfreqpattern=new int[5];
                            idfreqpattern[1]=1;//default
                            idfreqpattern[2]=0;
                            idfreqpattern[3]=0;
                            idfreqpattern[4]=0;
                            do{
                                idpattern=patterndao.addPattern(epcon, stmt, rs,idword, tmpstr, 0, 1, idgroup);
                            }while(idpattern==0);
                            idfreqpattern[0]=idpattern;
                        }
                        //dcicode
                        msseds=checkIsInfocard(rset.getString("fcdciCode").trim());
                        if(msseds==1){//mss
                            //can not ralative fcid in pattern
                            idfreqpattern[4]=idfreqpattern[4]+1;
                        }else{//can ralative fcid in twice pattern, dulicate fcrid varia msseds eith diff content
                            idfreqpattern[3]=idfreqpattern[3]+1;
                        }
                        pattern.put(tmpstr, idfreqpattern);
                        do{
                            tmpboolean=variantmssedsdao.add(epcon,stmt,idword,rset.getString("fcrid").trim(),rset.getString("FCWORD_ADJ").trim(),datetime,rset.getString("FCDCICODE").trim(),rset.getInt("FCCSLINE"),rset.getInt("FCLINE"),idfreqpattern[0],rset.getString("FCPICTURE").trim(),
                            ((rset.getString("FCFIRSTNAME")==null)?"":rset.getString("FCFIRSTNAME").trim())+" "+((rset.getString("FCLASTNAME")==null)?"":rset.getString("FCLASTNAME").trim()),(rset.getTimestamp("FTLASTUPD")==null)?datetime:rset.getTimestamp("FTLASTUPD"),msseds,idgroup,rset.getDouble("fnorder"));
                        }while(!tmpboolean);
                    }while(rset.next());
                    // Summary layout: [0] pattern count, [1] "1" if the em update ran, [2]
                    // original word, [3] "1" for an extra word, [4] best frequency, [5] best
                    // pattern content. A lone pattern is marked chosen and saved with history at
                    // once. The first entry iterated fills the list, including the em check; later
                    // entries replace [4] and [5] when their frequency is higher. Example: "a"
                    // with 3 then "b" with 5 ends with "5","b".
                    tmpstrlist=new ArrayList<>();
                    tmpstrlist.add(Integer.toString(pattern.size()));
                    for(Map.Entry<String,int[]> entry : pattern.entrySet()){
                        idfreqpattern=entry.getValue();
                        if(pattern.size()==1){
                            do{//set to rsev
                                tmpboolean=patterndao.updateChoose(idfreqpattern[0], stmt,epcon);//have one choose
                            }while(!tmpboolean);
                            do{//save chosen pattern
                                tmpboolean=worddao.addSaveword(epcon, stmt, idword,idgroup,iduser,idpage,entry.getValue()[0], datetime);
                            }while(!tmpboolean);
                            do{//word history
                                tmpboolean=worddao.addWordhistory(epcon,stmt,idword,idgroup,iduser,idpage, entry.getValue()[0], datetime,0);
                            }while(!tmpboolean);
                        }
                        if(tmpstrlist.size()==1){//update on first pass
                            if((idfreqpattern[4]==0&& idfreqpattern[3]>0)){
                                do{
                                    tmpboolean=patterndao.updateEM(idfreqpattern[0], stmt,epcon,idword,idgroup);
                                }while(!tmpboolean);
                                tmpstrlist.add("1");//ep-em final point
                            }else{
                                tmpstrlist.add("");
                            }
                            tmpstr=rsbt.getString("FCWORD_ORG").trim();
                            tmpstrlist.add(tmpstr);
                            if(tmpstr.equals(extraword)){//spechial character
                                tmpstrlist.add("1");
                            }else{
                                tmpstrlist.add("");
                            }
                            tmpstrlist.add(Integer.toString(idfreqpattern[3]+idfreqpattern[4]));//freq
                            tmpstrlist.add(entry.getKey());//pattern
                        }else{//compare for get max pattern
                            //member
                            if(Integer.parseInt(tmpstrlist.get(4))<(idfreqpattern[3]+idfreqpattern[4])){//freq
                                //max
                                tmpstrlist.set(4, Integer.toString(idfreqpattern[3]+idfreqpattern[4]));
                                tmpstrlist.set(5, entry.getKey());
                            }
                        }
                    }//loop pattern
                    // add freq , max pattern and is extrawords ot not
                    mapidword.put(idword, tmpstrlist);
                }else{
                    // No ITAP evidence: no evidence or pattern rows are written for this word and
                    // no mapidword entry is made.
                    System.out.println(rsbt.getString("fcrid"));
                }
            }//end handleing word
        }while(rsbt.next());//basetext
        //group
        if(mapgroup.size()>0){
            setmapidgroup();
        }
        //rendering
        setContent();
        ElasticSearch elastic= new ElasticSearch();
        if (elastic.putRecordSubmit(Integer.parseInt(headerkey.get(9)),unit, stmt, epcon)) {
            return ue.getSELVAVIAMessage("true", idmessage, sb.toString(), "", messagelist);
        } else {
            return ue.getSELVAVIAMessage("false", idmessage, sb.toString(), "cannot connect Elastic", messagelist);
        }
    }
    private void setBetween(){
        if(oldline!=0){//not first
            if(oldline==nowline){
                //between age sepcial chareter
                sb.append(sp);
            }else{
                sb.append(nl);
            }
        }
        oldline=nowline;
    }//end setBetween
    String fcgroupid="";
    String stdlb="";
    //method    
    private void setContent() throws SQLException{
        // Renders a newly loaded unit into sb from mapidword and mapidgroup. Index i in idwordlist
        // matches row i+1 of rsbt because both follow base-text order. Each group is written once,
        // at its first member, and later members only advance oldline. Single words reset
        // fcgroupid, so the next group is seen as new.
        String rootstr="";
        oldline=0;
        nowline=0;
        for(int i=0;i<idwordlist.size();i++){
            rsbt.absolute(i+1);//-->basetext
            //check complete set base text
            //1.spot
            nowline=rsbt.getInt("FCCSLINE");
            if(fcgroupid.isEmpty()){
                if(!rsbt.getString("fcgroupid").trim().isEmpty()){
                    fcgroupid=rsbt.getString("fcgroupid").trim();//new group
                }
            }else{//have group
                if(fcgroupid.equals(rsbt.getString("fcgroupid").trim())){//not new group///Loop repeat
                    //if not not render String..
                    oldline=nowline;
                    continue;
                }else{
                    fcgroupid=rsbt.getString("fcgroupid").trim();//new group
                }
            }
            // Any type other than "S" is rendered as a group from its 5-tuples in mapgroup,
            // joining the original words with sp on the same line and nl otherwise.
            if(!rsbt.getString("fctype").equals("S")){//group
                //concate content found memory or load transection
                tmpstrlist=mapgroup.get(fcgroupid);
                rootstr="";
                tmpint=0;
                for(int j=0;j<tmpstrlist.size();j=j+5){
                    if(j==0){
                        rootstr=tmpstrlist.get(j+4);//string
                        tmpint=Integer.parseInt(tmpstrlist.get(j+3));//line
                    }else{
                        //have not first line
                        if(tmpint==Integer.parseInt(tmpstrlist.get(j+3))){//equal teacher line
                            //between age sepcial chareter= from style variable
                            rootstr=rootstr.concat(sp).concat(tmpstrlist.get(j+4));
                        }else{
                            rootstr=rootstr.concat(nl).concat(tmpstrlist.get(j+4));//not use tag <br>
                        }
                        tmpint=Integer.parseInt(tmpstrlist.get(j+3));
                    }//end loop item word
                }
                //set tag
                tmpstrlist=mapidgroup.get(mapgrouprootid.get(fcgroupid));
                // The group's summary list was fetched by idgroup through mapgrouprootid; slot 0
                // is its pattern count.
                tmpint=Integer.parseInt(tmpstrlist.get(0));//point

                //setBetween
                setBetween();
                stdlb=less.concat(label).concat(sp).concat(id).concat(equal).concat(quote).concat(fcgroupid).concat(quote).concat(sp);
                // Slot 6 holds the nl pattern content, which is empty for one-line groups.
                multiline=(tmpstrlist.get(6).isEmpty())?0:1;//nlpattern
                // With one pattern, the pattern content (or its nl version) is shown with no
                // style. With several, the joined original words are shown in blue, or in italic
                // when slot 3 marks an extra word.
                if(tmpstrlist.get(3).isEmpty()){//fontstyle no css
                    if(tmpint==1){//case one line no concate add no style
                        tmpstr=(multiline==0)?tmpstrlist.get(5).trim():tmpstrlist.get(6).trim();//first pattern and first emedtation word
                    }else{//case multi line concate
                        tmpstr=rootstr;
                        stdlb=stdlb.concat(style).concat(equal).concat(quote).concat(blue).concat(quote);
                    }
                    if(multiline==0){
                        stdlb=stdlb.concat(greater).concat(tmpstr).concat(less).concat(slash).concat(label).concat(greater);
                    }else{
                        stdlb=stdlb.concat(greater);
                        tmpstr=tmpstr.replace(nl, less.concat(slash).concat(label).concat(greater).concat(nl).concat(stdlb));
                        stdlb=stdlb.concat(tmpstr).concat(less).concat(slash).concat(label).concat(greater);
                    }
                }else{//italic
                    if(tmpint==1){//case one line no concate
                        tmpstr=(multiline==0)?tmpstrlist.get(5).trim():tmpstrlist.get(6).trim();
                        stdlb=stdlb.concat(style).concat(equal).concat(quote).concat(italic).concat(quote);
                    }else{
                        tmpstr=rootstr;//concate string
                        stdlb=stdlb.concat(style).concat(equal).concat(quote).concat(italic).concat(quote);
                    }
                    if(multiline==0){
                        stdlb=stdlb.concat(greater).concat(tmpstr).concat(less).concat(slash).concat(label).concat(greater);
                    }else{
                        stdlb=stdlb.concat(greater);
                        tmpstr=tmpstr.replace(nl, less.concat(slash).concat(label).concat(greater).concat(nl).concat(stdlb));
                        stdlb=stdlb.concat(tmpstr).concat(less).concat(slash).concat(label).concat(greater);
                    }                                        
                }
            }else{//single
                fcgroupid="";
                //setBetween
                setBetween();
                stdlb=less.concat(label).concat(sp).concat(id).concat(equal).concat(quote).concat(rsbt.getString("fcrid").trim()).concat(quote).concat(sp);
                
                tmpstrlist=mapidword.get(idwordlist.get(i));
                tmpint=Integer.parseInt(tmpstrlist.get(0));//point
                // With one pattern, the pattern text is shown. With several, a normal word is
                // shown in blue with its original text, and an extra word in blue italic with its
                // best pattern.
                if(tmpstrlist.get(3).isEmpty()){//fontstyle no css
                    if(tmpint==1){//case one line no concate add no style
                        //between age sepcial chareter
                        stdlb=stdlb.concat(greater).concat(tmpstrlist.get(5).trim()).concat(less).concat(slash).concat(label).concat(greater);
                    }else{
                        stdlb=stdlb.concat(style).concat(equal).concat(quote).concat(blue).concat(quote);
                        stdlb=stdlb.concat(greater).concat(tmpstrlist.get(2).trim()).concat(less).concat(slash).concat(label).concat(greater);
                    }
                }else{//italic
                    if(tmpint==1){//case one line no concate
                        stdlb=stdlb.concat(style).concat(equal).concat(quote).concat(italic).concat(quote);
                        stdlb=stdlb.concat(greater).concat(tmpstrlist.get(5).trim()).concat(less).concat(slash).concat(label).concat(greater);
                    }else{
                        stdlb=stdlb.concat(style).concat(equal).concat(quote).concat(blue).concat(italic).concat(quote);
                        stdlb=stdlb.concat(greater).concat(tmpstrlist.get(5).trim()).concat(less).concat(slash).concat(label).concat(greater);
                    }                                        
                }
            }
            sb.append(stdlb);
            stdlb="";
        }//end for
    }//end setContent
    Map<String,String> nlpattern=null;
    int multiline=0;
    Map<String,ArrayList<String>> mapevidence=null;
    Map<String, Integer> mapgrouprootid=null;
    //build group words, their evidence and patterns
    private void setmapidgroup() throws SELVAVIAException, SQLException {
        // For each collected group, stores a groupword row with the "|"-joined contents and
        // idwords, plus its history. It then links each member abt row to the new idgroup with its
        // 1-based position, gathers ITAP evidence per witness code and builds patterns from each
        // witness's joined content. The summary list in mapidgroup has the single-word layout plus
        // [6], the nl content of the best pattern for a multi-line group.
        nlpattern=new HashMap<>();
        mapevidence=new HashMap<>();
        String contentgroup="";
        String idwordstr="";
        ArrayList<String> root=null;
        mapidgroup=new HashMap<>();
        mapgrouprootid=new HashMap<>();
        idword=0;//group patterns, saveword and history go by idgroup only
        //group
        boolean isExtraword=false;
        //load pattern
        for (Map.Entry<String, ArrayList<String>> entry : mapgroup.entrySet()) {
            root=entry.getValue();//reload
            multiline=0;
            oldline=0;
            nowline=0;
            contentgroup="";
            idwordstr="";
            isExtraword=false;
            //check all ep word
            for(int i=0;i<root.size();i=i+5){
                nowline=Integer.parseInt(root.get(i+1));
                // isExtraword follows the last member only: "*" sets it and any other word clears
                // it, so members "x","*" give true and "*","x" give false.
                if(root.get(i+4).trim().equals(extraword)){//word
                    isExtraword=true;
                }else{
                    if(isExtraword){
                        isExtraword=false;//false
                    }
                }
                if(i==0){//first 
                    contentgroup=root.get(i+4);//content
                    oldline=Integer.parseInt(root.get(i+3));//line
                    idwordstr=root.get(i+2);
                }else{
                    if(oldline!=nowline){
                        multiline=1;
                    }
                    oldline=nowline;
                    // Example: members a, b, c with idwords 12, 13, 14 give "a|b|c" and
                    // "12|13|14".
                    contentgroup=contentgroup.concat("|").concat(root.get(i+4));//version without syntax between    
                    idwordstr=idwordstr.concat("|").concat(root.get(i+2));
                }
            }
            do{
                idgroup=groupword_historydao.addGroupWord(epcon,stmt,rs,Integer.parseInt(headerkey.get(9)),unit,contentgroup,entry.getKey(),idwordstr,datetime);//abbr
            }while(idgroup==0);
            do{
                tmpboolean=groupword_historydao.addGroupHistory(epcon,stmt,idgroup,entry.getKey(),-1,0);
            }while(!tmpboolean);
            //mgroup,byabbr
            mapgrouprootid.put(entry.getKey(), idgroup);
            //set edit table here
            count=0;
            nowline=0;
            multiline=0;
            mapevidence=new HashMap<>();
            for(int i=0;i<root.size();i=i+5){//idword with items and child
                count++;
                tmpint=Integer.parseInt(root.get(i+2));
                // Each member's fnseq becomes its position in the group, starting at 1.
                do{
                    //update concate in temporaly on group word
                    tmpboolean=abtdao.updateIdgroupFnseqByIdword(epcon, stmt, idgroup, tmpint, count);
                }while(!tmpboolean);
                //set nl 
                if(nowline==0){
                    nowline=Integer.parseInt(root.get(i+3));
                    multiline=0;
                }else{
                    // multiline here tells whether this member starts a new line compared with the
                    // previous member, which decides the separator in the witness's nl content.
                    if(nowline==Integer.parseInt(root.get(i+3))){//compare teacher line
                        //between age sepcial chareter= from style variable
                        multiline=0;
                    }else{
                        multiline=1;
                    }
                    nowline=Integer.parseInt(root.get(i+3));
                }
                //check transation word
                rset=editionservice.searchByBase(mpcon, stmt, root.get(i),sflag);
                if(rset!=null && rset.next()){
                    do{
                        msseds=checkIsInfocard(rset.getString("FCDCICODE").trim());//msseds
                        if(mapevidence.containsKey(rset.getString("FCDCICODE").trim())){//evidence old
                            tmpstrlist=mapevidence.get(rset.getString("FCDCICODE").trim());
                            //update content and nl
                            tmpstr=rset.getString("FCWORD_ADJ").trim();//push temp
                            //sp
                            tmpstrlist.set(0,tmpstrlist.get(0)+sp+tmpstr);
                            //process new evidence
                            if(multiline==0){
                                tmpstrlist.set(1,tmpstrlist.get(1)+sp+tmpstr);
                            }else{
                                tmpstrlist.set(1,tmpstrlist.get(1)+nl+tmpstr);
                            }
                        }else{//evidence new
                            tmpstrlist=new ArrayList<>();//create
                            tmpstrlist.add(rset.getString("FCWORD_ADJ").trim());//content one line
                            tmpstrlist.add(rset.getString("FCWORD_ADJ").trim());//content with nl
                        }
                        tmpstrlist.add(rset.getString("fcrid").trim());
                        tmpstrlist.add(rset.getString("FCWORD_ADJ").trim());//content string
                        // Evidence is written with idpattern -3 at this stage;
                        // updateVariantmssedsByFcrid below rewrites it with the pattern id of the
                        // witness's joined content.
                        do{
                            //save to variantmssed temporaly
                            tmpboolean=variantmssedsdao.add(epcon,stmt, Integer.parseInt(root.get(i+2)),rset.getString("fcrid").trim(),rset.getString("FCWORD_ADJ").trim(),datetime,rset.getString("FCDCICODE").trim(),rset.getInt("FCCSLINE"),rset.getInt("FCLINE"),-3,rset.getString("FCPICTURE").trim(),
                            ((rset.getString("FCFIRSTNAME")==null)?"":rset.getString("FCFIRSTNAME").trim())+" "+((rset.getString("FCLASTNAME")==null)?"":rset.getString("FCLASTNAME").trim()),(rset.getTimestamp("FTLASTUPD")==null)?datetime:rset.getTimestamp("FTLASTUPD"),msseds,idgroup,rset.getDouble("fnorder"));
                        }while(!tmpboolean);
                        mapevidence.put(rset.getString("FCDCICODE").trim(), tmpstrlist);
                    }while(rset.next());
                }
            }//end setevidence for this .idgroup
            // root.get(3) is the first member's line and root.get(size-2) the last member's line.
            // When they differ, the group spans lines and nl patterns are stored.
            multiline=(Integer.parseInt(root.get(3))==Integer.parseInt(root.get(root.size()-2)))?0:1;//group spans lines
            pattern=new HashMap<>();
            nlpattern=new HashMap<>();
            for(Map.Entry<String,ArrayList<String>> env :mapevidence.entrySet()){
                tmpstrlist=env.getValue();
                //set pattern if exisiting putvariant
                tmpstr=tmpstrlist.get(0);//one line
                // A repeated content reuses its pattern id, so the evidence update below points at
                // the same pattern.
                if (pattern.containsKey(tmpstr)){
                    idfreqpattern = pattern.get(tmpstr);
                    idpattern=idfreqpattern[0];
                } else {
                    idfreqpattern = new int[5];
                    nlpattern.put(tmpstr, tmpstrlist.get(1));
                    idfreqpattern[1] = 1;
                    idfreqpattern[2] = 0;
                    idfreqpattern[3] = 0;
                    idfreqpattern[4] = 0;
                    do{
                        idpattern = patterndao.addPattern(epcon, stmt, rs,idword, tmpstr, 0, 1, idgroup);
                    }while(idpattern==0);
                    if (multiline==1){
                        do{
                            tmpboolean=patterndao.addNlpattern(epcon, stmt, rs,idpattern,tmpstrlist.get(1),idgroup);
                        }while(!tmpboolean);
                    }
                    idfreqpattern[0] = idpattern;
                }
                //evidence added to pattern
                for(int i=2;i<tmpstrlist.size();i=i+2){//2=fcrid,3=content
                    // Even indexes from 2 hold fcrids; the odd index after each holds that fcrid's
                    // content.
                    do{//just update putpattern value
                        tmpboolean=variantmssedsdao.updateVariantmssedsByFcrid(epcon,stmt,tmpstrlist.get(i).trim(),"",datetime,idpattern);
                    }while(!tmpboolean);
                }
                //frequency property
                msseds = checkIsInfocard(env.getKey());
                if (msseds == 1) {//mss
                    //can not ralative fcid in pattern
                    idfreqpattern[4] = idfreqpattern[4] + 1;
                } else {//can ralative fcid in twice pattern, dulicate fcrid varia msseds eith diff content
                    idfreqpattern[3] = idfreqpattern[3] + 1;
                }
                pattern.put(tmpstr, idfreqpattern);
            }
            tmpstrlist=new ArrayList<>();
            tmpstrlist.add(Integer.toString(pattern.size()));
            for(Map.Entry<String,int[]> env : pattern.entrySet()){
                idfreqpattern=env.getValue();
                if(pattern.size()==1){
                    do{//set to rsev
                        tmpboolean=patterndao.updateChoose(idfreqpattern[0], stmt,epcon);//have one choose
                    }while(!tmpboolean);
                    do{//save chosen pattern
                        tmpboolean=worddao.addSaveword(epcon, stmt, idword,idgroup,iduser,idpage,env.getValue()[0], datetime);
                    }while(!tmpboolean);
                    do{//word history
                        tmpboolean=worddao.addWordhistory(epcon,stmt,idword,idgroup,iduser,idpage, env.getValue()[0], datetime,0);
                    }while(!tmpboolean);
                }
                // Same first-entry and best-frequency logic as loadnew; slot 6 adds the nl version
                // of the pattern when the group spans lines.
                if(tmpstrlist.size()==1){//update on first pass
                    if((idfreqpattern[4]==0&& idfreqpattern[3]>0)){
                        do{
                            tmpboolean=patterndao.updateEM(idfreqpattern[0], stmt,epcon,idword,idgroup);
                        }while(!tmpboolean);
                        tmpstrlist.add("1");
                    }else{
                        tmpstrlist.add("");
                    }
                    contentgroup.replaceAll("\\|", sp);
                    tmpstrlist.add(contentgroup);
                    if(isExtraword){
                        tmpstrlist.add("1");
                    }else{
                        tmpstrlist.add("");
                    }
                    tmpstrlist.add(Integer.toString(idfreqpattern[3]+idfreqpattern[4]));//freq
                    tmpstrlist.add(env.getKey());//pattern
                    //below for render by concate nl
                    if(multiline==0){
                        tmpstrlist.add("");
                    }else{
                        tmpstrlist.add(nlpattern.get(env.getKey()));//nl
                    }
                    //
                }else{//compare for get max pattern
                    //member
                    if(Integer.parseInt(tmpstrlist.get(4))<(idfreqpattern[3]+idfreqpattern[4])){//freq
                        //max
                        tmpstrlist.set(4, Integer.toString(idfreqpattern[3]+idfreqpattern[4]));//freq
                        tmpstrlist.set(5, env.getKey());//pattern
                        if (multiline==1){//nlpattern
                            tmpstrlist.set(6,nlpattern.get(env.getKey()));//pattern
                        }
                    }
                }
            }
            // Keyed by idgroup; setContent reaches it through mapgrouprootid.
            mapidgroup.put(idgroup, tmpstrlist);
        }//end group
    }//end method
    
    /**
     * Classes a witness code by the first infocard with the same trimmed abbreviation: 2 for EDS,
     * 1 for MSS, and 3 for any other type, for no match, or for any exception while reading the
     * list.
     */
    private int checkIsInfocard(String abbr) {
        try {
            for (int i = 0; i < infocardlist.size(); i++) {   
                if (infocardlist.get(i).getAbbr().trim().equals(abbr)) {
                    if (infocardlist.get(i).getFctype().trim().equals("EDS")) {
                        return 2;
                    } else {
                        if (infocardlist.get(i).getFctype().trim().equals("MSS")) {
                            return 1;
                        } else {
                            return 3;
                        }    
                    }
                }
            }
            return 3;
        } catch (Exception ex) {
            return 3;
        }
    }
    /**
     * Closes every result set and the statement, clears the lists and maps, and nulls the fields.
     * The markup and separator fields are nulled too, so each top-level call needs a new instance.
     */
    private void clear() throws SQLException {
        extraword=null;
        omit=null;
        red=null;
        green=null;
        blue=null;
        ul=null;
        italic=null;
        quote=null;
        less=null;
        greater=null;
        id=null;
        label=null;
        sep=null;
        comma=null;
        equal=null;
        colon=null;
        slash=null;
        style=null;
        mgroup=null;
        egroup =null;
        spot =null;
        sp=null;
        nl=null;
        tmpstr=null;
        ue=null;
        uebean=null;
        commonservice=null;
        datetime=null;
        basetextitapservice=null;
        abtdao =null;
        editionservice=null;
        footnotedao=null;
        patterndao=null;
        worddao=null;
        variantmssedsdao=null;
        groupword_historydao=null;
        mpcon=null;
        epcon=null;
        if(rs!=null){
            rs.close();
        }
        rs = null;
        if(stmt!=null){
            stmt.close();
        }
        stmt = null;
        if(rsbt!=null){
            rsbt.close();
        }
        rsbt = null;
        if(rset!=null){
            rset.close();
        }
        rset = null;
        if(rsabt!=null){
            rsabt.close();
        }
        rsabt = null;
        if(rsreset!=null){
            rsreset.close();
        }
        rsreset=null;
        if(rsfootnote!=null){
            rsfootnote.close();
        }
        rsfootnote = null;
        if(rspattern!=null){
            rspattern.close();
        }
        rspattern=null;
        if(messagelist!=null) 
            messagelist.clear();
        messagelist=null;
        if(headerkey!=null)
            headerkey.clear();
        headerkey=null;
        if(infocardlist!=null)
            infocardlist.clear();
        infocardlist=null; 
        if(tmpstrlist!=null)
            tmpstrlist.clear();
        tmpstrlist=null;
        if(pattern!=null)
            pattern.clear();
        pattern=null;
        if(mapgroup!=null)
            mapgroup.clear();
        mapgroup=null;
        if(mapidword!=null)
            mapidword.clear();
        mapidword=null;
        if(mapidgroup!=null)
            mapidgroup.clear();
        mapidgroup=null;
        if(idwordlist!=null)
            idwordlist.clear();
        idwordlist=null;
        if(mapreset!=null)
            mapreset.clear();
        mapreset=null;
        if(mapbtproblem!=null)
            mapbtproblem.clear();
        mapbtproblem=null;
        if(mapevproblem!=null)
            mapevproblem.clear();
        mapevproblem=null;
        if(mapbt!=null)
            mapbt.clear();
        mapbt=null;
        if(mapgroupitapep!=null)
            mapgroupitapep.clear();
        mapgroupitapep=null;
        idfreqpattern=null;
        if(sb!=null){
            sb.setLength(0);
        }
        sb=null;
        if(sbtable!=null){
            sbtable.setLength(0);
        }
        sbtable=null;
    }
}
