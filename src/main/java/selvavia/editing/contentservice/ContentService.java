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
import selvavia.editing.bean.ep.BasetextBlockBean;
import selvavia.editing.bean.ep.GroupBean;
import selvavia.editing.bean.epdb.ABTBean;
import selvavia.editing.bean.epdb.Comment_contentBean;
import selvavia.editing.bean.epdb.PatternBean;
import selvavia.editing.bean.epdb.VariantmssedsBean;
import selvavia.editing.bean.itap.CollectionBean;
import selvavia.editing.bean.itap.InfocardBean;
import selvavia.editing.common.HtmlEntities;
import selvavia.editing.common.Interchange;
import selvavia.editing.common.SelvaViaDateUtil;
import selvavia.editing.common.SortedMap;
import selvavia.editing.common.UEDateUtil;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.dao.ABTDAO;
import selvavia.editing.dao.ChkUnitDAO;
import selvavia.editing.dao.CommentwordDAO;
import selvavia.editing.dao.CtypatternDAO;
import selvavia.editing.dao.FootnoteDAO;
import selvavia.editing.dao.GroupWord_HistoryDAO;
import selvavia.editing.dao.HeaderDAO;
import selvavia.editing.dao.InterestingwordDAO;
import selvavia.editing.dao.PatternDAO;
import selvavia.editing.dao.ReasonCommentDAO;
import selvavia.editing.dao.RecentWorkDAO;
import selvavia.editing.dao.SectionDAO;
import selvavia.editing.dao.VariantmssedsDAO;
import selvavia.editing.dao.WordDAO;
import selvavia.editing.database.table.Section;
import selvavia.editing.database.table.SectionCollection;
import selvavia.editing.elasticsearch.ElasticSearch;
import selvavia.editing.service.CommonService;
import selvavia.editing.ui.table.EdsPictureBean;
import selvavia.editing.ui.table.InfocardPictureBean;
import selvavia.editing.ui.table.SectionBean;
import selvavia.editing.ui.table.UnitBean;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.BasetextItapService;
import selvavia.itapdb.service.EditionResultService;
import selvavia.itapdb.service.EditiontextService;
import selvavia.itapdb.service.ITAPUserService;
import selvavia.itapdb.service.MPCollectionService;

/**
 * The ContentService class handles requests on pages, notes and comments
 * coming from the GUI layer and forwards them to the database layer.
 */
public class ContentService {
	/**
	 * Constructor.
	 */
    public ContentService(int flag) {
        // Builds the shared worddao, footnotedao, patterndao and variantmssedsdao fields, which
        // getStyleString, doOtherEventinE2 and the variant and picture methods call directly
        // without creating them first.
        createobject_getStyleString();
    }

    public ContentService() {
        // Same setup as the int constructor, so an instance made either way has its DAO fields
        // ready before any other method runs.
        createobject_getStyleString();
    }

    /**
     * Intentionally does nothing.
     *
     * @param str
     */
    public void print(String str) {
    }

    /**
     * editing_sectiontable(...) This method reads the sections of the given
     * sutta header, builds the section rows with the first and last line of
     * each number, and adds or updates the sections in EP.
     *
     * @param mp
     * @param ep
     * @param nl
     * @param fcridh3
     * @param sp
     * @return
     */
  public SelvaViaBean editing_sectiontable(final Connection mp,final Connection ep, final String nl, final String fcridh3,final String sp) {
        ResultSet rs = null;
        Statement stmt = null;
        SELVAVIAException ue = null;
        CommonService commonService = null;
        List<MessageBean> messageList = null;
        // idMessage 5 is returned when no system messages load; messageErrorCode stays 0 and is
        // handed to the error overload in the catch.
        int idMessage=5;
        final int messageErrorCode = 0;
        MPCollectionService mpCollectionService = null;
        SectionDAO sectionDataAccess = null;
        ArrayList<Section> sectionRep = null;
        SectionCollection sectionCollection = null;
        Map<String, List<CollectionBean>> sectionMap = null;

        int idSeries = 0;
        int idBasetext = 0;
        int idSutta = 0;
        String fcEdition = null;
        ArrayList<String> headerKey = null;
        SelvaViaBean ueBean = null;
        int idSection = 0;
        SectionBean sectionBean = null;
        List<SectionBean> sectionList = null;
        ArrayList<String> sectionArr = null;
        List<CollectionBean> section = null;
        boolean status = false;
        StringBuilder sb = null;
        BasetextItapService basetextItapService = null;
        HeaderDAO headerDataAccess = null;
        try {            
            //Check Message is available
            commonService = new CommonService();
            // stmt and rs are still null when searchSystemMessage is called. A null message list
            // ends the call before any section query is made.
            messageList = commonService.searchSystemMessage(ep, stmt, rs);
            ue = new SELVAVIAException();
            if (messageList == null) {
                return ue.getSELVAVIAMessage("false", idMessage , null, "", messageList);
            }
            mpCollectionService = new MPCollectionService();
                        
			/* FCFNLEVEL=3 */
            rs = mpCollectionService.searchHeaderByFchFnlevel(mp, "3", fcridh3, stmt, "4");
            // A null result set and an empty one both end with message 4, so a caller cannot tell
            // an unknown header from a failed query.
            if (rs != null) {
                if (rs.next()) {
                    
                    int sectiontosearch = 4;
                    sectionArr = new ArrayList<String>();
                    // setCollectionBean fills sectionArr with section fcrids in result order and
                    // returns the rows grouped in a map; the loop below reads only the entry
                    // stored under fcridh3.
                    sectionMap = mpCollectionService.setCollectionBean(rs, sectiontosearch , sectionArr);                                      
                    
                    //Get Series, Basetext, Sutta id and edition
                    sectionDataAccess = new SectionDAO();
                    //get Series,Basetext and Sutta Data from UKBCE
                    headerDataAccess = new HeaderDAO();                  
                    // searchHeaderEPKey returns a positional list: index 0 is parsed as the series
                    // id, 2 as the basetext id, 5 as the sutta id and 4 is kept as the edition
                    // code. Reordering that list breaks these reads; a non-numeric entry throws
                    // into the catch.
                    headerKey = commonService.searchHeaderEPKey(ep, stmt, rs, fcridh3, 3);
                    if (headerKey != null && headerKey.size() != 0) {
                        idSeries = Integer.parseInt(headerKey.get(0));
                        idBasetext = Integer.parseInt(headerKey.get(2));
                        idSutta = Integer.parseInt(headerKey.get(5));
                        fcEdition = headerKey.get(4);
                    }
                    else {
                    	
                        // Without a header key no section can be linked to a series, basetext and
                        // sutta, so the call ends with message 6 before anything is written.
                        return ue.getSELVAVIAMessage("false", 6, null, "", messageList);
                    }

                    //Get existing section from UKBCE EP
                    ConnectionFactory.closeResultSet(rs);
                    // Loads the sections already stored in ep for this sutta. sectionRep stays
                    // null when the result is null or empty, which later sends every section down
                    // the first-time add path.
                    rs = sectionDataAccess.searchSectionBySuttaFcrid(ep, stmt, fcridh3);
                    if (rs != null) {
                        if (rs.next()) {
                            sectionCollection = new SectionCollection();
                            sectionRep = new ArrayList<Section>();
                            sectionCollection.getSection(rs, sectionRep);
                        }
                    } else {
                        sectionRep = null;
                    }
                    
                   // sbLine is one buffer reused for every section and cleared before each; beg,
                   // end, kh and messageNo are reset at the top of each inner pass.
                   StringBuilder sbLine = new StringBuilder();
                    SectionBean sb1 = null;
                    int beg = 0;
                    int end = 0;
                    int messageNo = 0;
                    int kh = 0;
                    List<SectionBean> sectionBean_ls = new ArrayList<SectionBean>();
                    BasetextItapService basetextItap = new BasetextItapService();

                    //loop the sectionArr
                    for (int ii = 0; ii < sectionArr.size(); ii++) {
                        section = sectionMap.get(fcridh3);
                        for (int k = 0; k < section.size(); k++) {
                            beg = 0;
                            end = 0;
                            kh = 0;
                            messageNo = 0;
                            if (section.get(k).getFcrid().trim().equals(sectionArr.get(ii).trim())) {
                                sb1 = new SectionBean();
                                sb1.setId(section.get(k).getFcrid().trim());
                                sb1.setTitle(section.get(k).getFcname().trim());
                                // Line and Number are stored as "begin-end" strings; for example
                                // begin number 12 and end number 15 give "12-15".
                                sb1.setLine(section.get(k).getFcbcsline().trim() + "-" + section.get(k).getFcecsline().trim());
                                sb1.setNumber(section.get(k).getFcbegcsnum().trim() + "-" + section.get(k).getFcendcsnum().trim());
                                sbLine.setLength(0);
                                // beg and end are parsed from the trimmed number fields; a
                                // non-numeric value throws NumberFormatException and the catch
                                // returns the error bean.
                                beg = Integer.parseInt(section.get(k).getFcbegcsnum().trim());
                                end = Integer.parseInt(section.get(k).getFcendcsnum().trim());
                                // For beg 12 and end 14 the loop runs three times, each pass
                                // appending the first line and the last line of that number, then
                                // one more nl.
                                for (int j = beg; j <= end; j++) {
//                                  Get 1st line of the edition in detail format in what it will be available in UKBCE
                                    ConnectionFactory.closeResultSet(rs);
                                    // Mode 1 asks for the first line of number j. The detail
                                    // starts with "j." and every returned word follows, each with
                                    // sp appended.
                                    rs = basetextItap.searchFirstLastLineAdjustedBasetext(mp, fcEdition, Integer.toString(j), stmt, 1);
                                    // A missing line does not stop the method: the message 7 text
                                    // naming the edition and the number is written into the detail
                                    // instead and the loop moves on.
                                    if (!rs.next()) {
                                        messageNo = 7;
                                        sbLine.append(commonService.getMessage(messageList, messageNo, " edition = " + fcEdition + " number " + j + " start line"));
                                    } else {
                                        sbLine.append(j + ".");
                                        do {
                                            sbLine.append(rs.getString("FCWORD_ORG").trim() + sp);
                                        } while (rs.next());
                                        sbLine.append(nl);
                                    }
                                    //Get Last line of the edition in detail format in what it will be available in UKBCE
                                    ConnectionFactory.closeResultSet(rs);
                                    // Mode 2 asks for the last line of the same number; its words
                                    // follow with no number prefix and end with nl.
                                    rs = basetextItap.searchFirstLastLineAdjustedBasetext(mp, fcEdition, Integer.toString(j), stmt, 2);
                                    if (!rs.next()) {
                                        messageNo = 7;
                                        sbLine.append(commonService.getMessage(messageList, messageNo, " edition = " + fcEdition + " number " + j + " endline"));
                                    } else {
                                        do {
                                            sbLine.append(rs.getString("FCWORD_ORG").trim() + sp);
                                        } while (rs.next());
                                        sbLine.append(nl);
                                    }
                                    sbLine.append(nl);
                                }
                                sb1.setDetail(sbLine.toString());
                                // When sections already exist, each new section is compared by
                                // fcrid with the stored ones: same fcrid and same name writes
                                // nothing, same fcrid with a new name is updated in place, and an
                                // fcrid not found falls through to the add branch.
                                if (sectionRep != null && sectionRep.size() != 0) {//To handle first time
                                    status = false;
                                    for (int sec = 0; sec < sectionRep.size(); sec++) {
                                        if (sectionRep.get(sec).getFcrid().trim().equals(section.get(k).getFcrid().trim())) {
                                            status = true;
                                            //update this record if the name changed
                                            if (sectionRep.get(sec).getFcname().trim().equals(section.get(k).getFcname().trim())) {
                                                break;
                                            } else {
                                                // updateSection is retried until it returns true; a
                                                // persistent false keeps this loop running and holds
                                                // the request.
                                                do {
                                                    status = sectionDataAccess.updateSection(ep, stmt, section.get(k));
                                                } while (status == false);
                                            }
                                        }
                                    }
                                    // status is still false only when no stored section had this
                                    // fcrid, so the section and its header row are added.
                                    if (status == false) {
                                        do {
                                            // addSection returns the new section id, 0 meaning
                                            // failure and another try; that id is then passed to
                                            // addHeader so the header row points at the new
                                            // section.
                                            kh = sectionDataAccess.addSection(rs, ep, stmt, section.get(k), idSeries, idBasetext, idSutta);
                                        } while (kh == 0);
                                        do {
                                            status = headerDataAccess.addHeader(ep, stmt, idSeries, idBasetext, idSutta, kh);
                                        } while (status == false);
                                    }
                                } else {                                    
                                    // First-time path: with no stored sections every matched
                                    // section is added together with its header row, using the
                                    // same retry loops.
                                    do {
                                        kh = sectionDataAccess.addSection(rs, ep, stmt, section.get(k), idSeries, idBasetext, idSutta);

                                    } while (kh == 0);
                                    do {
                                        status = headerDataAccess.addHeader(ep, stmt, idSeries, idBasetext, idSutta, kh);
                                    } while (status == false);
                                }

                                if (sb1 != null) {
                                    sectionBean_ls.add(sb1);
                                }
                                sb1 = null;
                            }
                        }
                    }
                    // The success bean carries the matched sections as SectionBean rows in loop
                    // order, each holding its title, line range, number range and line detail.
                    ueBean = new SelvaViaBean();
                    ueBean.setValue("true");
                    ueBean.setData(sectionBean_ls);
                    return ueBean;
                } //If header is empty or not having rid
                else {
                    return ue.getSELVAVIAMessage("false", 4, null, "", messageList);
                }
            } else {
                return ue.getSELVAVIAMessage("false",4, null, "", messageList);
            }            
        } catch (Exception e) {
            // Any exception, including a failed number parse, is reported through the overload
            // that records the class and method name.
            e.printStackTrace();           
            return ue.getSELVAVIAMessage("ContentService", "editing_sectiontable ", messageErrorCode, "", messageList, e);
        } finally {
            // Closes the last result set and the statement; the null assignments that follow only
            // drop references.
            ConnectionFactory.closeResultSet(rs);
            rs = null;
            ConnectionFactory.closeStatement(stmt);
            stmt = null;
            if (messageList != null) {
                messageList.clear();
            }
            messageList = null;
            commonService = null;
            ue = null;
            mpCollectionService = null;
            sectionDataAccess = null;
            if (sectionRep != null) {
                sectionRep.clear();
            }
            sectionRep = null;
            sectionCollection = null;
            sectionMap = null;
            fcEdition = null;
            headerKey = null;

            sectionBean = null;
            sectionList = null;
            sectionArr = null;
            section = null;

            sb = null;
            basetextItapService = null;
            headerDataAccess = null;
        }
    }

    /**
     * checkBasetextStatus(...) This method Check the basetext flag is clear or
     * not
     *
     * @param ep
     * @param rid
     * @param flag
     * @return
     */
    public SelvaViaBean checkBasetextStatus(Connection ep, String rid, int flag) {

        ResultSet rs = null;
        Statement stmt = null;        
        SELVAVIAException ue = null;
        CommonService commonService = null;
        List<MessageBean> messageList = null;
        int idMessage=0;
        SectionDAO sectionDataAccess=null;
        
        int messageErrorCode= 0;
        
        try {
            //Check Message is available
            commonService = new CommonService();
            messageList = commonService.searchSystemMessage(ep, stmt, rs);
            ue = new SELVAVIAException();
            if (messageList == null) {
                return ue.getSELVAVIAMessage("false", idMessage, null,"", messageList);
            }
            // Only flag 4 is served; any other flag returns "false" with message id 0 and
            // "Basetext" as text.
            if (flag == 4) {
                sectionDataAccess = new SectionDAO();
                // A found row returns "true" with the status number as text in the bean
                // description, for example "2"; resetUnit parses that text back into an int.
                rs = sectionDataAccess.searchBasetextStatus(ep, stmt, rid);                
                if (rs != null) {
                    if (rs.next()) {                        
                        messageErrorCode=0;
                        return ue.getSELVAVIAMessage("true", messageErrorCode, null,Integer.toString(rs.getInt("status")), messageList);
                    }
                    else {
                       // Message 10 with "Basetext" as text covers both a null result and a result
                       // with no row.
                       messageErrorCode=10;
                        return ue.getSELVAVIAMessage("false", messageErrorCode, null,"Basetext", messageList);
                    }
                } else {
                    messageErrorCode=10;
                    return ue.getSELVAVIAMessage("false", messageErrorCode, null,"Basetext", messageList);
                }
            }else{
            return ue.getSELVAVIAMessage("false", idMessage, null,"Basetext", messageList);}

        } catch (Exception e) {
            e.printStackTrace();           
            return ue.getSELVAVIAMessage("ContentService", "checkBasetextStatus ", 0, "", messageList, e);

        } finally {
            ConnectionFactory.closeResultSet(rs);
            rs = null;
            ConnectionFactory.closeStatement(stmt);
            stmt = null;
            if (messageList != null) {
                messageList.clear();
            }
            messageList = null;
            commonService = null;            
            ue = null;
            sectionDataAccess=null;
        }

    }

