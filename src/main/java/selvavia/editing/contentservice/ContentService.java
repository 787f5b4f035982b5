package selvavia.editing.contentservice;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.bean.itap.CollectionBean;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.dao.HeaderDAO;
import selvavia.editing.dao.SectionDAO;
import selvavia.editing.database.table.Section;
import selvavia.editing.database.table.SectionCollection;
import selvavia.editing.service.CommonService;
import selvavia.editing.ui.table.SectionBean;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.BasetextItapService;
import selvavia.itapdb.service.MPCollectionService;

/**
 * Builds and syncs section rows for a level-3 header, and reads basetext status. Every result,
 * including failures, is returned as a SelvaViaBean.
 */
public class ContentService {
	/**
	 * Constructor.
	 */
    public ContentService(int flag) {
        createobject_getStyleString();
    }

    public ContentService() {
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
            messageList = commonService.searchSystemMessage(ep, stmt, rs);
            ue = new SELVAVIAException();
            if (messageList == null) {
                // Without system messages no message text can be built, so the call ends with id 5
                // before any MP lookup.
                return ue.getSELVAVIAMessage("false", idMessage , null, "", messageList);
            }
            mpCollectionService = new MPCollectionService();
                        
			/* FCFNLEVEL=3 */
            rs = mpCollectionService.searchHeaderByFchFnlevel(mp, "3", fcridh3, stmt, "4");
            if (rs != null) {
                if (rs.next()) {
                    
                    int sectiontosearch = 4;
                    sectionArr = new ArrayList<String>();
                    sectionMap = mpCollectionService.setCollectionBean(rs, sectiontosearch , sectionArr);                                      
                    
                    //Get Series, Basetext, Sutta id and edition
                    sectionDataAccess = new SectionDAO();
                    //get Series,Basetext and Sutta Data from UKBCE
                    headerDataAccess = new HeaderDAO();                  
                    // The EP key list is read by position: index 0 is the series, 2 the basetext,
                    // 5 the sutta and 4 the edition. It must hold at least six entries. A
                    // non-numeric id throws NumberFormatException, which the catch block turns
                    // into an error bean.
                    headerKey = commonService.searchHeaderEPKey(ep, stmt, rs, fcridh3, 3);
                    if (headerKey != null && headerKey.size() != 0) {
                        idSeries = Integer.parseInt(headerKey.get(0));
                        idBasetext = Integer.parseInt(headerKey.get(2));
                        idSutta = Integer.parseInt(headerKey.get(5));
                        fcEdition = headerKey.get(4);
                    }
                    else {
                    	
                        // Message 6 is returned when EP has no key for this header.
                        return ue.getSELVAVIAMessage("false", 6, null, "", messageList);
                    }

                    //Get existing section from UKBCE EP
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
                        // This is the same list on every pass of the outer loop. Pairing its rids
                        // with sectionArr makes sectionArr's order the order of the returned rows.
                        // A missing fcridh3 key ends in the catch block.
                        section = sectionMap.get(fcridh3);
                        for (int k = 0; k < section.size(); k++) {
                            beg = 0;
                            end = 0;
                            kh = 0;
                            messageNo = 0;
                            if (((CollectionBean) section.get(k)).getFcrid().trim().equals(sectionArr.get(ii).trim())) {
                                sb1 = new SectionBean();
                                sb1.setId(((CollectionBean) section.get(k)).getFcrid().trim());
                                sb1.setTitle(((CollectionBean) section.get(k)).getFcname().trim());
                                sb1.setLine(((CollectionBean) section.get(k)).getFcbcsline().trim() + "-" + ((CollectionBean) section.get(k)).getFcecsline().trim());
                                sb1.setNumber(((CollectionBean) section.get(k)).getFcbegcsnum().trim() + "-" + ((CollectionBean) section.get(k)).getFcendcsnum().trim());
                                // sbLine is shared across sections, so it is emptied here to hold
                                // only this section's lines.
                                sbLine.setLength(0);
                                beg = Integer.parseInt(((CollectionBean) section.get(k)).getFcbegcsnum().trim());
                                end = Integer.parseInt(((CollectionBean) section.get(k)).getFcendcsnum().trim());
                                // Walks the inclusive number range. For example, beg 3 and end 5
                                // gives numbers 3, 4 and 5. If beg is greater than end the loop
                                // does not run and the detail stays empty.
                                for (int j = beg; j <= end; j++) {
//                                  Get 1st line of the edition in detail format in what it will be available in UKBCE
                                    rs = basetextItap.searchFirstLastLineAdjustedBasetext(mp, fcEdition, Integer.toString(j), stmt, 1);
                                    // A number with no rows gets message 7 text in its place, and
                                    // the loop goes on to the next number.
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
                                    // The extra nl leaves a blank line between numbers in the
                                    // detail.
                                    sbLine.append(nl);
                                }
                                sb1.setDetail(sbLine.toString());
                                // If sectionRep is null or empty, EP has no sections for this
                                // sutta, so every section is added.
                                if (sectionRep != null && sectionRep.size() != 0) {//To handle first time
                                    status = false;
                                    for (int sec = 0; sec < sectionRep.size(); sec++) {
                                        // Matching is by trimmed rid. A matching name needs no
                                        // write. A changed name is updated, and the update is
                                        // repeated until it reports success.
                                        if (((Section) sectionRep.get(sec)).getFcrid().trim().equals(((CollectionBean) section.get(k)).getFcrid().trim())) {
                                            status = true;
                                            //update this record if the name changed
                                            if (((Section) sectionRep.get(sec)).getFcname().trim().equals(((CollectionBean) section.get(k)).getFcname().trim())) {
                                                break;
                                            } else {
                                                do {
                                                    status = sectionDataAccess.updateSection(ep, stmt, ((CollectionBean) section.get(k)));
                                                } while (status == false);
                                            }
                                        }
                                    }
                                    // No EP section matched this rid. A key of 0 from addSection
                                    // means nothing was added, so the add is repeated. The
                                    // returned key kh then links the new section to its series,
                                    // basetext and sutta header.
                                    if (status == false) {
                                        do {
                                            kh = sectionDataAccess.addSection(rs, ep, stmt, ((CollectionBean) section.get(k)), idSeries, idBasetext, idSutta);
                                        } while (kh == 0);
                                        do {
                                            status = headerDataAccess.addHeader(ep, stmt, idSeries, idBasetext, idSutta, kh);
                                        } while (status == false);
                                    }
                                } else {                                    
                                    // This is the first-time path: every section is added and
                                    // linked the same way as above.
                                    do {
                                        kh = sectionDataAccess.addSection(rs, ep, stmt, ((CollectionBean) section.get(k)), idSeries, idBasetext, idSutta);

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
                    // Success carries only the sections whose rid appeared in sectionArr.
                    ueBean = new SelvaViaBean();
                    ueBean.setValue("true");
                    ueBean.setData(sectionBean_ls);
                    return ueBean;
                } //If header is empty or not having rid
                else {
                    // Message 4 covers both cases: no header row, or no result set at all.
                    return ue.getSELVAVIAMessage("false", 4, null, "", messageList);
                }
            } else {
                return ue.getSELVAVIAMessage("false",4, null, "", messageList);
            }            
        } catch (Exception e) {
            e.printStackTrace();           
            // Any exception, including parse errors and database errors, comes back as an error
            // bean with code 0 and the exception.
            return ue.getSELVAVIAMessage("ContentService", "editing_sectiontable ", messageErrorCode, "", messageList, e);
        } finally {
            // Return expressions have already been evaluated when this block runs. It then closes
            // rs and stmt and empties messageList.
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
            // Only flag 4 reads the status. Any other flag returns "false" with id 0 and
            // "Basetext".
            if (flag == 4) {
                sectionDataAccess = new SectionDAO();
                rs = sectionDataAccess.searchBasetextStatus(ep, stmt, rid);                
                if (rs != null) {
                    if (rs.next()) {                        
                        messageErrorCode=0;
                        // The status column is returned as text in the bean's value slot alongside
                        // "true".
                        return ue.getSELVAVIAMessage("true", messageErrorCode, null,Integer.toString(rs.getInt("status")), messageList);
                    }
                    else {
                       // Message 10 with "Basetext" is returned when no status row exists.
                       messageErrorCode=10;
                        return ue.getSELVAVIAMessage("false", messageErrorCode, null,"Basetext", messageList);
                    }
                } else {
                    // A null result set is reported the same way as an empty one.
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



}