    /**
     * Resets one unit of the section fcrid: checks the basetext status, clears the unit's rows and
     * groups, deletes the unit through ElasticSearch and writes check status 1 for it. A unit of 0
     * stands for the section's first number.
     */
    public SelvaViaBean resetUnit(Connection mp,Connection ep,String fcrid,int unit,int iduser) {
        ResultSet rs=null;
        Statement stmt=null;
        SELVAVIAException ue=null;
        CommonService commonservice=null;
        List<MessageBean> messagelist=null;

        int idmessage=0;
        SelvaViaBean uebean=null;
        // Statuses above resetstatus (2) block the reset; 0, 1 and 2 let it go on.
        int resetstatus=2;
        
        ArrayList<String> headerkey=null;
        int idh=0;
        int status=0;
        Timestamp datetime=null;
        boolean tmpboolean=false;
        String tmpstr="";
        ABTDAO abtdao=null;
        SectionDAO sectiondao=null;
        int startunit=0;
        Map<String,Integer> groupid=null;
        int tries=0;
        
        ChkUnitDAO chkunitdao=null;
        
        try{
            commonservice=new CommonService();
            messagelist=commonservice.searchSystemMessage(ep,stmt, rs);
            ue=new SELVAVIAException();
            
            if(messagelist==null){
                    return ue.getSELVAVIAMessage("false",idmessage, null, "",messagelist); 
            }
            // The status arrives as the description of checkBasetextStatus's bean; a "false" bean
            // from it is handed straight back to the caller.
            uebean=checkBasetextStatus(ep,fcrid,4);
            
            if(uebean.getValue().trim().equals("false")){
                return uebean;
            }
            else{
                // An empty description gives message 66; a status of 3 or more gives message 67,
                // and nothing is changed in either case.
                if(uebean.getDescription().trim().isEmpty()){
                    idmessage=66;
                    return ue.getSELVAVIAMessage("false",idmessage, null, "",messagelist); 
                }
                else{
                    status=Integer.parseInt(uebean.getDescription().trim());
                    if(status>resetstatus){
                        idmessage=67;
                        return ue.getSELVAVIAMessage("false",idmessage, null, "",messagelist); 
                    }
                    else{
                        // A null header key gives message 6; index 9 of the list is read as idh,
                        // so a shorter list throws and the catch returns the error bean.
                        headerkey=commonservice.searchHeaderEPKey(ep, stmt, rs, fcrid, 4);
                        // One timestamp is taken before the writes, so every step of this reset
                        // records the same time.
                        datetime=SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
                        
                        if(headerkey==null){
                            idmessage=6;
                            return ue.getSELVAVIAMessage("false",idmessage, null, "",messagelist); 
                        }
                        else{
                            idh=Integer.parseInt(headerkey.get(9));
                            sectiondao= new SectionDAO();
                            rs=sectiondao.searchByFcrid(ep, stmt, fcrid);
                            
                            // rs is tested for null before next(), so a null result and an empty
                            // one both end with message 8.
                            if(rs==null||rs.next()==false){
                                idmessage=8;
                                return ue.getSELVAVIAMessage("false",idmessage, null, "",messagelist);
                            }
                            else{
                                // The section's first number is needed only to stand in for a unit
                                // of 0, e.g. fcbegcsnum "12" with unit 0 resets unit 12.
                                startunit=Integer.parseInt(rs.getString("fcbegcsnum").trim());
                                if(unit==0)
                                {
                                    unit=startunit;
                                }
                                abtdao=new ABTDAO();
                                // Each do-while in this method repeats its step until it returns
                                // true, so the next step only starts after the previous one
                                // reports success. The group reset and the search delete, which
                                // report failure as false, get three tries and then end in the
                                // catch.
                                do{
                                    tmpboolean=abtdao.resetUnit(ep, stmt, idh,unit,iduser,datetime);
                                }while(tmpboolean==false);
                                ConnectionFactory.closeResultSet(rs);
                                // Reads the group ids of the unit's rows after abtdao.resetUnit
                                // has run; ids starting with "EP" go into a map, so a group shared
                                // by many rows is reset only once.
                                rs=abtdao.searchFcgroupidByIdhunit(ep, stmt, idh, unit);
                                if(rs.next()!=false){
                                    groupid= new HashMap<String,Integer>();
                                    do{
                                        // An fcgroupid shorter than two characters makes substring
                                        // throw, ending the reset in the catch.
                                        if(rs.getString("fcgroupid").trim().substring(0, 2).equals("EP")){
                                            groupid.put(rs.getString("fcgroupid").trim(), 0);
                                        }
                                    }while(rs.next()!=false);
                                    for (Map.Entry<String, Integer> entry : groupid.entrySet()) {
                                        tmpstr=entry.getKey().trim();
                                        tries=0;
                                        do{
                                            // resetGroupid runs against mp, not ep, and reports a
                                            // failed transaction as false so this loop can try
                                            // again.
                                            tmpboolean=resetGroupid(mp, tmpstr);
                                        }while(tmpboolean==false && ++tries<3);
                                        if(tmpboolean==false){
                                            // Throwing here skips the delete, the ElasticSearch
                                            // delete and the status update; the writes already
                                            // made on ep remain.
                                            throw new SELVAVIAException("ContentService", "resetUnit", null, "cannot reset group "+tmpstr);
                                        }
                                    }
                                }
                                // The unit's rows are deleted through abtdao only after every
                                // collected group has been reset.
                                do{
                                    tmpboolean=abtdao.delete(ep, stmt, idh, unit);
                                }while(tmpboolean==false);
                                ElasticSearch elasticsearch=new ElasticSearch();
                                tries=0;
                                do{
                                    // deletebyidhunit receives stmt and ep besides idh and unit,
                                    // and gets the same three tries as the group reset.
                                    tmpboolean=elasticsearch.deletebyidhunit(idh, unit,stmt,ep);
                                }while(tmpboolean==false && ++tries<3);
                                if(tmpboolean==false){
                                    throw new SELVAVIAException("ContentService", "resetUnit", null, "cannot delete the unit from the search server");
                                }
                                
                                chkunitdao=new ChkUnitDAO();
                                do{
                                    // Check status 1 is written for the unit as the last step, so
                                    // a reset that threw earlier leaves the old status in place.
                                    tmpboolean=chkunitdao.updateStatusByIdhUnitno(ep, stmt, idh, unit, 1);
                                }while(tmpboolean==false);
                                
                                // Success is reported as message 79 with no data.
                                return ue.getSELVAVIAMessage("true",79, null, "",messagelist);
                            }
                        }
                    }
                }
            }
            
        }catch(Exception e){
            e.printStackTrace();
            return ue.getSELVAVIAMessage("ContentService", "resetUnit ",0,"", messagelist,e);
        }
        finally{
            // The message list is cleared only when it was loaded, and the statement is closed
            // whatever path returned.
            ConnectionFactory.closeResultSet(rs);
            rs=null;
            ConnectionFactory.closeStatement(stmt);
            stmt=null;
            if(messagelist!=null){
                messagelist.clear();
                messagelist=null;
            }
            commonservice=null;
            ue=null;
        }
    }

    /**
     * Clears the group fields of every basetext row with this fcgroupid and every editiontext row
     * whose fcbasegrpid matches, in one transaction. On any SQLException it rolls back and returns
     * false, and the caller's loop then tries again, three tries in all.
     */
    private boolean resetGroupid(Connection mp,String fcgroupid){
        boolean autocommit=true;
        try{
            // The caller's autocommit setting is saved here and restored in finally, so the two
            // updates form one transaction without changing the connection's mode for later users.
            // If getAutoCommit itself throws, autocommit keeps its initial true and finally sets
            // that.
            autocommit=mp.getAutoCommit();
            mp.setAutoCommit(false);
            // Both statements are closed by try-with-resources before commit; basetext rows are
            // matched on fcgroupid, editiontext rows on fcbasegrpid.
            try(PreparedStatement basetext=mp.prepareStatement("UPDATE basetext set fcgroupid='', fnseqgrp=0, fctype='S' where fcgroupid=?");
                PreparedStatement editiontext=mp.prepareStatement("UPDATE editiontext set fcgroupid = '', fnseqgrp=0, fctype='S' , fcbasegrpid='' where fcbasegrpid=?")){
                basetext.setString(1, fcgroupid);
                basetext.executeUpdate();
                editiontext.setString(1, fcgroupid);
                editiontext.executeUpdate();
            }
            mp.commit();
            return true;
        }catch(SQLException e){
            e.printStackTrace();
            try{
                // A failed rollback is only printed; the method still returns false and the
                // caller's retry loop decides what happens next.
                mp.rollback();
            }catch(SQLException ex){
                ex.printStackTrace();
            }
            return false;
        }finally{
            try{
                mp.setAutoCommit(autocommit);
            }catch(SQLException ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds one UnitBean for each number from the section's first to last number, with the words
     * of its first line as content and a status read from ChkUnitDAO. Each number that has
     * basetext rows is also registered through chkunitdao.add with its row count.
     */
    public SelvaViaBean searchUnitBySection(Connection mp,Connection ep,String fcrid,String space,String nl,int unit,int iduser){
        ResultSet rs=null;
        Statement stmt=null;
        SELVAVIAException ue=null;
        CommonService commonservice=null;
        List<MessageBean> messagelist=null;

        int idmessage=0;
        
        SelvaViaBean uebean=null;
        UnitBean unitbean=null;
        List<UnitBean> unitlist=null;
        SectionDAO sectiondao=null;
        int startunit=0;
        int endunit=0;
        
        ArrayList<String> headerkey=null;
        
        BasetextItapService basetextitapservice=null;
        // flagstatus 2 is passed to getStatus when the status text is looked up.
        int flagstatus=2;        
        
        // abtstatus 0 is the status a unit with text starts with, before the stored status
        // replaces it.
        int abtstatus=0;        
        
        ArrayList<Integer> line=null;
        boolean repeat=false;
        
        String tmpstr=null;
        
        String firstline="";
        String sp=space;
        int count=0;
        
        ChkUnitDAO chkunitdao=null;
        
        // Only group ("G") is compared below: rows of that type are also collected per group id.
        String single="S";
        String group="G";
        
        int tmpint=0;
        
        Map<Integer,ArrayList<String>> basetextmap0=null;
        ArrayList<String> fcridinline=null;
        
        Map<String,BasetextBlockBean> basetextmap1=null;
        BasetextBlockBean basetextblockbean=null;
        
        Map<String,ArrayList<GroupBean>> basetextgroupmap=null;
        GroupBean groupbean=null;
        ArrayList<GroupBean> groupbeanlist=null;
        
        StringBuilder sb=null;
        
        String gw_split="|";
        String comma=",";
        
        ABTDAO abtdao=null;
        
        Map<String,ABTBean> abtblock=null;
        ABTBean abtbean=null;
        
        Map<Integer,ArrayList<String>> abteachline=null;
        ArrayList<Integer> abtline=null;
        
        ArrayList<String> abtfcridinline=null;
        
        int idgroup=0;
        
        GroupWord_HistoryDAO groupword_historydao=null;
        Timestamp datetime=null;
        Map<String,Integer> basetextgroupidmap=null;
        
        String gw_idword="";
        String gw_content="";
        
        
        ArrayList<String> fcgroupidinunit=null;
        ArrayList<Integer> fcgroupidinunitindb=null;
        
        ArrayList<InfocardBean> infocardlist=null;
        
        EditiontextService editionservice=null;
        
        try{
            commonservice=new CommonService();
            messagelist=commonservice.searchSystemMessage(ep,stmt, rs);
            ue=new SELVAVIAException();
            
            
            if(messagelist==null){
                    return ue.getSELVAVIAMessage("false",idmessage, null, "",messagelist); 
            }
            
            
            sectiondao= new SectionDAO();
            rs=sectiondao.searchByFcrid(ep, stmt, fcrid);
            
            if(rs.next()==false){
                idmessage=8;
                ConnectionFactory.closeResultSet(rs);
                return ue.getSELVAVIAMessage("false",idmessage, null, "",messagelist); 
            }
            else{
                // Units run from fcbegcsnum to fcendcsnum inclusive; for example "3" and "5" give
                // units 3, 4 and 5.
                startunit=Integer.parseInt(rs.getString("fcbegcsnum").trim());
                endunit=Integer.parseInt(rs.getString("fcendcsnum").trim());
                // searchHeaderEPKey receives rs while it still holds the section row. Index 4 is
                // used as the edition code and index 9 as idh for every unit.
                headerkey=commonservice.searchHeaderEPKey(ep, stmt, rs, fcrid, 4);
                
                if(headerkey==null||headerkey.size()==0){
                    idmessage=6;
                    ConnectionFactory.closeResultSet(rs);
                    return ue.getSELVAVIAMessage("false",idmessage, null, "",messagelist); 
                }
                else{
                    infocardlist=new ArrayList<InfocardBean>();
                    // searchInfocardByTextCode fills the list passed in for the edition code at
                    // header index 4.
                    commonservice.searchInfocardByTextCode(mp, stmt, rs, headerkey.get(4),infocardlist);
                    basetextitapservice=new BasetextItapService();
                    unitlist=new ArrayList<UnitBean>();
                    chkunitdao=new ChkUnitDAO();
                    // These maps and the buffer are created once for the whole section, so the
                    // line, fcrid and group maps gather rows from every unit in turn.
                    basetextmap0=new HashMap<Integer,ArrayList<String>>();
                    basetextmap1=new HashMap<String,BasetextBlockBean>();
                    basetextgroupmap=new HashMap<String,ArrayList<GroupBean>>();
                    sb=new StringBuilder();
                    
                    for(int i=startunit;i<=endunit;i++){
                        unitbean=new UnitBean();
                        unitbean.setIdh(Integer.parseInt(headerkey.get(9)));
                        unitbean.setUnit(Integer.toString(i));
                        firstline="";
                        ConnectionFactory.closeResultSet(rs);
                        // Reads the adjusted basetext rows of number i; a null or empty result
                        // marks the unit with status -1.
                        rs=basetextitapservice.searchAdjustedBasetext(mp,headerkey.get(4).trim(),Integer.toString(i),stmt);
                        if(rs!=null&&rs.next()!=false){
                            line=new ArrayList<Integer>();
                            editionservice=new EditiontextService();
                            count=0;
                            do{
                                String fcrid2=rs.getString("fcrid").trim();
                                String fcwordorg=rs.getString("fcword_org").trim();
                                
                                // A word equal to omit ("^") ends the whole call with message 24,
                                // discarding the units built so far even though their chkunitdao
                                // rows were already added.
                                if(fcwordorg.equals(omit)){
                                    idmessage=24;
                                    ConnectionFactory.closeResultSet(rs);
                                    return ue.getSELVAVIAMessage("false",idmessage, null, "",messagelist);    
                                }
                                else{
                                    String fcgroupid=rs.getString("fcgroupid").trim();
                                    basetextblockbean=new BasetextBlockBean();
                                    basetextblockbean.setFcrid(fcrid2);
                                    basetextblockbean.setFcgroupid(rs.getString("fcgroupid"));
                                    basetextblockbean.setFctype(rs.getString("fctype"));
                                    basetextblockbean.setFccsnumber(rs.getString("fccsnumber"));
                                    basetextblockbean.setFccsline(rs.getString("fccsline"));
                                    basetextblockbean.setFcwordorg(fcwordorg);
                                  
                                    basetextblockbean.setFcedition(rs.getString("fcedition"));
                                    basetextblockbean.setFnseq(rs.getInt("fnseq"));
                                    basetextblockbean.setFnseqgrp(rs.getInt("fnseqgrp"));
                                    
                                    if(line.size()!=0){
                                        repeat=false;
                                        for(int j=0;j<line.size();j++){
                                            if(line.get(j)==Integer.parseInt(rs.getString("fccsline").trim())){
                                                repeat=true;
                                                break;
                                            }
                                            else{
                                                repeat=false;
                                            }
                                        }
                                        if(repeat==false){
                                            line.add(Integer.parseInt(rs.getString("fccsline").trim()));
                                        }
                                    }
                                    else{
                                        line.add(Integer.parseInt(rs.getString("fccsline").trim()));
                                    }                       

                                    if(Integer.parseInt(rs.getString("fccsline").trim())==line.get(0).intValue()){
                                        if(firstline.isEmpty()){
                                            firstline=fcwordorg;
                                        }
                                        else{
                                            firstline+=sp+fcwordorg;
                                        }
                                    }

                                    //basetext by line
                                    if(basetextmap0.containsKey(Integer.parseInt(rs.getString("fccsline").trim()))){
                                        fcridinline=basetextmap0.get(Integer.parseInt(rs.getString("fccsline").trim()));
                                    }
                                    else{
                                        fcridinline= new ArrayList<String>();
                                    }
                                    fcridinline.add(fcrid2);
                                    basetextmap0.put(Integer.parseInt(rs.getString("fccsline").trim()),fcridinline);
                                    fcridinline=null;

                                    // Rows of type "G" are also collected per trimmed group id
                                    // into basetextgroupmap, with idgroup and idword left at 0.
                                    if(rs.getString("fctype").trim().equals(group)){
                                        //basetext by block
                                       groupbean=new GroupBean();
                                       groupbean.setFcgroupid(rs.getString("fcgroupid").trim());
                                       groupbean.setContent(fcwordorg);
                                       groupbean.setFcrid(fcrid2);
                                       groupbean.setFnseq(rs.getInt("fnseq"));
                                       groupbean.setFnseqgrp(rs.getInt("fnseqgrp"));
                                       groupbean.setIdgroup(0);
                                       groupbean.setIdword(0);

                                       //add content of group word
                                        if(basetextgroupmap.containsKey(fcgroupid.trim())){
                                            groupbeanlist=basetextgroupmap.get(fcgroupid.trim());
                                        }
                                        else{
                                           groupbeanlist=new ArrayList<GroupBean>();
                                        }
                                        groupbeanlist.add(groupbean);
                                        basetextgroupmap.put(fcgroupid.trim(), groupbeanlist);
                                    }
                                    basetextmap1.put(fcrid2,basetextblockbean);
                                    
                                    // count is the number of rows read for this unit and is the
                                    // value handed to chkunitdao.add.
                                    count++;

                                }
                            }while(rs.next()!=false);
                            
                            unitbean.setIdstatus(abtstatus);
                            sb.setLength(0);
                            unitbean.setDetail("");
                            
                        }
                        else{
                            // A unit with no basetext rows gets status -1 and is not registered in
                            // ChkUnitDAO.
                            unitbean.setIdstatus(-1);
                            unitbean.setDetail("");
                        }
                        
                        
                        // chkunitdao.add is retried until it returns true, and the status is then
                        // read back, so a unit's status comes from the stored row whenever that
                        // row exists, not from abtstatus.
                        if(unitbean.getIdstatus()!=-1){
                            do{
                                repeat=chkunitdao.add(ep, stmt, Integer.parseInt(headerkey.get(9)), i,count);
                            }while(repeat==false);

                            ConnectionFactory.closeResultSet(rs);
                            rs=chkunitdao.searchStatusByIdhUnitno(ep, stmt, unitbean.getIdh(), Integer.parseInt(unitbean.getUnit()));
                            if(rs.next()!=false){
                                unitbean.setIdstatus(rs.getInt("status"));
                            }
                        }
                                
                        // getStatus turns the numeric status, -1 included, into the status text
                        // using flagstatus 2.
                        unitbean.setStatus(commonservice.getStatus(Integer.toString(unitbean.getIdstatus()).trim(), flagstatus));
                        unitbean.setContent(firstline);
                        unitlist.add(unitbean);
                        unitbean=null;
                    }
                    ConnectionFactory.closeResultSet(rs);
                    // An empty unit list is passed as null; on success idmessage is still 0.
                    return ue.getSELVAVIAMessage("true",idmessage, unitlist.size()==0?null:unitlist, "",messagelist);
                }
            }
            
        }catch(Exception e){
            e.printStackTrace();
            // Only the result set is closed here before the error bean is built from the
            // exception.
            ConnectionFactory.closeResultSet(rs);
            return ue.getSELVAVIAMessage("ContentService", "searchUnitBySection ",0,"", messagelist,e);
        }
    }


    /**
     * eds and mss are the fctype values checkIsInfocard and aboutVariantTableShowFootnote compare
     * infocards against.
     */
    private String eds="EDS";
    private String mss="MSS";
    /**
     * Finds the first infocard whose trimmed abbr equals abbr and returns 2 for fctype "EDS", 1
     * for "MSS" and 3 for any other type or for no match. Any exception, such as a null field in
     * the list, also gives 3; getStyleString turns 3 into error 25.
     */
    private int checkIsInfocard(ArrayList<InfocardBean> infocardlist,String abbr){
        try{
            for(int i=0;i<infocardlist.size();i++){
                if(infocardlist.get(i).getAbbr().trim().equals(abbr)){
                    if(infocardlist.get(i).getFctype().trim().equals(eds)){
                        return 2;
                    }
                    else if(infocardlist.get(i).getFctype().trim().equals(mss)){
                        return 1;
                    }
                    else
                    {
                        return 3;
                    }
                }
            }
            return 3;
        }
        catch(Exception ex){
            return 3;
        }
    }

    /**
     * Pieces used to test word content and to build the label markup: content equal to extraword
     * ("*") is styled italic, content equal to omit ("^") is rejected in searchUnitBySection and
     * printed as an omission in footnotes, and the colour and text strings form inline style
     * values.
     */
    private String extraword="*";
    private String omit="^";
    private String red="color:red;";
    private String green="color:green;";
    private String blue="color:blue;";
    private String ul="text-decoration:underline;";
    private String italic="font-style:italic;";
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
     * Upper bound, in characters, on a converted variant text in getStyleString; a longer one
     * gives error 65.
     */
    private int maxlength=900;
    /**
     * mgroup and egroup are the identifier prefixes for group mode, and spot joins sigla within one
     * cell.
     */
    String mgroup="MP";
    String egroup="EP";
    String spot=".";
    /**
     * One set of DAO objects serves every call on this instance; freq is a field, not a local, and
     * getStyleString overwrites it whenever it picks the most frequent pattern.
     */
    WordDAO worddao=null;
    FootnoteDAO footnotedao=null;
    int freq=0;
    PatternDAO patterndao=null;
    VariantmssedsDAO variantmssedsdao=null;

    /**
     * Called from both constructors; getStyleString and the footnote, variant and picture methods
     * rely on these fields being set.
     */
    private void createobject_getStyleString(){
        
        worddao=new WordDAO();
        footnotedao=new FootnoteDAO();
        patterndao=new PatternDAO();
        variantmssedsdao=new VariantmssedsDAO();
        
    }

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
		String error = "error";
		String[] colorpattern = new String[3]; // s[0],s[1],s[2];
		colorpattern[0] = "";
		colorpattern[1] = "";
		colorpattern[2] = "";
		// pattern maps each pattern text to int[5]: [0] pattern id, [1] frequency starting at 1,
		// [2] set to 1 once the text is matched with a stored pattern, [3] count of variant rows
		// whose infocard is not 1, [4] count of rows whose infocard is 1.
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
		// Every saved word and word-history row written here uses idpage 2.
		int idpage = 2; //For worddao.addSaveword
		Map<String,ArrayList<String>> tmpgrouppattern = null;
		ArrayList<String> tmppattern = null;
		try 
		{
			pattern = new HashMap<String,int[]>();
			
			// searchPattern reads the candidate readings for baseid from mp; with flag 1 each
			// row's decoded fcword_adj is one pattern, with flag 2 the rows are grouped by
			// fcdcicode and joined below.
			rs = editionservice.searchPattern(mp,st,baseid, flag);
			if (rs.next())
			{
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
						// A reading seen twice still gives one key with frequency 1 here;
						// frequency is raised later from the variant rows.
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
					// Words under each fcdcicode are joined with single spaces in row order. Rows
					// "a","b" under code X and "a","c" under Y give patterns "a b" and "a c", and
					// two codes with equal joins collapse into one key.
					for(Map.Entry<String,ArrayList<String>> entry : tmpgrouppattern.entrySet())
					{
						tmppattern = entry.getValue();
						tmpstr = "";
						for (int e = 0; e < tmppattern.size(); e++)
						{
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
				
				// This timestamp is shared by every write below and stands in for a missing
				// final-check time.
				datetime = SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
					
				ConnectionFactory.closeResultSet(rs);
				// The stored patterns of the word (flag 1, by idword) or group (flag 2, by
				// idgroup) decide between the first-time path and the existing path.
				rs = patterndao.searchPatternByIdwordGroup(ep, st, (flag==1?idword:idgroup), flag);
				// No stored pattern yet: every candidate is added. The argument after the text is
				// 1 when there is exactly one candidate and 0 otherwise, and addPattern is retried
				// until it returns a nonzero id, which goes into slot 0.
				if (!rs.next())
				{
					//Add new patterns
					for(Map.Entry<String,int[]> entry : pattern.entrySet())
					{
						tmpstr = entry.getKey().trim();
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
						// Stored content is passed through U2U so it can be compared with the
						// decoded candidate keys.
						tmpstr = Interchange.U2U(rs.getString("content").trim());
						

						// A stored pattern without emen_datetime must match a candidate, or error
						// 23 is returned with both sets in the detail. One with emen_datetime is
						// added as an extra entry already marked matched, so emended readings need
						// not exist in mp.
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
					// A candidate left with slot 2 at 0 has no stored counterpart and gives error
					// 69 naming that text; with several such texts, HashMap order decides which
					// one is named.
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
						// rs.first() rewinds to the first stored row, so the result set must be
						// scrollable. The loop copies each stored idpattern into slot 0 and keeps
						// the rows in patternlist for the colouring at the end.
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

				ConnectionFactory.closeResultSet(rs);
				// searchByBase reads the variant rows for baseid from mp; a null or empty result
				// gives error 22.
				rs = editionservice.searchByBase (mp, st, baseid, flag);
				if ((rs!=null) && rs.next())
				{
					do //RS
					{
						// A variant with empty fcword_adj stops the call with error 23 naming its
						// fcrid.
						if (rs.getString("fcword_adj").trim().isEmpty())
						{
							colorpattern[0] = error;
							colorpattern[1] = "23";
							colorpattern[2] = rs.getString("fcrid").trim();
							return colorpattern;
						}
							
						// checkIsInfocard classifies the row's fcdciCode against infocardlist: 1
						// and 2 are kept, 3 (no match or another type) gives error 25 naming the
						// editiontext fcrid.
						tmpint = checkIsInfocard (infocardlist, rs.getString("fcdciCode").trim());
						
						variantmssedsbean = new VariantmssedsBean();
						if (tmpint == 3)
						{
							colorpattern[0] = error;
							colorpattern[1] = "25";
							colorpattern[2] = "editiontext." + rs.getString("fcrid").trim();
							return colorpattern;
						}
						
						// The decoded text is converted with Interchange.convert into ucontent,
						// which is what gets stored; content keeps the decoded text used to match
						// patterns. A converted text over maxlength (900) gives error 65.
						tmpstr = Interchange.convert(HtmlEntities.decode(rs.getString("fcword_adj").trim()));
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
						variantmssedsbean.setIfccsline(Integer.parseInt(rs.getString("fccsline")));
						variantmssedsbean.setIfcline(Integer.parseInt(rs.getString("fcline")));
						variantmssedsbean.setFcrid(rs.getString("fcrid"));
						variantmssedsbean.setFcpicture(rs.getString("fcpicture"));
						variantmssedsbean.setContent(HtmlEntities.decode(rs.getString("fcword_adj").trim()));
						variantmssedsbean.setUcontent(tmpstr);
						
						// The final checker is first and last name joined with a space, nulls
						// becoming empty, so two nulls give " "; a missing FTLASTUPD falls back to
						// the shared datetime.
						variantmssedsbean.setFinal_checking((rs.getString("FCFIRSTNAME")==null?"":rs.getString("FCFIRSTNAME").trim()) + " " +
								(rs.getString("FCLASTNAME")==null?"":rs.getString("FCLASTNAME").trim()));
						
						variantmssedsbean.setFinal_checking_datetime((rs.getTimestamp("FTLASTUPD")== null ? datetime: rs.getTimestamp("FTLASTUPD")));
						variantmssedsbean.setWordno(rs.getInt("fnorder"));
						
						// In group mode each variant row takes its idword from the group member
						// whose fcrid equals the row's fcbaseid. No such member leaves idword 0
						// and gives error 72.
						if (flag==2)
						{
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
							
							// Rows are grouped by trimmed fcdcicode, so each map entry holds one
							// reading's words in row order.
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
					colorpattern[0] = error;
					colorpattern[1] = "22";
					colorpattern[2] = (flag==1?"Single ":"Group ") + "Base Id : " + baseid.trim() ;
					return colorpattern;
				}
				
				if (flag == 1)
				{
					//Single word
					
					isExtraword = basecontent.trim().equals(extraword);
					ConnectionFactory.closeResultSet(rs);
					// Stored variants of the word decide whether this is a first pass or a check
					// against earlier data.
					rs = variantmssedsdao.searchByIdwordgroup(ep, st, idword, flag);
					
					if (!rs.next())//Most likely new, never been updated
					{
						isNew = true;
						
						// Add the contents to pattern
						for (int i=0; i<variantmssedslist.size(); i++)
						{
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
								// Both writes use slot 0 of the only entry as idpattern and the
								// shared datetime, and each repeats until the DAO returns true.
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
						// rs.last() then getRow() gives the stored row count, which must equal the
						// number of mp variants or error 70 is returned; for example 5 stored rows
						// against 6 variants fail.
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
						// Each stored row must match an mp variant by fcrid with the same content
						// after U2U. A match copies idword and idpattern and counts frequency; a
						// different content records both texts; a stored fcrid with no match
						// leaves the detail empty so baseid:basecontent is used.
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
					
					// A group without any variant reading gives error 73.
					if (variantitapmap.size() == 0)
					{
						colorpattern[0] = error;
						colorpattern[1] = "73";
						colorpattern[2] = baseid + ":" + basecontent;
						return colorpattern;
					}
							
					// Every reading must have as many words as the group has members; a 3-member
					// group with a 2-word reading gives error 75.
					tmpint = groupbeanlist.size();
					
					for(Map.Entry<String, ArrayList<VariantmssedsBean>> entry : variantitapmap.entrySet())
					{
						variantmssedslist = entry.getValue();
						if (variantmssedslist.size() != tmpint)
						{
							colorpattern[0] = error;
							colorpattern[1] = "75";
							colorpattern[2] = tmpint + " word block(s) in the base text, but " + variantmssedslist.size() + "  word block(s)"
									+ "in a variant.";
							return colorpattern;
						}
					}//for(Map.Entry<String, ArrayList<VariantmssedsBean>> entry : variantitapmap.entrySet())
						
					ConnectionFactory.closeResultSet(rs);
					rs = variantmssedsdao.searchByIdwordgroup(ep, st, idgroup, flag);
					variantepmap = new HashMap<String, ArrayList<VariantmssedsBean>>();
					// First time for a group: each reading's words are joined to find its pattern
					// key. Frequency rises once per reading while the infocard counts rise once
					// per word.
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
							
							// Words are prefixed with a space and the result trimmed, so words "a"
							// and "b" give "a b", the same key the candidate join produced.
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
						
						// Each word is stored under its own idword, the one found through
						// fcbaseid, together with the group's idgroup.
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
						// Stored variant rows are regrouped by fcdcicode; content holds the U2U
						// form of the stored text and ucontent the stored text itself.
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
						
						// Stored readings must also match the group's size, or error 75 is
						// returned.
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
								
								// The stored words are rejoined with single spaces to find the
								// pattern key, e.g. "a" and "b" give "a b".
								tmpstr += (i==0?"":" ") + variantmssedslist.get(i).getContent().trim();
									
							} //for (int i=0; i< variantmssedslist.size(); i++)//end of loop for EP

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
				
				// After counting, every pattern whose rows all have an infocard other than 1 (slot
				// 4 at 0, slot 3 above 0) goes to updateEM, retried until true. A pattern seen in
				// two such rows is updated; one with a single infocard-1 row is not.
				for(Map.Entry<String,int[]> entry : pattern.entrySet())
				{
					idfreqpattern = entry.getValue();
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
				// The label opens as <label id='baseid' followed by sp; the style and the shown
				// text are appended by the branches below.
				colorpattern [0] = "ok";
				/*<label id="">pattern</label> */
				colorpattern[1] = less + label + sp + id + equal + quote + baseid + quote + sp;
				
				tmpstr = HtmlEntities.encode(tmpstr);
				
				// New words show the most frequent pattern text, HTML-encoded. With one pattern
				// the label is plain or italic; with several it is blue and, unless the word is an
				// extra word, shows basecontent instead.
				if (isNew)
				{
					
					tmpstr = basecontent;
					tmpint = 0;
					
					for(Map.Entry<String,int[]> entry : pattern.entrySet())
					{
						idfreqpattern = entry.getValue();
						// Frequencies {a:3, b:2} give "a"; on a tie the entry met first in HashMap
						// order stays.
						if (tmpint < idfreqpattern[1])
						{
							tmpint = idfreqpattern[1];
							tmpstr = HtmlEntities.encode(entry.getKey().trim());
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
					// Existing words count the stored patterns with choose 1; the last chosen one
					// supplies the shown text and its em value.
					tmpstr = "";
					em = 0;
					tmpint = 0;
					for (int i=0; i< patternlist.size(); i++)
					{
						if (patternlist.get(i).getChoose() == 1)
						{
							tmpint++;
							tmpstr = patternlist.get(i).getContent();
							em =  patternlist.get(i).getEm();
						}
					}
					
					if (tmpstr.isEmpty())// TO prevent that all the count = 0
					{
						freq = 0;
						// With nothing chosen the most frequent key is shown, tracked in the freq
						// field.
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
					ConnectionFactory.closeResultSet(rs);
					// Any footnote row for the word or group adds underline to the style.
					rs = footnotedao.searchFootnoteByIdwordgroup(ep, st, (flag==1?idword:idgroup), flag);
					
					if (rs.next())
						tmpboolean = true;
					
					// One chosen pattern: underline for a footnote, italic for an extra word,
					// green when em is 1 or 2, and a bare label when none of these apply.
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
						// No chosen pattern: a blue label showing basecontent, or for an extra
						// word the most frequent pattern text in italic; a footnote adds
						// underline.
						if (isExtraword)
						{
							tmpint = 0;
							for(Map.Entry<String,int[]> entry : pattern.entrySet())
							{
								idfreqpattern = entry.getValue();
								if (tmpint < idfreqpattern[1])
								{
									tmpint = idfreqpattern[1];
									tmpstr = HtmlEntities.encode(entry.getKey().trim());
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
						// More than one chosen pattern gives a red label, with italic and
						// underline added under the same rules.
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
				// No candidate rows for baseid in mp gives error 22 with the base id in brackets.
				colorpattern[0] = error;
				colorpattern[1] = "22";
				colorpattern[2] = "(" + (flag==1?"Single ":"Group ") + "Base Id : " + baseid.trim() + ").";
				return colorpattern;
			}//else //We do not have the Base Id
		} catch (Exception e) {e.printStackTrace();}
			finally
		{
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
		// Reached on the "ok" path, and also after the catch prints an exception, returning the
		// slots as they were when it was thrown.
		return colorpattern;
	}

    /**
     * It is used when the fragment menu is activated on the working page:
     * creation of the table with all the variants and the notes.
     * @param mp the connection to the first database;
     * @param ep the connection to the editing database;
     * @param fcrid the id of the fragment.
     * @return the resulting SelvaViaBean.
     */
    public SelvaViaBean setVariantTable(Connection mp, Connection ep, String fcrid) {
        // Type 1 builds the table only: no footnote is saved and the bean carries the table rows
        // with fcrid as text.
        return aboutVariantTableShowFootnote(mp, ep, fcrid, 1, 0, 0);
    }

    /**
     * It is used when a fragment with note is activated on the working page:
     * the notes relative to the fcrid id are shown.
     * @param mp the connection to the first database;
     * @param ep the connection to the editing database;
     * @param fcrid the id of the fragment;
     * @param iduser the id of the user;
     * @param idpage the id of the page.
     * @return the resulting SelvaViaBean.
     */
    public SelvaViaBean showFootnote(Connection mp, Connection ep,
        String fcrid, int iduser, int idpage) {
        // Type 2 saves the footnote built from the table and returns its text HTML-encoded,
        // without the table rows.
        return aboutVariantTableShowFootnote(mp, ep, fcrid, 2, iduser, idpage);
    }
        
    /**
     * It is used when a note has to be deleted.
     * @param mp the connection to the first database;
     * @param ep the connection to the editing database;
     * @param fcrid the id of the fragment;
     * @param iduser the id of the user;
     * @param idpage the id of the page.
     * @return the resulting SelvaViaBean.
     */
    public SelvaViaBean deleteFootnote(Connection mp, Connection ep, String fcrid, int iduser, int idpage) {
        // Event 1 deletes the footnote status of the word or group and then calls
        // ElasticSearch.getDataByIdGW with mode 0 and empty text.
        return doOtherEventinE2(mp, ep, 1, fcrid, iduser, idpage, "", 0, 0);
    }
    
    /**
     * It is used when an interesting word has to be saved.
     * @param ep the connection to the editing database;
     * @param fcrid the id of the fragment;
     * @param iduser the id of the user;
     * @param idpage the id of the page.
     * @return the resulting SelvaViaBean.
     */
    public SelvaViaBean saveInterestingWord(Connection ep, String fcrid,
        int iduser, int idpage) {
        // mp is passed as null because event 2 reads only ep.
        return doOtherEventinE2(null, ep, 2, fcrid, iduser, idpage, "", 0, 0);
    }
    
    /**
     * It is used to search the latest comment inserted for a fragment.
     * @param ep the connection to the editing database;
     * @param fcrid the id of the fragment;
     * @param iduser the id of the user;
     * @param idpage the id of the page;
     * @param nl the additional text value.
     * @return the resulting SelvaViaBean.
     */
    public SelvaViaBean searchLatestCommentByFcrid(Connection ep, String fcrid, int iduser, int idpage, String nl) {
        // Event 3 returns the latest comment and its reasons in a String[5] besides the checkbox
        // markup.
        return doOtherEventinE2(null, ep, 3, fcrid, iduser, idpage, nl, 0, 0);
    }

    /**
     * It is used when a reason is changed on the manageComment page.
     * @param ep the connection to the editing database;
     * @param fcrid the id of the fragment;
     * @param iduser the id of the user;
     * @param idpage the id of the page;
     * @param nl the additional text value.
     * @return the resulting SelvaViaBean.
     */
    public SelvaViaBean showReasonCommentChoice(Connection ep,
            String fcrid, int iduser, int idpage, String nl) {
        // Event 4 returns the reason dropdown with the already saved reasons checked.
        return doOtherEventinE2(null, ep, 4, fcrid, iduser, idpage, nl, 0, 0);
    }

    /**
     * It is used to search the comments of a fragment.
     * @param mp the connection to the first database;
     * @param ep the connection to the editing database;
     * @param fcrid the id of the fragment.
     * @return the resulting SelvaViaBean.
     */
    public SelvaViaBean searchComment(Connection mp, Connection ep, String fcrid) {
        // Event 10 is the only event that reads mp, to get user names for the comment panels.
        return doOtherEventinE2(mp, ep, 10, fcrid, 0, 0, "", 0, 0);
    }

    /**
     * It is used when the editor wants to save a new reason
     * on the manageComment page.
     * @param ep the connection to the editing database;
     * @param fcrid the id of the fragment;
     * @param iduser the id of the user;
     * @param idpage the id of the page;
     * @param idcomment the comment value.
     * @return the resulting SelvaViaBean.
     */
    public SelvaViaBean saveReasonComment(Connection ep,
            String fcrid, int iduser, int idpage, String idcomment) {
        // The text passed as idcomment is stored as the reason comment and recorded in recent work
        // with "r".
        return doOtherEventinE2(null, ep, 5, fcrid, iduser, idpage, idcomment, 0, 0);
    }

    /**
     * It is used to search the notes relative to a fragment.
     * @param ep the connection to the editing database;
     * @param fcrid the id of the fragment;
     * @param iduser the id of the user;
     * @param idpage the id of the page.
     * @return the resulting SelvaViaBean.
     */
    public SelvaViaBean searchFootnoteByFcrid(Connection ep,
        String fcrid, int iduser, int idpage) {
        // Event 6 picks word or group by idgroup rather than by the fcrid prefix.
        return doOtherEventinE2(null, ep, 6, fcrid, iduser, idpage, "", 0, 0);
    }

    /**
     * It is used when the editor has inserted a new comment
     * on the manageComment page.
     * @param ep the connection to the editing database;
     * @param fcrid the id of the fragment;
     * @param iduser the id of the user;
     * @param idpage the id of the page;
     * @param idcomment the comment value;
     * @param conclusion the conclusion value.
     * @return the resulting SelvaViaBean.
     */
    public SelvaViaBean saveComment(Connection ep, String fcrid, int iduser, 
            int idpage, String idcomment, int conclusion) {
        // The comment text and conclusion value are stored and recorded in recent work with "c".
        return doOtherEventinE2(null, ep, 7, fcrid, iduser, idpage, idcomment, conclusion, 0);
    }
    
    /**
     * It is used when the editor has either modified or deleted a comment
     * on the manageComment page.
     * @param ep the connection to the editing database;
     * @param fcrid the id of the fragment;
     * @param iduser the id of the user;
     * @param idpage the id of the page;
     * @param idcomment the comment value;
     * @param conclusion the conclusion value;
     * @param edit 1 to modify the comment, any other value to delete it;
     * @param id the id of the comment.
     * @return the resulting SelvaViaBean.
     */
    public SelvaViaBean manageComment(Connection ep,
            String fcrid, int iduser, int idpage, String idcomment, int conclusion, int edit, int id) {
        if (edit == 1) { //comment update
            return doOtherEventinE2(null, ep, 8, fcrid, iduser, idpage, idcomment, conclusion, id);
        } else { //comment cancelling
            return doOtherEventinE2(null, ep, 9, fcrid, iduser, idpage, idcomment, conclusion, id);
        }
    }

	// Encodes plain text for placement in HTML content or quoted attribute values
	private static String escapeHtml(String text) {
		// null passes through as null; for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	
	// Handles the editing events (footnote clear, interesting word, reasons, comments, footnote lookup) for the word or group of the given record
	private SelvaViaBean doOtherEventinE2(Connection mp, Connection ep, int event, String fcrid, int iduser, int idpage, String text, int conclude, int entryid){
		// isErr is used only by event 6, where it ends as "true" when a footnote text was found.
		boolean isErr = false; 
		ResultSet rs = null;
		Statement st = null;
		SELVAVIAException ue = null;
		List<MessageBean> messagelist = null;
		int sysmsgid=0;		
		
		String message="";
		boolean result=false;
		ABTDAO abt=null;
		int flag=0;  
		Timestamp logintime= null;
		int idword=0, idgroup=0, idh=0, unitid=0, id=0, tmpSysmessage=0, commentuser=0;
		String fcedition="";
		InterestingwordDAO iw=null;
		// For event 3 the slots hold the latest comment text, the joined reason texts or null, the
		// comment id, the raw idcomment string and the reason checkbox markup.
		String[] strarry={"","","","",""};
		CommentwordDAO cwd=null;
		ElasticSearch es=null;
		try {
			messagelist = new CommonService().searchSystemMessage(ep, st, rs);
			ue = new SELVAVIAException();
			if (messagelist == null) {
				return ue.getSELVAVIAMessage("false", sysmsgid, null, message, messagelist);
			} 
			abt = new ABTDAO();
			es = new ElasticSearch();
			// fcrid needs at least two characters; a shorter value throws
			// StringIndexOutOfBoundsException, which the catch below turns into an error bean.
			String tmpgroup = fcrid.substring(0,2);
			flag =(tmpgroup.equals(mgroup) || tmpgroup.equals(egroup))? 2 : 1;
			// When several ABT rows match fcrid, the last row's fcedition, idword, idgroup, idh
			// and unitno are kept.
			rs = abt.searchABTByFcrid(ep, fcrid, st);
			if(rs.next()){
				do{
					fcedition = rs.getString("fcedition").trim();
					idword = rs.getInt("idword");
					idgroup = rs.getInt("idgroup");
					idh = rs.getInt("idh");
					unitid = rs.getInt("unitno");
				}while(rs.next());	
				// The edition code is the default message text for events that do not set their
				// own.
				message = fcedition;
			} else {
				// An unknown fcrid ends the call with message 76, and fcrid is passed back as the
				// message text.
				tmpSysmessage=76;
				return ue.getSELVAVIAMessage("false", tmpSysmessage, null, fcrid, messagelist);
			}			
			logintime = SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
			
					
			// Event 1 deletes the footnote status rows until the DAO reports success, calls
			// getDataByIdGW with mode 0 and empty texts, and answers with message 85 and no text.
			if(event==1){ // clear event			
						do {
							result = footnotedao.deleteFootnote_StatusByIdwordGroup(ep, st,	(flag==1 ? idword : idgroup), flag);
						}while(!result);

					es.getDataByIdGW(rs, st, ep, idword, idgroup, 0,"","");
					
					sysmsgid=85;
					message="";
			} else if(event ==2) { //Interesting Event
				iw = new InterestingwordDAO();
				ConnectionFactory.closeResultSet(rs);
				rs= iw.searchByIdwordgroup(ep, st,(flag==1 ? idword : idgroup), iduser, flag);
				// A row is added only when this word or group has no interesting-word entry for
				// iduser yet, so repeating the event adds no duplicate.
				if(!rs.next()){
					do{
						// For a single word (idgroup 0) the word id is stored; for a group the
						// word id is stored as 0 beside idgroup.
						result = iw.add(ep, st, iduser, (idgroup==0 ? idword : 0), idgroup, logintime);
					}while(!result);
					
				}
				message="";
				sysmsgid=31;
				
			} else if(event==3 || event ==4){  //Reason & Add Reason comment 
				
				cwd = new CommentwordDAO();
				String idcomment[] = null;
				String satus ="";
				ReasonCommentDAO reasoncommentdao = new ReasonCommentDAO();
				Map<String, List<String[]>> reasondetail = new HashMap<String, List<String[]>>();
				Map<String,String> reasonmaster = new HashMap<String, String>();
				String[] reasonvalue=null;
				List<String[]> reasonvaluelist=null;
				StringBuilder addreasoncomment =new StringBuilder();
				ArrayList<String> header = new ArrayList<String>();
				String reason="";
				// Event 4 builds the dropdown from every reason group and reason, marking the
				// reasons saved for this word or group.
				if(event==4){
					ArrayList<Integer> reasongroupid = new ArrayList<Integer>();
					ArrayList<String> reasongroupdescription = new ArrayList<String>();
					ArrayList<Integer> reasongroupstatus  = new ArrayList<Integer>();
					ConnectionFactory.closeResultSet(rs);
					rs = reasoncommentdao.searchAllReasonCommentGroup(ep,st);
					if(rs!=null && rs.next()){
						do {
							reasongroupid.add(rs.getInt("id"));
							reasongroupdescription.add(rs.getString("description").trim());
							reasongroupstatus.add(rs.getInt("status"));
						}while(rs.next());
					}
					
					ArrayList<Integer> reasonid = new ArrayList<Integer>();
					ArrayList<Integer> reasongroup = new ArrayList<Integer>();
					Map<Integer,String> reasonbyid =new HashMap<Integer, String>(); 
					ArrayList<Integer> reasonstatus  = new ArrayList<Integer>();
					ConnectionFactory.closeResultSet(rs);
					rs= reasoncommentdao.searchAllReasonComment(ep,st);
					if(rs!=null && rs.next()){
						do{
							reasonid.add(rs.getInt("id"));
							reasongroup.add(rs.getInt("idgroup"));
							reasonstatus.add(rs.getInt("status"));
							reasonbyid.put(rs.getInt("id"), rs.getString("reason").trim());
							
						}while(rs.next());
					}
					
					ConnectionFactory.closeResultSet(rs);
					// The saved reason ids are split on "|", so "3|7" gives ["3","7"] and those
					// two reasons get the checked attribute; only the first stored row is read.
					rs = cwd.searchComment_reasonByIdwordGroup(ep, st,(flag==1 ? idword : idgroup), flag);
					if(rs!=null && rs.next()){
						satus=rs.getString("idcomment").trim();
						idcomment = satus.split("\\|");
					}
					
					addreasoncomment.append(less).append("div class=").append(quote).append("dropdown").append(quote).append(greater); 
					addreasoncomment.append("    ").append(less).append("button class=").append(quote).append("btn btn-default dropdown-toggle");
					addreasoncomment.append(quote).append(" type=").append(quote).append("button").append(quote);
					addreasoncomment.append(" data-toggle=").append(quote).append("dropdown").append(quote).append(greater);
					addreasoncomment.append("     Reason").append(less).append("span class=").append(quote).append("caret");
					addreasoncomment.append(quote).append(greater).append(less).append(slash).append("span").append(greater);
					addreasoncomment.append("    ").append(less).append(slash).append("button").append(greater);
					
					addreasoncomment.append("    ").append(less).append("ul class=").append(quote).append("dropdown-menu").append(quote).append(" style=").append(quote);
					addreasoncomment.append("width:700px").append(quote).append(greater);
					addreasoncomment.append(less).append("table").append(" width=").append(quote).append("700px").append(quote).append(greater);
					
					// Groups with status 0 are skipped together with their reasons. The first
					// group opens a <tr>, every group closes its <td>, and groups from index 5 on
					// also close a </tr>.
					for (int i=0; i < reasongroupid.size(); i++){
						if(reasongroupstatus.get(i)==0 ){
							 continue;
						} else {
							if(i==0){
								addreasoncomment.append(less).append("tr").append(greater);
								addreasoncomment.append(less).append("td valign='top'").append(greater);
							} else {
								addreasoncomment.append(less).append("td valign='top'").append(greater);
							}
							addreasoncomment.append("     ").append(less).append("li class=").append(quote).append("dropdown-header");
							addreasoncomment.append(quote).append(" align=").append(quote);
							addreasoncomment.append("center").append(quote).append(greater).append(less).append("h4").append(greater);
							addreasoncomment.append(less).append("span class=").append(quote);
							addreasoncomment.append("label label-default").append(quote).append(greater);
							addreasoncomment.append(escapeHtml(reasongroupdescription.get(i).trim()));
							addreasoncomment.append(less).append(slash).append("label").append(greater);
							addreasoncomment.append(less).append(slash).append("h4").append(greater);
							addreasoncomment.append(less).append(slash).append("li").append(greater);
						}
						
						// Reasons are matched to the group by idgroup and those with status 0 are
						// skipped; value and label carry the escaped reason text and id the reason
						// id.
						for(int j=0;j<reasongroup.size();j++){
							if(reasongroup.get(j).intValue()==reasongroupid.get(i).intValue()){
								if(reasonstatus.get(j)==0){
									continue;
								} else{
									addreasoncomment.append("             ").append(less).append("li").append(greater);
									addreasoncomment.append(less).append("input type=").append(quote).append("checkbox").append(quote);
									addreasoncomment.append(" name=").append(quote).append("reasonchoice").append(quote);
									addreasoncomment.append(" value=").append(quote);
									addreasoncomment.append(escapeHtml(reasonbyid.get(reasonid.get(j))));
									addreasoncomment.append(quote).append(" id=").append(quote);
									addreasoncomment.append(reasonid.get(j));
									addreasoncomment.append(quote);
									// mark the reasons already saved for this word
									
									if(idcomment!=null) {
										for(int k=0;k<idcomment.length;k++){
											// Each saved id is parsed as an int, so an empty
											// piece, as "3||7" gives, throws NumberFormatException
											// into the catch.
											if(Integer.parseInt(idcomment[k])==reasonid.get(j)){
												addreasoncomment.append(" checked ");
												break; 
											}
										}
									}
									
									addreasoncomment.append(greater);
									addreasoncomment.append(escapeHtml(reasonbyid.get(reasonid.get(j))));
									addreasoncomment.append(less).append(slash).append("li").append(greater);
								}
							}
						}
						if(i > 4){
							addreasoncomment.append(less).append(slash).append("td").append(greater);
							addreasoncomment.append(less).append(slash).append("tr").append(greater);
						} else {
							addreasoncomment.append(less).append(slash).append("td").append(greater);
						}
					}
					
					addreasoncomment.append(less).append(slash).append("table").append(greater);
					addreasoncomment.append("     ").append(less).append("li class=").append(quote).append("dropdown-header");
					addreasoncomment.append(quote).append(" align=").append(quote).append("right").append(quote);
					addreasoncomment.append(greater).append(less).append("h4").append(greater);
					addreasoncomment.append("  ").append(less).append("button type=").append(quote);
					addreasoncomment.append("button").append(quote).append(" class=").append(quote).append("btn btn-primary");
					addreasoncomment.append(quote).append(" id=").append(quote).append("savereasoncomment").append(quote).append(greater);
					addreasoncomment.append("Save").append(less).append(slash).append("button").append(greater);
					addreasoncomment.append(less).append(slash).append("h4").append(greater);
					addreasoncomment.append(less).append(slash).append("li").append(greater);
					addreasoncomment.append("    ").append(less).append(slash).append("ul").append(greater);
					addreasoncomment.append(less).append(slash).append("div").append(greater);

					
					reasongroupid = null;
					reasongroupdescription=null;
					reasongroupstatus = null;
					reasonid =null;
					reasongroup = null;
					reasonbyid  = null;
					// The dropdown markup is the description of a "true" bean with message id 0.
					return ue.getSELVAVIAMessage("true", sysmsgid, null, addreasoncomment.toString(), messagelist);
				} else {
					ConnectionFactory.closeResultSet(rs);
					// Event 3 reads the comment rows of the word or group.
					rs = cwd.searchCommentWordByIdwordGroup(ep, st,(flag==1 ? idword : idgroup), flag);
					int count=5;
					if(rs.next()){
						do{ 
							reason="";
							// The first row fills strarry with its comment, its id and its raw
							// idcomment string, looks up each listed reason, and the break then
							// ends the loop.
							if(strarry[0].isEmpty()){
								strarry[0]=Interchange.U2U(rs.getString("comment"));
								satus=rs.getString("idcomment").trim();
								idcomment = satus.split("\\|");
								strarry[2]=Integer.toString(rs.getInt("id"));
								strarry[3]= rs.getString("idcomment");
								for(int k=0;k<idcomment.length;k++){
									if(!idcomment[k].isEmpty()){
										ConnectionFactory.closeResultSet(rs);
										rs = reasoncommentdao.searchReasonCommentById(ep, st, Integer.parseInt(idcomment[k]));
										while(rs.next()){
											if(reason.isEmpty())
												reason=rs.getString("reason").trim();
											else {
												// Reason texts are joined with text (nl here), e.g. "late"
												// and "missing" become "late" + text + "missing".
												reason=reason+text+rs.getString("reason").trim();
											}
										}	
									}
								}
								// No reason text found leaves slot 1 null instead of an empty
								// string.
								if(reason.isEmpty()){
									strarry[1]=null;
								} else 
									strarry[1]=reason;
							
								break;
							}
						}while(rs.next());
					}
				
					ConnectionFactory.closeResultSet(rs);
					// Reasons with nonzero status are grouped by idgroup, with header keeping the
					// groups in first-seen order. reasonmaster keeps, per idgroup, the last reason
					// text seen, and that text becomes the fieldset legend.
					rs = reasoncommentdao.searchAllReasonComment(ep, st);
					if(rs.next()) do{
						if(rs.getInt("status")!=0){
							if(reasondetail.containsKey(Integer.toString(rs.getInt("idgroup")))){
								reasonvaluelist = reasondetail.get(Integer.toString(rs.getInt("idgroup")));
							} else {
								reasonvaluelist = new ArrayList<String[]>();
								header.add(Integer.toString(rs.getInt("idgroup")));
							}
							reasonvalue = new String[2];
							reasonvalue[0]=Integer.toString(rs.getInt("id"));
							reasonvalue[1]=rs.getString("reason").trim();
							reasonvaluelist.add(reasonvalue);
							reasondetail.put(Integer.toString(rs.getInt("idgroup")), reasonvaluelist);
							reasonvaluelist=null;
							reasonvalue=null;
							reasonmaster.put(rs.getString("idgroup"), rs.getString("reason").trim());
						}
					}while(rs.next());
					
					for(int i=0;i<header.size();i++){
						String groupname = reasonmaster.get(header.get(i).trim());
						addreasoncomment.append(less+"fieldset"+greater);
						addreasoncomment.append(less+"legend"+greater+escapeHtml(groupname)+less+slash+"legend"+greater+text);
						
						addreasoncomment.append(less+"table border=0"+greater);
						reasonvaluelist = reasondetail.get(header.get(i).trim());
						for(int j=0;j<reasonvaluelist.size();j++){
							// Five checkboxes per table row: k = (j+1) % 5 opens <tr> at 1 and
							// closes it at 0, so j 0 opens the first row and j 4 closes it.
							int k=(j+1)%count;
							if(k==1) {
								addreasoncomment.append(less+"tr"+greater);
							}
							addreasoncomment.append(less+"td"+greater);		
										
							// Only event 3 reaches this branch, since event 4 returned above, so
							// the boxes are disabled and named reason.
							addreasoncomment.append(less+"input type="+quote+"checkbox"+quote+(event==3 ? " disabled" : "")+" name="+ quote + (event == 3 ? "reason" : "reasonchoice")+quote+" value="+quote);
							// The value attribute carries the lowercased reason text and id the
							// reason id, both escaped.
							addreasoncomment.append(escapeHtml(reasonvaluelist.get(j)[1].toLowerCase())+quote+" id="+quote+escapeHtml(reasonvaluelist.get(j)[0].trim())+quote);
							// mark the reasons already saved for this word
							if(idcomment!=null) {
								for(int ik=0;ik<idcomment.length;ik++){
									if(idcomment[ik].trim().equals(reasonvaluelist.get(j)[0].trim())){
										addreasoncomment.append(" checked ");
										break; 
									}
								}
							}
							addreasoncomment.append(greater+escapeHtml(reasonvaluelist.get(j)[1]));
							addreasoncomment.append(less+slash+"td"+greater);
							if(k==0) {
								addreasoncomment.append(less+slash+"tr"+greater);
							}
						}
						addreasoncomment.append(less+slash+"table"+greater);
						
						addreasoncomment.append(less+slash+"fieldset"+greater);
					}
					
					// The markup goes both into slot 4 and into the message text returned below.
					strarry[4]= addreasoncomment.toString();
					message=strarry[4];
					reasoncommentdao = null;
					satus="";
					idcomment = null;
					reason = null;
					reasondetail.clear(); 
					reasondetail = null;
					reasonmaster.clear();
					reasonmaster = null;
					reasonvalue  = null;
					reasonvaluelist = null;
					addreasoncomment.setLength(0);
					addreasoncomment = null;
					header.clear();
					header = null;
				}
			} else if(event==5 || event == 7 || event ==8 || event==9 || event == 10){//Comment events
				cwd = new CommentwordDAO();
				RecentWorkDAO recentworkdao = new RecentWorkDAO();
				if(event==5){
					do {
						// addComment_reason returns the new id, 0 meaning another try; the text is
						// also passed to getDataByIdGW with mode 1, and "r" becomes the
						// recent-work message.
						id = cwd.addComment_reason(ep, st, rs ,iduser, text, idword, idpage, idgroup, logintime);
					}while(id==0);
					
					es.getDataByIdGW(rs, st, ep, idword, idgroup, 1,text,"");
					message="r";
				} else if(event==7){
					do {
						// The comment text with conclude appended, e.g. "note" and 1 give "note1",
						// goes to getDataByIdGW with the new id and "add"; "c" becomes the
						// recent-work message.
						id= cwd.addComment_content(ep, st, rs, iduser, text, idword,idpage,idgroup,logintime,conclude);						
					} while(id==0);
					
					es.getDataByIdGW(rs, st, ep, idword, idgroup, 2,text+Integer.toString(conclude),Integer.toString(id),"add");
					message="c";
				} else if(event==8 || event==9){					
					ConnectionFactory.closeResultSet(rs);
					// Events 8 and 9 look the entry up by entryid; a missing entry gives message
					// 87.
					rs = cwd.searchComment_contentById(ep, st, entryid);
					if(rs==null || !rs.next()){
						sysmsgid=87; message =" -Cannot find id";
						return ue.getSELVAVIAMessage("false", sysmsgid, null, message, messagelist);
					} 
					
					commentuser=0; 
					result=false;
					commentuser = rs.getInt("iduser");					
					// Only the user who wrote the entry (its iduser equal to the iduser argument) may update or
					// delete it; anyone else gets message 115.
					if(commentuser == iduser){					
						if(event==8){
							do {
								result = cwd.updateComment_content(ep, st, text, entryid, logintime, conclude, idword, idgroup);
							}while(!result);	
							
							es.getDataByIdGW(rs, st, ep, idword, idgroup, 2,text+Integer.toString(conclude),Integer.toString(entryid),"update");
						} else {
							do {
								result = cwd.deleteComment_content(ep, st, entryid) ;
							} while(!result);
							
							es.getDataByIdGW(rs, st, ep, idword, idgroup, 2,"0",Integer.toString(entryid),"delete");
						}
					}else {
						sysmsgid=115; message ="";
						return ue.getSELVAVIAMessage("false", sysmsgid, null, message, messagelist);
					}
					// Events 8 and 9 end here with message 88 and add no recent-work row, since id
					// stays 0 for them.
					if(result){
						sysmsgid=88; message="";
						return ue.getSELVAVIAMessage("true", sysmsgid, null, message, messagelist);
					}
				} else if (event ==10) {
					ITAPUserService itapuserservice = new ITAPUserService();
					ConnectionFactory.closeResultSet(rs);
					rs = itapuserservice.searchAll(mp, st);
					if(rs!=null && rs.next()){
						// Users are keyed by their fcrid as an int; a comment whose iduser has no
						// entry gets an empty name.
						Map<Integer, String> users = new HashMap<Integer, String>(); 
						StringBuilder conclusionbody = new StringBuilder();
						StringBuilder commentbody = new StringBuilder();
						StringBuilder paneldiv = new StringBuilder();
						
					    String name="";
					   
					    String idname = "";
					    String idcomment="0";
					    String date="";
					    
					    String divcon = less +"div class=" + quote + "panel panel-primary" + quote + greater;
					    String divcom = less +"div class=" + quote + "panel panel-default" + quote + greater;
					    String divhead = less + "div class=" + quote + "panel-heading" + quote + greater;
					    String closediv = less + slash + "div" + greater;					    
						do{
							users.put(rs.getInt("fcrid"), rs.getString("fcfirstname").trim()+" "+rs.getString("fclastname"));
						}while(rs.next());
					
						// As in the other lookups, flag chooses the key.
						ConnectionFactory.closeResultSet(rs);
						// Comment rows of the word or group are read and each becomes a panel with
						// its own header table.
						rs = cwd.searchComment_contentByIdwordGroup(ep, st, (flag==1 ? idword : idgroup), flag);
						ArrayList<Comment_contentBean> commentlist = new ArrayList<Comment_contentBean>();
						if(rs!=null && rs.next()){
							Comment_contentBean ccb = null;
							do {						
								idcomment = rs.getString("id");
								String type = rs.getInt("conclusion")==1 ? "Conclusion" : "Comment";
								
								ccb = new Comment_contentBean();
								ccb.setComment(rs.getString("comment"));
								ccb.setComment_date(rs.getTimestamp("comment_date"));
								ccb.setConclusion(rs.getInt("conclusion"));
								ccb.setId(rs.getInt("id"));
								ccb.setIdword(rs.getInt("idword"));
								ccb.setIdgroup(rs.getInt("idgroup"));
								ccb.setIduser(rs.getInt("iduser"));
								if(users.containsKey(ccb.getIduser())) {
									ccb.setUsername(users.get(ccb.getIduser()));
								}else
									ccb.setUsername("");
								
								date = ccb.getComment_date().toString();
								name = ccb.getUsername();
								
								// Each comment's header is a one-row table with delete and edit
								// buttons carrying the comment id, the escaped user name, a
								// Conclusion or Comment badge and the date.
								paneldiv.append(less + "table width=100%" + greater);								
								paneldiv.append(less + "tr" + greater);							
								paneldiv.append(less + "td align="+quote+"center"+quote+ " width=3%" + greater);							
								paneldiv.append(less + "button id="+quote+"delete"+idcomment+quote+" class="+quote+"btn btn-xs"+quote+ " data-toggle="+quote+"popover"+quote+				
										" title="+quote+"Do you want to delete comment?"+quote+ " data-html="+quote+"true"+quote+" data-content='(y)(n)'"+greater+less+"span"+ " class="+quote+"glyphicon glyphicon-remove" +quote+greater+less+slash+"span"+greater+less+slash+"button"+greater);							
								paneldiv.append(less + slash + "td" +greater);
								
								paneldiv.append(less + "td align="+quote+"center"+quote+" width=3%"+greater+less+"button class="+quote+"btn btn-xs"+quote+" name="+quote+"edit"+idcomment+quote+" id="+quote+"edit"+idcomment+ quote + " onclick=" + quote + "editecomment("+idcomment+")" + quote +greater+less+"span class="+quote+"glyphicon glyphicon-pencil"+quote+greater+less+slash+"span"+greater+less+slash+"button"+greater);									
								paneldiv.append(less + slash + "td" +greater);
								
								paneldiv.append(less + "td align="+quote+"center"+quote+" width=52% name="+quote+"namecomment"+quote+" id="+quote+"name"+idcomment+quote+greater);
								paneldiv.append(escapeHtml(name));										
								paneldiv.append(less + slash + "td" +greater);
								
								paneldiv.append(less + "td align="+quote+"center"+quote+" width=10%" +greater);
								paneldiv.append(less + "span class="+quote+"badge"+quote+greater+type+less+slash+"span"+greater);
								paneldiv.append(less + slash + "td" +greater);
								
								paneldiv.append(less + "td align="+quote+"center"+quote+" width=30% name="+quote+"datecomment"+quote+" id="+quote+"date"+idcomment+quote+greater);
								paneldiv.append(date);
								paneldiv.append(less + slash + "td" +greater);
										
								paneldiv.append(less + slash + "tr" + greater);
								paneldiv.append(less + slash + "table" + greater);

								// Rows with conclusion 1 go into conclusionbody and the rest into
								// commentbody; comment A, conclusion B and comment C come out as
								// B, then A and C.
								if(rs.getInt("conclusion")==1){
									conclusionbody.append(divcon);	
									conclusionbody.append(less +"div class=" + quote + "panel-body" + quote +" name="+quote+"comment"+quote+" id=" + quote + "body"+idcomment+quote +greater);
									conclusionbody.append(closediv);
									
									conclusionbody.append(divhead);
									conclusionbody.append(paneldiv);
									conclusionbody.append(closediv);
									
									conclusionbody.append(closediv);
								} else {
									commentbody.append(divcom);	
									commentbody.append(less +"div class=" + quote + "panel-body" + quote +" name="+quote+"comment"+quote+" id=" + quote + "body"+idcomment+quote + greater);
									commentbody.append(closediv);
									
									commentbody.append(divhead);
									commentbody.append(paneldiv);
									commentbody.append(closediv);
									
									commentbody.append(closediv);
								}
								paneldiv.setLength(0);
								commentlist.add(ccb);
							} while(rs.next());
							message =(conclusionbody.length()==0 ? commentbody.toString() : conclusionbody.toString()+commentbody.toString());
							// The bean carries the comment beans as data and the panel markup as
							// text with message 88; no comments gives "true" with id 0 and an
							// empty list.
							return ue.getSELVAVIAMessage("true", 88, commentlist, message, messagelist);
						} else {
							return ue.getSELVAVIAMessage("true", 0, commentlist, "", messagelist);
						}
					}
					// A null or empty user lookup gives "false" with message 10 and the text "ITAP
					// Database".
					return ue.getSELVAVIAMessage("false", 10, null, "ITAP Database", messagelist);
				}
				// Only events 5 and 7 set id; a positive id adds a recent-work row with idh,
				// unitid and the "r" or "c" message, retried until true.
				if(id>0){
					do {
						result = recentworkdao.addRecentWork(ep, st, iduser, idh, message, unitid, logintime, "idword:"+ Integer.toString(idword)+" idgroup:"+Integer.toString(idgroup));						
					} while(!result);
					if(event==9){
						ConnectionFactory.closeResultSet(rs);
						rs = cwd.searchComment_contentByIdwordGroup(ep, st, (flag==1 ? idword : idgroup), flag);
						if(rs!=null && !rs.next()){
							es.getDataByIdGW(rs, st, ep, idword, idgroup, 2,rs.getString("comment")+rs.getString("conclusion"),"");
						}
					}
					// The new comment id is returned as text so the page can address the new
					// entry.
					return ue.getSELVAVIAMessage("true", 88, null, Integer.toString(id), messagelist);
				} 
				return ue.getSELVAVIAMessage("false", 87, null, "", messagelist);
			} else if(event==6){
				ConnectionFactory.closeResultSet(rs);
				// The key comes from idgroup here: 0 looks up by idword with mode 1, otherwise by
				// idgroup with mode 2.
				rs= footnotedao.searchFootnoteByIdwordgroup(ep,st,(idgroup==0 ? idword : idgroup),(idgroup==0 ? 1 : 2));
				String footnote="";
				if(rs.next()){
					footnote=Interchange.U2U(rs.getString("footnote").trim());
				}
				message = HtmlEntities.decode(footnote); 
					// The value is "true" when a footnote text exists and "false" when it is
					// empty, with message id 0 either way.
					if(footnote.isEmpty()){
						sysmsgid=0;
						isErr=false;
					} else{
						sysmsgid=0;
						isErr=true; 
					}
						
					return ue.getSELVAVIAMessage(isErr ? "true" : "false", sysmsgid, null, message, messagelist);
			}
			// Events 1, 2 and 3 end here; event 3 also hands strarry to the bean.
			return event==3 ? ue.getSELVAVIAMessage("true", sysmsgid, null, message, messagelist, strarry) : ue.getSELVAVIAMessage("true", sysmsgid, null, message, messagelist);
			
		} catch(Exception ex) {
			ex.printStackTrace();
			// The error bean names the method with the flag value appended.
			return ue.getSELVAVIAMessage("ContentService", "doEverthingE2 "+ Integer.toString(flag), 0, "", messagelist, ex);			
		} finally{
			ConnectionFactory.closeResultSet(rs); rs = null; ConnectionFactory.closeStatement(st); st = null; if(messagelist!=null){messagelist.clear();messagelist = null;} ue = null;	
		}
	}

	/**
	 * Builds the variant table for the given identifier; for types 2 and 3 it also
	 * saves the footnote made from that table.
	 */
	private SelvaViaBean aboutVariantTableShowFootnote(Connection mp,
			Connection ep,  String fcrid,int type
			,int iduser, int idpage){
		Statement stmt = null;
		ResultSet rs = null;
		
		SELVAVIAException ue = null;
		CommonService commonservice = null;
		List<MessageBean> messagelist = null;
		int idmessage = 0;
		
		SelvaViaBean uebean = null;
		String fcedition ="";
		boolean flag = false;
		ABTDAO abtdao = null;
		
		ArrayList<InfocardBean> infocardlist = null;
		ArrayList<InfocardBean> edslist = null;
		Map<String, ArrayList<InfocardBean>> infocardmap = null;
		ArrayList<String> infocardheader = null;
		
		ArrayList<String[]> uelist = null;
		String[] detail = null;
		InfocardBean infocardbean = null;
		ArrayList<InfocardBean> tmpinfocardlist= null;
		String content = "";
		String fcrid_temp="";
		
		int idword = 0;
		int idgroup = 0;
		// add is the number of trailing em and idpattern columns: 0 for type 1, 2 for every other
		// type.
		int add = 2;
		int idh = 0;
		int unitno = 0;
		
		int col = 0;
		String emft = "Em";
		String omitft = "omit";
		
		int flag_temp = 0;
		ArrayList<VariantmssedsBean> variantmssedslist = null;
		VariantmssedsBean variantmssedsbean = null; 
		Map<String,ArrayList<VariantmssedsBean>> variantmap = null;
		

		ArrayList<PatternBean> patternlist = null;
		PatternBean patternbean = null;
		CtypatternDAO ctypatterdao = null;
		String commentary ="";
		RecentWorkDAO recentworkdao = null;
		Timestamp datetime = null;
		
		String tmp_basetext="";
		ElasticSearch elasticsearch = null;
		try{
			if(type==1){
				add=0;
			}
			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep,  stmt, rs);
			ue= new SELVAVIAException();
			if(messagelist==null){
				return ue.getSELVAVIAMessage("false", idmessage, null,"", messagelist);
			}
			
			fcrid_temp=fcrid.substring(0,2);
			if(fcrid_temp.equals(mgroup)||fcrid_temp.equals(egroup)){
				flag_temp=2;
			}else{
				flag_temp=1;
			}
			//get index of textcode
			abtdao = new ABTDAO();
			// Ids come from the first ABT row only, while every row's content is joined with
			// spaces into tmp_basetext and then passed through U2U.
			rs = abtdao.searchABTByFcrid(ep, fcrid, stmt);
			if(rs.next()){
				do{
					if(tmp_basetext.isEmpty()){
						fcedition = rs.getString("fcedition").trim();
						idword = rs.getInt("idword");
						idgroup = rs.getInt("idgroup");
						idh = rs.getInt("idh");
						unitno = rs.getInt("unitno");
					}
					tmp_basetext = tmp_basetext + (tmp_basetext.isEmpty()?"":" ") + rs.getString("content").trim();
				}while(rs.next());
				tmp_basetext = Interchange.U2U(tmp_basetext);
			}else{
				idmessage = 76;
				return ue.getSELVAVIAMessage("false", idmessage, null,fcrid, messagelist);
				
			}
			//get rank 1 and 2;
			infocardlist = new ArrayList<InfocardBean>();
			// searchInfocardByTextCode fills infocardlist with the infocards of the edition read
			// above.
			commonservice.searchInfocardByTextCode(mp, stmt, rs, fcedition, infocardlist);
			//rearrange rank 1 and rank 2;
			edslist = new ArrayList<InfocardBean>();
			infocardmap = new HashMap<String, ArrayList<InfocardBean>>(); 
			infocardheader = new ArrayList<String>();
			// MSS infocards are grouped by the first character of their abbr, with header letters
			// in first-seen order and duplicate abbrs dropped; every other type goes into edslist,
			// also without duplicates. MSS abbrs A1, A2 and B1 give headers [A, B].
			for(int i = 0; i<infocardlist.size();i++){
				String temp = infocardlist.get(i).getAbbr().trim();
				infocardbean=infocardlist.get(i);
				if(infocardlist.get(i).getFctype().trim().equals(mss)){
					boolean flag_temp2 = false;
					if(infocardmap.containsKey(temp.substring(0, 1))){
						tmpinfocardlist = infocardmap.get(temp.substring(0, 1));
						for(int j = 0; j < tmpinfocardlist.size();j++){
							if(tmpinfocardlist.get(j).getAbbr().trim().equals(temp)){
								flag_temp2 = true;
								break;
							}
						}
					}else{
						tmpinfocardlist=new ArrayList<InfocardBean>();
						infocardheader.add(temp.substring(0,1));
					}
					if(flag_temp2 == false){
						tmpinfocardlist.add(infocardbean);
						infocardmap.put(temp.substring(0, 1), tmpinfocardlist);
					}
				}else{
					if(edslist.size()==0){
						edslist.add(infocardbean);
					}else{
						boolean flag_temp2 = false;
						for(int j = 0; j < edslist.size();j++){
							if(edslist.get(j).getAbbr().trim().equals(temp)){
								flag_temp2 = true;
								break;
							}
						}
						if(flag_temp2 == false){
							edslist.add(infocardbean);
						}
					}
				}
			}
			
			
			
			//get all variants from textcode and patterns
			col = 4 + infocardheader.size()+1+add;
			uelist = new ArrayList<String[]>();
			detail = new String[col];
			detail[0]="";
			detail[1]="Variant";
			for(int i = 0; i<infocardheader.size(); i++){
				detail[2+i] = infocardheader.get(i);
			}
			detail[col-3-add] = "MSS";
			detail[col-2-add] = "Eds";
			detail[col-1-add] = "Comm.";
			if(type==2){
				detail[col-add] = "em";
				detail[col-1] = "idpattern";
			}
			uelist.add(detail);
			detail = null;
			fcrid_temp=fcrid.substring(0,1);
			patterndao = new PatternDAO();
			
			patternlist = new ArrayList<PatternBean>();
			ctypatterdao = new CtypatternDAO();
			ConnectionFactory.closeResultSet(rs);
			// Each stored pattern becomes a table row with its choose value and text; no stored
			// pattern gives message 77.
			rs = patterndao.searchPatternByIdwordGroup(ep,stmt,flag_temp==1?idword:idgroup,flag_temp);
			if(rs.next()){
				do{
					detail = new String[col];
					patternbean = new PatternBean();
					
					patternbean.setIdword(rs.getInt("idword"));
					patternbean.setChoose(rs.getInt("choose"));
					patternbean.setContent(Interchange.U2U(rs.getString("content")));
					
					patternbean.setEm(rs.getInt("em"));
					patternbean.setIdpattern(rs.getInt("idpattern"));
					patternbean.setIdgroup(rs.getInt("idgroup"));
					patternlist.add(patternbean);
					
					patternbean = null;
					
					detail[0] = Integer.toString(rs.getInt("choose"));
					detail[1] = Interchange.U2U(rs.getString("content").trim());
					for(int i = 0; i<infocardheader.size(); i++){
						detail[2+i] = "";
					}
					detail[col-3-add] = "";
					detail[col-2-add] = "";
					detail[col-1-add] = "";
					if(type==2){
						detail[col-add] = "0";
						detail[col-1] = "0";
					}
					
					uelist.add(detail);
					detail = null;
				}while(rs.next());
			}else{
				//no patterns found
				idmessage = 77;
				return ue.getSELVAVIAMessage("false", idmessage, null,fcrid, messagelist);
			}
			ConnectionFactory.closeResultSet(rs);
			// Stored variants of the word or group are read; none gives message 78.
			rs = variantmssedsdao.searchByIdwordgroup(ep,stmt,flag_temp==1?idword:idgroup,flag_temp);
			if(rs.next()){
				if(flag_temp==1){
					variantmssedslist = new ArrayList<VariantmssedsBean>();
				}
				variantmap = new HashMap<String,ArrayList<VariantmssedsBean>>();
				do{
					variantmssedsbean = new VariantmssedsBean();
					
					variantmssedsbean.setInfocard(rs.getInt("infocard"));
					variantmssedsbean.setIdgroup(rs.getInt("idgroup"));
					variantmssedsbean.setIdword(rs.getInt("idword"));
					variantmssedsbean.setIdpattern(rs.getInt("idpattern"));
					variantmssedsbean.setFcdcicode(rs.getString("fcdcicode"));
					variantmssedsbean.setContent(Interchange.U2U(rs.getString("content")));
					if(flag_temp==1){
						
						variantmssedslist.add(variantmssedsbean);
					}else{
						fcedition = rs.getString("fcdcicode").trim();
						if(variantmap.containsKey(fcedition)){
							variantmssedslist=variantmap.get(fcedition);
							variantmssedslist.add(variantmssedsbean);
						}else{
							variantmssedslist = new ArrayList<VariantmssedsBean>();
							variantmssedslist.add(variantmssedsbean);
						}
						variantmap.put(fcedition, variantmssedslist);
					}
					variantmssedsbean = null;
				}while(rs.next());
				// Single mode: each variant lands on the row whose text equals its content.
				// Infocard 1 raises the MSS count and adds its code under its header letter,
				// joined with spot; any other infocard adds its code to Eds. A code already in the
				// cell is not added again.
				if(flag_temp==1){
					for(int i=0; i<variantmssedslist.size(); i++){
						for(int j = 1;j<uelist.size();j++){
							detail = uelist.get(j);
							fcedition = detail[1].trim();
							
							if(fcedition.equals(variantmssedslist.get(i).getContent().trim())){
								if(variantmssedslist.get(i).getInfocard()==1){
									if(detail[col-3-add].isEmpty()){
										detail[col-3-add]="0";
									}
									// An empty MSS cell starts at "0", so the first variant makes
									// it "1".
									detail[col-3-add]=Integer.toString(Integer.parseInt(detail[col-3-add])+1);
									for(int k=0; k<infocardheader.size();k++){
										fcedition = variantmssedslist.get(i).getFcdcicode().trim().substring(0, 1);
										if(infocardheader.get(k).trim().equals(fcedition)){
											fcedition = variantmssedslist.get(i).getFcdcicode().trim();
											if(detail[2+k].isEmpty()){
												detail[2+k] = fcedition;
											}else if(!detail[2+k].trim().contains(fcedition)){
												detail[2+k] = detail[2+k].trim()+spot+fcedition;
											}
										}
									}
								}else{
									if(detail[col-2-add].isEmpty()){
										detail[col-2-add]=variantmssedslist.get(i).getFcdcicode().trim();
									}else if(!detail[col-2-add].trim().contains(variantmssedslist.get(i).getFcdcicode().trim())){
										detail[col-2-add] = detail[col-2-add].trim()+spot+variantmssedslist.get(i).getFcdcicode().trim();
									}
								}
								
								
								
								//get idpattern, em and commentary
								fcedition = detail[1].trim();
								// The row's pattern gives em and idpattern for type 2 and, unless
								// em is 2, its cty values joined with commas as the commentary.
								for(int u=0; u<patternlist.size();u++){
									if(patternlist.get(u).getContent().trim().equals(fcedition)){
										if(type==2){
											detail[col-add]=Integer.toString(patternlist.get(u).getEm());
											detail[col-1]=Integer.toString(patternlist.get(u).getIdpattern());
										}
										// A pattern with em 2 gets no commentary lookup and no
										// commentary. Otherwise its cty values are joined with commas.
										if(patternlist.get(u).getEm()==2){
											detail[col-1-add]="";
											commentary="";
										}else{
											ConnectionFactory.closeResultSet(rs);
											rs = ctypatterdao.searchCtyPatternByIdPattern(ep, stmt, patternlist.get(u).getIdpattern());
											commentary ="";
											if(rs.next()){
												do{
													if(commentary.isEmpty()){
														commentary=rs.getString("cty").trim();
													}else{
														commentary=commentary+","+rs.getString("cty").trim();
													}
												}while(rs.next());
											}
										}
									}
								}
								// The Comm. cell is rewritten as button markup naming
								// getCommentary and holding this row's commentary text.
								detail[col-1-add]="!input type=\"button\" value=\""+commentary+"\" onclick='getCommentary(this)'@";
								break;
							}
						}
					}	
				}else{

					// Group mode walks the infocards, so each reading is placed once per infocard
					// abbr. The reading is its words joined with spaces, and its class comes from
					// the first word's infocard value.
					for(int ed=0; ed<infocardlist.size();ed++){
						variantmssedslist = variantmap.get(infocardlist.get(ed).getAbbr().trim());
						// An infocard with no variant rows for this group adds nothing.
						if(variantmssedslist==null){
							continue;
						}
						fcedition= "";
						
						for(int i=0; i<variantmssedslist.size(); i++){
							fcedition= fcedition.isEmpty()?variantmssedslist.get(i).getContent().trim():fcedition+" "+variantmssedslist.get(i).getContent().trim();
						}
						
						for(int j = 1;j<uelist.size();j++){
							detail = uelist.get(j);
						
							if(detail[1].trim().equals(fcedition)){
								if(variantmssedslist.get(0).getInfocard()==1){
									if(detail[col-3-add].isEmpty()){
										detail[col-3-add]="0";
									}
									detail[col-3-add]=Integer.toString(Integer.parseInt(detail[col-3-add])+1);
									for(int k=0; k<infocardheader.size();k++){
										fcedition = infocardlist.get(ed).getAbbr().trim().substring(0, 1);
										if(infocardheader.get(k).trim().equals(fcedition)){
											fcedition = infocardlist.get(ed).getAbbr().trim();
											if(detail[2+k].isEmpty()){
												detail[2+k] = fcedition;
											}else if(!detail[2+k].trim().contains(fcedition)){
												detail[2+k] = detail[2+k].trim()+spot+fcedition;
											}
										}
									}
								}else{
									if(detail[col-2-add].isEmpty()){
										detail[col-2-add]=infocardlist.get(ed).getAbbr().trim();
									}else if(!detail[col-2-add].trim().contains(infocardlist.get(ed).getAbbr().trim())){
										detail[col-2-add] = detail[col-2-add].trim()+spot+infocardlist.get(ed).getAbbr().trim();
									}
								}
								
								
								//get idpattern, em and commentary
								fcedition = detail[1].trim();
								for(int u=0; u<patternlist.size();u++){
									if(patternlist.get(u).getContent().trim().equals(fcedition)){
										if(type==2){
											detail[col-add]=Integer.toString(patternlist.get(u).getEm());
											detail[col-1]=Integer.toString(patternlist.get(u).getIdpattern());
										}
										if(patternlist.get(u).getEm()==2){
											detail[col-1-add]="";
											commentary="";
										}else{
											ConnectionFactory.closeResultSet(rs);
											rs = ctypatterdao.searchCtyPatternByIdPattern(ep, stmt, patternlist.get(u).getIdpattern());
											commentary ="";
											if(rs.next()){
												do{
													if(commentary.isEmpty()){
														commentary=rs.getString("cty").trim();
													}else{
														commentary=commentary+","+rs.getString("cty").trim();
													}
												}while(rs.next());
											}
										}
									}
								}
								detail[col-1-add]="!input type=\"button\" value=\""+commentary+"\" onclick='getCommentary(this)'@";
								break;
							}
						}
					}	
				}
			}else{
				//no variants found
				idmessage = 78;
				return ue.getSELVAVIAMessage("false", idmessage, null,fcrid, messagelist);
			}
			
			// Types 2 and 3 copy em and idpattern into rows whose pattern has a nonzero em, then
			// build and save the footnote.
			if(type==2||type==3){
				for(int j = 1; j<uelist.size();j++){
					detail = uelist.get(j);
					for(int i=0; i<patternlist.size();i++){
						fcedition = detail[1].trim();
						if(fcedition.equals(patternlist.get(i).getContent().trim())){
							if(patternlist.get(i).getEm()!=0){
								detail[col-add]=Integer.toString(patternlist.get(i).getEm());
								detail[col-1]=Integer.toString(patternlist.get(i).getIdpattern());
							}
							break;
						}
					}
				}
				
				
			
			datetime = SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
			fcrid_temp = "";
			
			// Round 1 renders rows whose choose cell is "1" and marks them 3; round 2 renders the
			// remaining rows in the order SortedMap.sortByValues gives for their MSS counts.
			content = getFootnote(uelist, detail, 1, col, flag_temp, infocardlist, infocardheader, infocardmap, edslist, tmp_basetext);
			content = content+getFootnote(uelist, detail, 2, col, flag_temp, infocardlist, infocardheader, infocardmap, edslist, tmp_basetext);
			
			
			
			if(type==2){
				// Type 2 drops the last two characters, the "; " after the final entry, so "x (A);
				// y (B); " becomes "x (A); y (B)".
				content = content.substring(0,content.length()-2);
			}
			// A non-empty footnote replaces the stored one: the old status rows are deleted, the
			// new text added with idword 0 for groups, passed to getDataByIdGW, and recorded in
			// recent work with "f".
			if(!content.isEmpty()){
				do{
					flag = footnotedao.deleteFootnote_StatusByIdwordGroup(ep, stmt, flag_temp==1?idword:idgroup,flag_temp);
				}while(flag==false);
				do{
					flag = footnotedao.addFootnote(ep, stmt, iduser, flag_temp==1?idword:0, content, idpage, idgroup, datetime);
				}while(flag==false);
				//add to elastic search
				elasticsearch = new ElasticSearch();
				elasticsearch.getDataByIdGW(rs, stmt, ep, idword, idgroup, 0, content, "");
				
				recentworkdao = new RecentWorkDAO();
				do{
					flag = recentworkdao.addRecentWork(ep, stmt, iduser, idh, "f", unitno, datetime, "idword-"+Integer.toString(idword)+" idgroup-"+Integer.toString(idgroup));
				}while(flag==false);
			}
			
		}
			if(type==2){
				// Only type 2 returns the footnote HTML-encoded.
				content = HtmlEntities.encode(content);
			}
			// Types 1 and 3 return the table rows; type 1 returns fcrid as text, the other types
			// the footnote content.
			return ue.getSELVAVIAMessage("true", 0, (type==1||type==3)?uelist:null, type==1?fcrid:content, messagelist);			
		}catch(Exception e){
			e.printStackTrace();
			return ue.getSELVAVIAMessage("ContentService", "setTable ",0,"", messagelist, e);
		}finally{
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist!=null){
				messagelist.clear();
				messagelist=null;
			}
			commonservice = null;
			ue = null;
			fcedition = null;
			abtdao = null;
			
			if(infocardlist!=null){
				infocardlist.clear();
				infocardlist=null;
			}
			if(edslist!=null){
				edslist.clear();
				edslist=null;
			}
			if(infocardmap!=null){
				infocardmap.clear();
				infocardmap=null;
			}
			if(infocardheader!=null){
				infocardheader.clear();
				infocardheader=null;
			}
			
			infocardbean=null;
			if(tmpinfocardlist!=null){
				tmpinfocardlist.clear();
				tmpinfocardlist=null;
			}
			detail = null;
			emft = null;
			omitft = null;
			
			if(variantmssedslist!=null){
				variantmssedslist.clear();
				variantmssedslist = null;
			}
			variantmssedsbean = null;
			variantmap = null;
			
			patternlist = null;
			patternbean = null;
			ctypatterdao = null;
			commentary = null;
			recentworkdao = null;
			datetime=null;
		}
		
	}

	// flag: 1 checks detail[1] as a single omit mark, otherwise every word of detail[1] is checked
	private String getFootnoteDetail(String[] detail, int col, int flag, ArrayList<InfocardBean> infocardlist, Map<String, ArrayList<InfocardBean>> infocardmap, ArrayList<String> infocardheader, ArrayList<InfocardBean> edslist, String basetextcontent, int round){
		// Renders one row as a footnote entry: "em. " first in round 1 when em is set, then the
		// italic reading or "om. (", the sigla, and ")" with "; ". The indexes assume add 2: col-2
		// is em, col-4 Eds, and columns 2 to col-6 the header letters.
		int j = 0, k=0;
		String ft = "";
		final String one = "1";
		String  tmpstr = "", superopen = "<sup>", superclose = "</sup>", pe = "P<sup>e</sup>", emft="em.";
		String[] tmpsplit = null;
		String omitft="om.", open=" (", close=")", semi="; ";
		final String second = "2", mssevidence = "0", zero = "0", iopen = "<i>", iclose = "</i>";
		String[] spiltout=null;
		boolean omitword=false;
		String spotcat = " ";
		
		ft = "";
		
		//if the word is "emended", then "em." at the front
		if(!detail[col-2].trim().equals(zero)){
			if(round==1){
				ft = new StringBuilder(ft).append((ft.isEmpty()? "" : " ")).append(emft).append(" ").toString();
			}
		}

		// For groups the reading counts as omitted only when every word is "^"; the first other
		// word stops the scan.
		if(flag!=1){
			tmpsplit = detail[1].trim().split(" ");
			omitword = false;
			for(j=0; j<tmpsplit.length;j++){
				if(!tmpsplit[j].trim().equals(omit)){
					omitword = false;
					break;
				}else{
					omitword = true;
				}	
			}
		}else{
			if(detail[1].trim().equals(omit))
				omitword = true;
		}
		
		if(omitword){
			ft = new StringBuilder(ft).append(omitft).append(open).toString();
		}else{
			// An em value of "2" drops the brackets, so the entry becomes the italic reading, the
			// sigla and "; ".
			ft = new StringBuilder(ft).append(iopen).append(detail[1].trim()).append(iclose).append((detail[col-2].trim().equals(second) ? "" : open)).toString();
		}
		tmpstr = "";
		for(j=2;j<col-5;j++){
			
			if(!detail[j].isEmpty()){
				
				if(!tmpstr.isEmpty())
					tmpstr = new StringBuilder(tmpstr).append(spotcat).toString();
				infocardlist = infocardmap.get(infocardheader.get(j-2));
				
				spiltout = detail[j].trim().split("\\"+spot);
				// A header letter whose codes cover a different number of entries than its
				// infocard group prints the letter with the code digits in superscript: the third
				// character when the second is "0", else the second and third. Codes "A03.A12"
				// give A<sup>3.12</sup>; when the counts match, the bare letter is printed.
				if(spiltout.length!=infocardlist.size()){// not every infocard entry is listed: header with superscript evidence
					tmpstr = new StringBuilder(tmpstr).append(infocardheader.get(j-2).trim()).append(superopen).toString();
					for(k=0; k<spiltout.length; k++){
						if(k!=0)
							tmpstr = new StringBuilder(tmpstr).append(spot).toString();
						if(spiltout[k].trim().substring(1, 2).equals(mssevidence)){
							tmpstr = new StringBuilder(tmpstr).append(spiltout[k].trim().substring(2, 3)).toString();
						}else{
							tmpstr = new StringBuilder(tmpstr).append(spiltout[k].trim().substring(1, 3)).toString();
						}
					}
					tmpstr = new StringBuilder(tmpstr).append(superclose).toString();
				}else{
					tmpstr = new StringBuilder(tmpstr).append(infocardheader.get(j-2).trim()).toString();
				}
			}
		}
		
		if(!detail[col-4].isEmpty()){
			if(!tmpstr.isEmpty())
				tmpstr = new StringBuilder(tmpstr).append(spotcat).toString();
			spiltout = detail[col-4].trim().split("\\"+spot);
			// Eds codes print as their first character with the second in superscript, separated
			// by spaces, so "X1.Y2" gives X<sup>1</sup> Y<sup>2</sup>; when every eds entry is
			// listed, pe is printed instead.
			if(spiltout.length!=edslist.size()){// not every eds entry is listed: each one with a superscript
				for(k=0; k<spiltout.length; k++){
					if(k!=0){
						tmpstr = new StringBuilder(tmpstr).append(spotcat).toString();
					}
					tmpstr = new StringBuilder(tmpstr).append(spiltout[k].trim().substring(0, 1)).append(superopen).append(spiltout[k].trim().substring(1,2)).append(superclose).toString();
				}
			}else{
				tmpstr = new StringBuilder(tmpstr).append(pe).toString();
			}
		}

		ft = new StringBuilder(ft).append(tmpstr).append((detail[col-2].trim().equals(second) ? "" : close)).append(semi).toString();
		
		// Marking the row 3 keeps round 2 of getFootnote from rendering it again.
		detail[0] = 3+"";
		
		return ft;
	}
	
	/**
	 * Plain-text form of getFootnoteDetail: "Em" and "omit" instead of "em." and "om.", no
	 * italics, pieces joined with spot, and an incomplete header group or eds list prints its raw
	 * code string instead of superscripts; it also marks the row 3.
	 */
	private String getFootnoteDetail_(String[] detail, int col, int flag, ArrayList<InfocardBean> infocardlist, Map<String, ArrayList<InfocardBean>> infocardmap, ArrayList<String> infocardheader, ArrayList<InfocardBean> edslist, String basetextcontent, int round){
		int j = 0;
		String ft = "";
		final String one = "1";
		String  tmpstr = "", pe = "Pe", emft="Em";
		String[] tmpsplit = null;
		String omitft="omit", open=" (", close=")", semi="; ";
		final String second = "2", zero = "0";
		String[] spiltout=null;
		boolean omitword=false;
		
		ft = "";
		
		//if the word is "emended", then "Em" at the front
		if(!detail[col-2].trim().equals(zero)){
			if(round==1){
				ft = new StringBuilder(ft).append((ft.isEmpty()? "" : " ")).append(emft).append(" ").toString();
			}
		}

		if(flag!=1){
			tmpsplit = detail[1].trim().split(" ");
			omitword = false;
			for(j=0; j<tmpsplit.length;j++){
				if(!tmpsplit[j].trim().equals(omit)){
					omitword = false;
					break;
				}else{
					omitword = true;
				}	
			}
		}else{
			if(detail[1].trim().equals(omit))
				omitword = true;
		}
		
		if(omitword){
			ft = new StringBuilder(ft).append(omitft).append(open).toString();
		}else{
			ft = new StringBuilder(ft).append(detail[1].trim()).append((detail[col-2].trim().equals(second) ? "" : open)).toString();
		}
		tmpstr = "";
		for(j=2;j<col-5;j++){
			
			if(!detail[j].isEmpty()){
				
				if(!tmpstr.isEmpty())
					tmpstr = new StringBuilder(tmpstr).append(spot).toString();
				infocardlist = infocardmap.get(infocardheader.get(j-2));
				
				spiltout = detail[j].trim().split("\\"+spot);
				if(spiltout.length!=infocardlist.size()){// not every infocard entry is listed: show the raw value
					tmpstr = new StringBuilder(tmpstr).append(detail[j].trim()).toString();
				}else{
					tmpstr = new StringBuilder(tmpstr).append(infocardheader.get(j-2).trim()).toString();
				}
			}
		}
		
		if(!detail[col-4].isEmpty()){
			if(!tmpstr.isEmpty())
				tmpstr = new StringBuilder(tmpstr).append(spot).toString();
			spiltout = detail[col-4].trim().split("\\"+spot);
			if(spiltout.length!=edslist.size()){// not every eds entry is listed: show the raw value
				tmpstr = new StringBuilder(tmpstr).append(detail[col-4].trim()).toString();
			}else{
				tmpstr = new StringBuilder(tmpstr).append(pe).toString();
			}
		}

		ft = new StringBuilder(ft).append(tmpstr).append((detail[col-2].trim().equals(second) ? "" : close)).append(semi).toString();
		
		detail[0] = 3+"";
		
		return ft;
	}
	
	
	/**
	 * Round 1 appends entries for rows whose choose cell is "1". Round 2 maps every row not marked
	 * 3 from its idpattern (last column) to its MSS count (col-5, empty counting 0), orders that
	 * map with sortByValues and renders the first unmarked row for each idpattern, so rows sharing
	 * an idpattern yield one entry.
	 */
	@SuppressWarnings("unchecked")
	private String getFootnote(List<String[]> uelist, String[] detail, int round, int col,int flag, ArrayList<InfocardBean> infocardlist, ArrayList<String> infocardheader, Map<String, ArrayList<InfocardBean>> infocardmap, ArrayList<InfocardBean> edslist, String basetextcontent){
		int i = 0, tmpint = 0;
		final String one = "1";
		String ft = "";
		Map<Integer,Integer> maxvalue=null;		
		SortedMap sortedmap = null;
		Map<Integer,Integer> sorted = null;
		
		ft = "";
		//find all pointers from uelist and its corresponding maxvalues
		if(round==1){
			for(i=1; i<uelist.size(); i++){
				detail = uelist.get(i);
				if(detail[0].trim().equals(one)){
					ft = new StringBuilder(ft).append(getFootnoteDetail(detail, col, flag, infocardlist, infocardmap, infocardheader, edslist, basetextcontent, round)).toString();
				}
			}
		}else{
			maxvalue=new HashMap<Integer,Integer>();		
			sortedmap = new SortedMap();
			for(i=1; i<uelist.size(); i++){
				detail = uelist.get(i);
				// Each choose cell is parsed as an int, so it must hold a number.
				if(Integer.parseInt(detail[0])!=3){
					maxvalue.put(Integer.parseInt(detail[col-1]), (detail[col-5].isEmpty()? 0 : Integer.parseInt(detail[col-5])));
				}
			}
			sorted = sortedmap.sortByValues(maxvalue);		
		
			for(Map.Entry<Integer,Integer> entry:sorted.entrySet() )
			{
				tmpint = entry.getKey();
				for(i=1; i<uelist.size(); i++){
					detail = uelist.get(i);
					
					if(!detail[0].trim().equals(3+"")){
						if(Integer.parseInt(detail[col-1])==tmpint){
							ft = new StringBuilder(ft).append(getFootnoteDetail(detail, col, flag, infocardlist, infocardmap, infocardheader, edslist, basetextcontent, round)).toString();
							break;
						}
					}
				}					
				
			 }
		}
		//end of find all pointers from uelist and its corresponding maxvalues	
		return ft;
	}


	/**
	 * Check 1 lists pictures of variants whose infocard is not 2 and whose code starts with
	 * setOfImages.
	 */
	public SelvaViaBean getInfocardPicture(String fcrid, String pattern, String setOfImages, Connection epconn, Connection mpconn) {
		return getPictureCommentary(fcrid, pattern, setOfImages, epconn, mpconn, 1, "", "", 0, null, 0);
	}


	/**
	 * Check 2 lists pictures of variants whose infocard is not 1.
	 */
	public SelvaViaBean getEdsPicture(String fcrid, String pattern, Connection epconn, Connection mpconn) {
		return getPictureCommentary(fcrid, pattern, "", epconn, mpconn, 2, "", "",  0, null, 0);
	}
	/**
	 * Check 3 returns cty checkboxes with the pattern's active links checked.
	 */
	public SelvaViaBean showCommentaryChoice(String fcrid, String pattern, String nl, String sp, Connection epconn, Connection mpconn) {
		return getPictureCommentary(fcrid, pattern, "", epconn, mpconn, 3, nl, sp, 0, null, 0);
	}
	 
	public SelvaViaBean saveCommentary(String fcrid, String pattern, int[] idcty, int iduser, Connection epconn, Connection mpconn) {
		// The cty ids in idcty replace the cty links of the pattern.
		return getPictureCommentary(fcrid, pattern, "", epconn, mpconn, 4, "", "", iduser, idcty, 0);
	}
	/**
	 * The emendation text is passed as the pattern, and the final branch stores it as a new em
	 * pattern.
	 */
	public SelvaViaBean saveEmendation(String fcrid, int iduser, String emendation, Connection epconn, int idpage, Connection mpconn) {
		return getPictureCommentary(fcrid, emendation, "", epconn, mpconn, 5, "", "",  iduser, null, idpage);
	}

	/**
	 * Dispatches on check: 1 and 2 list pictures for a pattern, 3 builds cty checkbox markup, 4
	 * replaces the pattern's cty links, and any other value (5 from saveEmendation) stores the
	 * pattern text as an emendation.
	 */
	private SelvaViaBean getPictureCommentary(String fcrid, String pattern, String column, Connection ep, Connection mp, 
    		   int check, String nl, String sp, int iduser, int[] id,int idpage){
		ResultSet rs =null;
		Statement stmt= null;
		SELVAVIAException ue = null;
		CommonService commonservice=null;
		List<MessageBean> messagelist = null;	
		int idmessage =0;
		ABTDAO abtdao = null;
		int idword = 0;
		int idgroup = 0;
		boolean tmpboolean = false;
		int flag = 1;
		String tmpstr="";
		int idpattern = 0;
	    String jpg = ".jpg";
	    String server = "";
		InfocardPictureBean infocardpicturebean = null;
		ArrayList<InfocardPictureBean> infocardpicturelist = null;
		String[] datetime = {"",""};
		String[] volpage = null;
    	ArrayList<Integer> idctypattern = null;
		EdsPictureBean edspicturebean = null;
    	ArrayList<EdsPictureBean> edspicturelist = null;
    	CtypatternDAO ctypattern = null;
    	Timestamp tm = null;
    	Map<String, ArrayList<VariantmssedsBean>> variant = null;
    	ArrayList<VariantmssedsBean>      variantlist = null;
    	EditionResultService editionresult = null;
    	VariantmssedsBean bean = null;
    	String l = "Line: ";
    	String w = " Word no: ";
    	String f = " Final Checked: ";
    	String d = " on ";
    	ArrayList<String> sorted = null;
    	String[] splitpic = null;
    	String html = "";
		
		
		try{
			commonservice = new CommonService();
			messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
			ue = new SELVAVIAException();	
			if(messagelist == null){
				return ue.getSELVAVIAMessage("false",idmessage,null,"",messagelist);
			}
			tm = SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
			// The picture server value is read once and copied into every picture bean.
			server = commonservice.getPictureServer(ep, stmt, rs);
			// flag 1 looks patterns up by word, flag 2 (MP/EP prefix) by group
			if(fcrid.substring(0,2).equals(mgroup)||fcrid.substring(0,2).equals(egroup)){
				
				flag = 2;
			}
			abtdao = new ABTDAO();
			// Only the first ABT row is read for idword and idgroup; no row gives message 72.
			rs = abtdao.searchABTByFcrid(ep,fcrid, stmt);
			if(rs.next()){
				idword = rs.getInt("idword");
				idgroup = rs.getInt("idgroup");
			}else{
				idmessage = 72;
				return ue.getSELVAVIAMessage("false",idmessage,null,"",messagelist);
			}
			patterndao = new PatternDAO();
			ConnectionFactory.closeResultSet(rs);
			// A word or group without stored patterns gives message 77.
			rs = patterndao.searchPatternByIdwordGroup(ep, stmt, flag == 1 ? idword: idgroup, flag);
			if(rs.next()){

				
			}else{
				idmessage = 77;
				return ue.getSELVAVIAMessage("false",idmessage,null,"ContentService.getPictureCommentary(1556)",messagelist);
			}
			// A pattern that passes Interchange.checkU2E is converted with U2U before matching;
			// stored content is compared trimmed but not converted.
			if(Interchange.checkU2E(pattern)){
				pattern = Interchange.U2U(pattern.trim());
			}
			
			// The loop stops at the first stored pattern whose content equals pattern or at the
			// last row, leaving idpattern 0 when none matched.
			while(true){
				
			
				if((rs.getString("content")).trim().equals(pattern)){
					idpattern = rs.getInt("idpattern");
				}
				if(idpattern>0){
					break;
				}
				if(!rs.next()){

					break;
				}
			}

			// Every check except 1, 2 and 5 needs a matched pattern; those three go on with
			// idpattern 0.
			if(idpattern==0&&check!=5&&check!=1&&check!=2){
				idmessage = 77;
				return ue.getSELVAVIAMessage("false",idmessage,null,"ContentService.getPictureCommentary(1583)",messagelist);
			}
			
			if(check==1||check==2){
				ConnectionFactory.closeResultSet(rs);
				// The key is chosen by idgroup here: 0 reads by idword with mode 1, otherwise by
				// idgroup with mode 2.
				rs = variantmssedsdao.searchByIdwordgroup(ep, stmt, idgroup ==0?idword:idgroup, idgroup ==0?1:2);

				if(rs.next()){

				}else{
					idmessage = 78;
					return ue.getSELVAVIAMessage("false",idmessage,null,"ContentService.getPictureCommentary(2112)",messagelist);
				}
				variant = new HashMap<String, ArrayList<VariantmssedsBean>>();
				if(Interchange.checkU2E(column)){
					column = Interchange.U2U(column);
				}
				sorted = new ArrayList<String>();
			
				// continue in this do-while jumps to the rs.next() test, so skipped rows still
				// advance. Check 1 drops rows with infocard 2 and rows whose code does not start
				// with column; check 2 drops rows with infocard 1.
				do{

					tmpstr = rs.getString("fcdcicode").trim();
					if(check == 1&&rs.getInt("infocard")==2){
						continue;
					}
					if(check==2&&rs.getInt("infocard")==1){
						continue;
					}
					if(check==1&&!(tmpstr.substring(0,1).equals(column))){

						continue;
					}
					// A comma-separated fcpicture yields one bean per picture, and sorted keeps
					// the codes in first-seen order.
					splitpic = (rs.getString("fcpicture").trim().split(","));
					for(int s=0;s<splitpic.length;s++){
						bean = new VariantmssedsBean();
						bean.setFcdcicode(tmpstr);
						bean.setInfocard(rs.getInt("infocard"));
						bean.setFcpicture(splitpic[s]);
						bean.setIfcline(rs.getInt("ifcline"));
						bean.setFinal_checking(rs.getString("final_checking").trim());
						bean.setFinal_checking_datetime(rs.getTimestamp("final_checking_datetime"));
						bean.setUcontent(rs.getString("content"));
						bean.setContent(Interchange.U2U(rs.getString("content")));
						bean.setWordno(rs.getInt("wordno"));
						if(variant.containsKey(tmpstr)){
							variantlist = variant.get(tmpstr );
						}else{
							variantlist = new ArrayList<VariantmssedsBean>();
							sorted.add(tmpstr);
						}
					
						variantlist.add(bean);
						variant.put(tmpstr, variantlist);
						bean = null;
					}
				}while(rs.next());
				if(check==1){
					infocardpicturelist = new ArrayList<InfocardPictureBean>();	
					editionresult = new EditionResultService ();
					// For a single word only the first bean's content forms the reading; for a
					// group every bean's content of the code is joined with spaces.
					for(int e=0;e<sorted.size();e++){
						variantlist = variant.get(sorted.get(e).trim());
						for(int i=0;i<variantlist.size();i++){

							tmpstr = (i==0?"":tmpstr+" ")+variantlist.get(i).getContent();
							if(idgroup ==0){
								break;
							}
						}
						// Only codes whose reading equals pattern contribute pictures, and
						// pictures are kept once per file name (fcpicture without ".jpg"); an
						// empty fcpicture adds nothing.
						if(tmpstr.equals(pattern)){
							for(int s=0;s<variantlist.size();s++){

								boolean check2 = false;
								for(int i=0;i<infocardpicturelist.size();i++){
									tmpstr = variantlist.get(s).getFcdcicode().trim();
									if(infocardpicturelist.get(i).getAbbr().trim().equals(tmpstr)){
										check2 = true;
										break;
									}
								}
								if(!variantlist.get(s).getFcpicture().trim().isEmpty()){
									check2 = false;
									for(int i=0;i<infocardpicturelist.size();i++){
							
										tmpstr = variantlist.get(s).getFcpicture().trim().replaceAll(jpg, "");
										if(infocardpicturelist.get(i).getFilename().trim().equals(tmpstr)){
											check2 = true;
											break;
										}
									}
									
									if(!check2){
	
										infocardpicturebean = new InfocardPictureBean();
										infocardpicturebean.setAbbr(variantlist.get(s).getFcdcicode().trim());
										tmpstr = variantlist.get(s).getFcpicture().trim().replaceAll(jpg, "");
										
										infocardpicturebean.setFilename(tmpstr);
										// The folder is the first 15 characters of the file name;
										// a shorter name throws StringIndexOutOfBoundsException
										// into the catch.
										infocardpicturebean.setFolder(tmpstr.substring(0, 15));
										infocardpicturebean.setLine(l+less+"b"+greater+Integer.toString(variantlist.get(s).getIfcline())+less+slash+"b"+greater+sp+w+sp+less+"b"+greater+variantlist.get(s).getWordno()+less+slash+"b"+greater);
										infocardpicturebean.setName(f+variantlist.get(s).getFinal_checking().trim());
										// splitDateTime yields the date in slot 0 and the time in
										// slot 1.
										datetime = UEDateUtil.splitDateTime(variantlist.get(s).getFinal_checking_datetime().toString());
										infocardpicturebean.setDate(d+datetime[0]);
										infocardpicturebean.setTime(datetime[1]);
										infocardpicturebean.setServer(server);
										ConnectionFactory.closeResultSet(rs);
										// The final text is the FCCHKTEXT of the last row found
										// for the file name with ".jpg" appended.
										rs = editionresult.searchFinaltextByPicture(mp, stmt, infocardpicturebean.getFilename()+jpg);
										
										while(rs.next()){
											infocardpicturebean.setFinaltext(rs.getString("FCCHKTEXT"));
										}
										infocardpicturelist.add(infocardpicturebean );
										infocardpicturebean = null;	
									}
								}						
							}
						}

					}
					
				}else{
					
					edspicturelist = new ArrayList<EdsPictureBean>();
					editionresult = new EditionResultService ();
					for(int e=0;e<sorted.size();e++){
						
						variantlist = variant.get(sorted.get(e).trim());
						
						for(int i=0;i<variantlist.size();i++){
							tmpstr = (i==0?"":tmpstr+" ")+variantlist.get(i).getContent();
							if(idgroup ==0){
								break;
							}
						}
						if(tmpstr.equals(pattern)){
							for(int s=0;s<variantlist.size();s++){
								boolean check2 = false;
								if(!variantlist.get(s).getFcpicture().trim().isEmpty()){
									check2 = false;
									for(int i=0;i<edspicturelist.size();i++ ){
										tmpstr = variantlist.get(s).getFcpicture().trim().replaceAll(jpg, "");
										if(edspicturelist.get(i).getFilename().trim().equals(tmpstr)){
											check2 = true;
											break;
										}
									}
									if(!check2){
										edspicturebean = new EdsPictureBean();
										edspicturebean.setEds(variantlist.get(s).getFcdcicode().trim());
										tmpstr = variantlist.get(s).getFcpicture().trim();
										// The eds folder is the first 5 characters of fcpicture,
										// and vp joins its second and third dot-separated pieces,
										// so "ABCDE.12.34.jpg" gives "12.34"; fewer pieces throw
										// into the catch.
										edspicturebean.setFolder(tmpstr.substring(0, 5));
										edspicturebean.setFilename(tmpstr.replaceAll(jpg, ""));
										
										splitpic = tmpstr.split("\\"+spot);
										tmpstr = splitpic[1]+spot+splitpic[2];
										edspicturebean.setVp(tmpstr);
										edspicturebean.setLine(l+less+"b"+greater+Integer.toString(variantlist.get(s).getIfcline())+less+slash+"b"+greater+sp+w+sp+less+"b"+greater+variantlist.get(s).getWordno()+less+slash+"b"+greater);
										edspicturebean.setName(f+variantlist.get(s).getFinal_checking().trim());
										datetime = UEDateUtil.splitDateTime(variantlist.get(s).getFinal_checking_datetime().toString());
										edspicturebean.setDate(d+datetime[0]);
										edspicturebean.setTime(datetime[1]);
										edspicturebean.setServer(server);
										ConnectionFactory.closeResultSet(rs);
										rs = editionresult.searchFinaltextByPicture(mp, stmt, edspicturebean.getFilename()+jpg);
										while(rs.next()){
											edspicturebean.setFinaltext(rs.getString("FCCHKTEXT"));
										}
										edspicturelist.add(edspicturebean);
										edspicturebean = null;
									}
								}	
	
							}
						}
					}
				
				}
				// The list returned matches the check: infocard pictures for 1, eds pictures for
				// 2.
				return ue.getSELVAVIAMessage("true",0,check==1?infocardpicturelist:edspicturelist,"",messagelist);
			}else if(check==3){
				ctypattern = new CtypatternDAO();
				ConnectionFactory.closeResultSet(rs);
				// Links with status 1 are the ones that can be checked; cty rows are all listed,
				// but a box is checked only when the cty row itself has status 1 and its id is
				// linked.
				rs = ctypattern.searchCtyPatternByIdPattern(ep, stmt, idpattern);
				if(rs.next()){
					idctypattern = new ArrayList<Integer>();
					do{
						if(rs.getInt("status")==1){
							idctypattern.add(rs.getInt("idcty"));
						}
					}while(rs.next());
				}else{
					idctypattern = null;
				}
				ConnectionFactory.closeResultSet(rs);
				rs = ctypattern.searchAllCty(ep, stmt);
				
				if(rs.next()){
					html = "";
					html = html+nl+less+"fieldset"+greater+nl;
					do{
						tmpboolean = false;
						if(rs.getInt("status")==1){
							if(idctypattern!=null){
								for(int i=0;i<idctypattern.size();i++){
									if(idctypattern.get(i)==rs.getInt("id")){
										tmpboolean = true;
										break;
									}
								}
							}
						}
						html = html+less+"input type="+quote+"checkbox"+quote+"name="+quote+"cty"+quote+" value="+quote+rs.getString("cty").trim()+" "+quote+"id="+quote+rs.getInt("id")+quote;
						if(tmpboolean){
							html = html+ " checked ";
						}
						// Each box is labelled with the cty and its description in brackets joined
						// by sp, and followed by nl; no cty rows gives message 86.
						html = html+greater+rs.getString("cty").trim()+sp+"("+rs.getString("description").trim()+")"+nl;
					}while(rs.next());
					html = html+less+slash+"fieldset"+greater;
					return ue.getSELVAVIAMessage("true",0,null,html,messagelist);
				}else{
					idmessage = 86;
					return ue.getSELVAVIAMessage("false",idmessage,null,"ContentService.getPictureCommentary(1649)",messagelist);
				}
			}else if(check==4){
				ctypattern = new CtypatternDAO();
				// A null or empty id array gives message 81 before anything is deleted.
				if(id==null||id.length==0){
					idmessage = 81;
					return ue.getSELVAVIAMessage("false",idmessage,null,"ContentService.getPictureCommentary(1676)",messagelist);
				}
				while(true){
					// All cty links of the pattern are deleted first, then each id in order is
					// added, every step repeating until the DAO returns true; success is message
					// 82.
					if(ctypattern.deleteCtyPatternByIdPattern(ep, stmt, idpattern)){
						break;
					}
				}
			
				for(int i=0;i<id.length;i++){
					
					while(true){
						if(ctypattern.add(ep, stmt, idpattern, id[i],iduser)){
							break;
						}
					}
				}
				return ue.getSELVAVIAMessage("true",82,null,"",messagelist);
			}else{
					// The emendation path deletes the em data of the word or group, adds an em
					// pattern until it returns a nonzero id, then adds the emendation with that id
					// and the timestamp; success is message 84. idpattern is reset first, so the
					// earlier match plays no part here.
					while(true){
						if(patterndao.deleteEM(flag==1?idword:idgroup, flag, stmt, ep)){
							break;
						}
					}
					tmpstr = pattern;
					idpattern = 0;
					while(true){
						if((idpattern=patterndao.addEmPattern(ep, stmt, rs, idword,tmpstr,0, 1,idgroup, idpage, iduser))==0){
						}else{
							break;
						}
					}
					while(true){
						if(patterndao.addEmendation(ep, stmt, rs, idword,tmpstr,0, 1, idgroup, idpage, iduser,idpattern,tm)){
							break;
						}
					}
					return ue.getSELVAVIAMessage("true",84,null,"",messagelist);
			}	
		}catch (Exception e){
			e.printStackTrace();
			// The error bean carries the flag value as text.
			return ue.getSELVAVIAMessage("ContentService", "getPictureCommentary ", 0, Integer.toString(flag), messagelist, e);	
		}finally {
			ConnectionFactory.closeResultSet(rs);
			rs = null;
			ConnectionFactory.closeStatement(stmt);
			stmt = null;
			if(messagelist!=null){
				messagelist.clear();
				messagelist=null;
			}
			commonservice = null;
			ue= null;
		}
	}

	/**
	 * Looks up the pattern label for the given fcrid and returns it as an HTML fragment.
	 */
	/*下面的变量名称里	
		  isExtraword ---> word 为extraword
		  isEM     ---->是否有em值
	*/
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
            // isExtraword stays true only while every ABT row's content is "*": the first row sets
            // it, and later rows keep it only if it is already true and they are "*" too. Contents
            // "*","*" give true; "*","x" give false.
            do{
            	if(idword==0){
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
            	    
            	// The ids come from the last ABT row, while every row's content is joined with
            	// spaces as the text to show.
            	idword= rs.getInt("idword");
	            	idgroup= rs.getInt("idgroup");
	            	idh=rs.getInt("idh");
	            	unitno=rs.getInt("unitno");
	            tmpstr = tmpstr.isEmpty()?Interchange.U2U(rs.getString("content")).trim():
	            	tmpstr+" "+Interchange.U2U(rs.getString("content")).trim();
            }while(rs.next());
            
            //检索patter
            patterndao=new PatternDAO();
            flag= fcrid.substring(0,2).equals(mgroup)||fcrid.substring(0,2).equals(egroup)?2:1;
            ConnectionFactory.closeResultSet(rs);
            rs=patterndao.searchPatternByIdwordGroup(ep, stmt, flag==1?idword:idgroup,flag);
            if(!rs.next()){
	            idmessage=90;//没有查到pattern的数据
	            return ue.getSELVAVIAMessage("false",idmessage,null,"patterndao.searchPatternByIdwordGroup",messagelist);
	        }
            // Counts the patterns and the chosen ones; a chosen pattern with emen_datetime or with
            // em 1 or 2 sets isEm.
            do{
            	countpattern++;
            	if(rs.getInt("choose")==1){
            		countchoose++;
            		if(rs.getTimestamp("emen_datetime")!=null){
            			isEm =true;
            		}
            		if(rs.getInt("em")==1||rs.getInt("em")==2){
            			isEm =true;
            		}
            		
            	}
            }while(rs.next());
            // With exactly one chosen pattern its text replaces the joined ABT content; rs.first()
            // needs a scrollable result set.
            if(countchoose==1){//有一个选中的
            	tmpstr="";
	            rs.first();//将游标移动到开头
	            do{
	            	if(rs.getInt("choose")==1){
	            		tmpstr=Interchange.U2U(rs.getString("content"));
	            		break;
	            	}
	            }while(rs.next());
            }
	        
            tmpstr=HtmlEntities.encode(tmpstr);
            
            //footnote  检索
            ConnectionFactory.closeResultSet(rs);
            // Any footnote row for the word or group adds underline to the style.
            rs=footnotedao.searchFootnoteByIdwordgroup(ep,stmt, flag==1?idword:idgroup, flag);
            if(rs.next()){
		         do{
		        	 countfootnote++;
		         }while(rs.next());
            }
	
	         StringBuilder sb1=new StringBuilder();
			 // The id attribute is single-quoted, so quotes in fcrid become &#39;.
			 sb1.append(less+label+" "+id+equal+quote+HtmlEntities.encode(fcrid.trim()).replace(quote,"&#39;")+quote+" ");
			 // One chosen pattern gives a bare label when no italic, underline or green applies,
			 // and a style with those otherwise. Zero chosen gives blue, several give red, with
			 // italic and underline added as needed.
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
           // The label markup is returned as the bean description with message id 0.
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
