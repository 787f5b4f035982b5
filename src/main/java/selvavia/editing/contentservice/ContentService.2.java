package selvavia.editing.contentservice;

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
import selvavia.editing.bean.itap.InfocardBean;
import selvavia.editing.common.SelvaViaDateUtil;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.connection.Excecute;
import selvavia.editing.dao.ABTDAO;
import selvavia.editing.dao.ChkUnitDAO;
import selvavia.editing.dao.FootnoteDAO;
import selvavia.editing.dao.GroupWord_HistoryDAO;
import selvavia.editing.dao.PatternDAO;
import selvavia.editing.dao.SectionDAO;
import selvavia.editing.dao.VariantmssedsDAO;
import selvavia.editing.dao.WordDAO;
import selvavia.editing.elasticsearch.ElasticSearch;
import selvavia.editing.service.CommonService;
import selvavia.editing.ui.table.UnitBean;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;
import selvavia.itapdb.service.BasetextItapService;
import selvavia.itapdb.service.EditiontextService;

public class ContentService {

    /**
     * Resets one unit of a section. It checks the basetext status, runs the ABT reset, clears each
     * EP group in mp, then runs the ABT delete and the search delete and sets the check status.
     * Returns message 79 on success.
     */
    public SelvaViaBean resetUnit(Connection mp,Connection ep,String fcrid,int unit,int iduser) {
        ResultSet rs=null;
        Statement stmt=null;
        SELVAVIAException ue=null;
        CommonService commonservice=null;
        List<MessageBean> messagelist=null;

        int idmessage=0;
        SelvaViaBean uebean=null;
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
        
        ChkUnitDAO chkunitdao=null;
        
        try{
            commonservice=new CommonService();
            messagelist=commonservice.searchSystemMessage(ep,stmt, rs);
            ue=new selvavia.exception.SELVAVIAException();
            
            if(messagelist==null){
                    return ue.getSELVAVIAMessage("false",idmessage, null, "",messagelist); 
            }
            uebean=checkBasetextStatus(ep,fcrid,4);
            
            if(uebean.getValue().trim().equals("false")){
                return uebean;
            }
            else{
                // An empty status description returns message 66 before any parse is tried.
                if(uebean.getDescription().trim().isEmpty()){
                    idmessage=66;
                    return ue.getSELVAVIAMessage("false",idmessage, null, "",messagelist); 
                }
                else{
                    status=Integer.parseInt(uebean.getDescription().trim());
                    // Only a status of 2 or below may be reset; a higher one returns message 67. A
                    // description that is not a number makes parseInt throw and ends in the catch.
                    if(status>resetstatus){
                        idmessage=67;
                        return ue.getSELVAVIAMessage("false",idmessage, null, "",messagelist); 
                    }
                    else{
                        headerkey=commonservice.searchHeaderEPKey(ep, stmt, rs, fcrid, 4);
                        datetime=SelvaViaDateUtil.dbgetCurrentDateTimeStamp();
                        
                        // Without header keys this returns message 6. Otherwise index 9 of the
                        // list is used as idh.
                        if(headerkey==null){
                            idmessage=6;
                            return ue.getSELVAVIAMessage("false",idmessage, null, "",messagelist); 
                        }
                        else{
                            idh=Integer.parseInt(headerkey.get(9));
                            sectiondao= new SectionDAO();
                            rs=sectiondao.searchByFcrid(ep, stmt, fcrid);
                            
                            // If there is no section row for fcrid, this returns message 8.
                            if(rs==null||rs.next()==false){
                                idmessage=8;
                                return ue.getSELVAVIAMessage("false",idmessage, null, "",messagelist);
                            }
                            else{
                                startunit=Integer.parseInt(rs.getString("fcbegcsnum").trim());
                                // A unit of 0 selects the first unit of the section, fcbegcsnum.
                                if(unit==0)
                                {
                                    unit=startunit;
                                }
                                abtdao=new ABTDAO();
                                // Each do-while in this method repeats its step until it returns
                                // true. There is no limit on attempts, so the next step only
                                // starts after the previous one reports success.
                                do{
                                    tmpboolean=abtdao.resetUnit(ep, stmt, idh,unit,iduser,datetime);
                                }while(tmpboolean==false);
                                // This lookup runs after the unit reset and before abtdao.delete
                                // for the same idh and unit. Keep it ahead of the delete so the
                                // group ids are read before that step runs.
                                rs=abtdao.searchFcgroupidByIdhunit(ep, stmt, idh, unit);
                                if(rs.next()!=false){
                                    groupid= new HashMap<String,Integer>();
                                    do{
                                        // Only group ids starting with "EP" are reset in mp. The
                                        // map acts as a set, so each id is reset once even when
                                        // many rows share it. An id shorter than two characters
                                        // makes substring throw, which lands in the catch after
                                        // the unit reset above has already run.
                                        if(rs.getString("fcgroupid").trim().substring(0, 2).equals("EP")){
                                            groupid.put(rs.getString("fcgroupid").trim(), 0);
                                        }
                                    }while(rs.next()!=false);
                                    for (Map.Entry<String, Integer> entry : groupid.entrySet()) {
                                        tmpstr=entry.getKey().trim();
                                        do{
                                            tmpboolean=resetGroupid(mp, tmpstr);
                                        }while(tmpboolean==false);
                                    }
                                }
                                do{
                                    tmpboolean=abtdao.delete(ep, stmt, idh, unit);
                                }while(tmpboolean==false);
                                ElasticSearch elasticsearch=new ElasticSearch();
                                do{
                                    tmpboolean=elasticsearch.deletebyidhunit(idh, unit,stmt,ep);
                                }while(tmpboolean==false);
                                
                                chkunitdao=new ChkUnitDAO();
                                do{
                                    // As the last step, the check status of this idh and unit is
                                    // set to 1.
                                    tmpboolean=chkunitdao.updateStatusByIdhUnitno(ep, stmt, idh, unit, 1);
                                }while(tmpboolean==false);
                                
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
     * false, and the caller's loop then tries again.
     */
    private boolean resetGroupid(Connection mp,String fcgroupid){
        boolean autocommit=true;
        try{
            // The caller's autocommit setting is saved before it is turned off and restored in the
            // finally block, so the connection leaves in the mode it came in. If getAutoCommit
            // itself throws, the finally block sets autocommit to true.
            autocommit=mp.getAutoCommit();
            mp.setAutoCommit(false);
            // basetext is matched on fcgroupid and editiontext on fcbasegrpid. The editiontext
            // update also blanks fcbasegrpid itself, so a second run matches no rows there.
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
     * Builds one UnitBean per unit from fcbegcsnum to fcendcsnum inclusive. For example, 3 to 5
     * gives units 3, 4 and 5. Each bean holds the text of the unit's first line and a status. Only
     * units that have basetext rows get a chkunit entry.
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
        int flagstatus=2;        
        
        int abtstatus=0;        
        
        ArrayList<Integer> line=null;
        boolean repeat=false;
        
        String tmpstr=null;
        
        String firstline="";
        String sp=space;
        int count=0;
        
        ChkUnitDAO chkunitdao=null;
        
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
        
        String omit="^";
        
        String[] style=null;
        
        ArrayList<InfocardBean> infocardlist=null;
        
        EditiontextService editionservice=null;
        
        try{
            commonservice=new CommonService();
            messagelist=commonservice.searchSystemMessage(ep,stmt, rs);
            ue=new selvavia.exception.SELVAVIAException();
            
            
            if(messagelist==null){
                    return ue.getSELVAVIAMessage("false",idmessage, null, "",messagelist); 
            }
            
            
            sectiondao= new SectionDAO();
            rs=sectiondao.searchByFcrid(ep, stmt, fcrid);
            
            if(rs.next()==false){
                idmessage=8;
                return ue.getSELVAVIAMessage("false",idmessage, null, "",messagelist); 
            }
            else{
                startunit=Integer.parseInt(rs.getString("fcbegcsnum").trim());
                endunit=Integer.parseInt(rs.getString("fcendcsnum").trim());
                headerkey=commonservice.searchHeaderEPKey(ep, stmt, rs, fcrid, 4);
                
                if(headerkey==null||headerkey.size()==0){
                    idmessage=6;
                    return ue.getSELVAVIAMessage("false",idmessage, null, "",messagelist); 
                }
                else{
                    infocardlist=new ArrayList<InfocardBean>();
                    commonservice.searchInfocardByTextCode(mp, stmt, rs, headerkey.get(4),infocardlist);
                    basetextitapservice=new BasetextItapService();
                    unitlist=new ArrayList<UnitBean>();
                    chkunitdao=new ChkUnitDAO();
                    // These maps are created once, before the unit loop, and keep filling across
                    // all units of the section. They are not reset per unit.
                    basetextmap0=new HashMap<Integer,ArrayList<String>>();
                    basetextmap1=new HashMap<String,BasetextBlockBean>();
                    basetextgroupmap=new HashMap<String,ArrayList<GroupBean>>();
                    sb=new StringBuilder();
                    
                    for(int i=startunit;i<=endunit;i++){
                        unitbean=new UnitBean();
                        unitbean.setIdh(Integer.parseInt(headerkey.get(9)));
                        unitbean.setUnit(Integer.toString(i));
                        firstline="";
                        rs=basetextitapservice.searchAdjustedBasetext(mp,headerkey.get(4).trim(),Integer.toString(i),stmt);
                        if(rs!=null&&rs.next()!=false){
                            line=new ArrayList<Integer>();
                            editionservice=new EditiontextService();
                            count=0;
                            do{
                                String fcrid2=rs.getString("fcrid").trim();
                                String fcwordorg=rs.getString("fcword_org").trim();
                                
                                // One word equal to "^" in any unit stops the whole listing with
                                // message 24. Units built up to that point are not returned.
                                if(fcwordorg.equals(omit)){
                                    idmessage=24;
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
                                    
                                    // line keeps each distinct fccsline once, in the order first
                                    // seen, so line.get(0) is the first line number of the unit.
                                    if(line.size()!=0){
                                        repeat=false;
                                        for(int j=0;j<line.size();j++){
                                            // The Integer is unboxed here, so values are compared,
                                            // not references.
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

                                    // Words on the first line are joined with space. For example,
                                    // words "a" and "b" on line 4 and "c" on line 5, with space "
                                    // ", give "a b".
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

                                    // Only rows of type "G" go into the group map, keyed by the
                                    // trimmed fcgroupid. Every row goes into basetextmap1, keyed
                                    // by fcrid.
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
                                    
                                    count++;

                                }
                            }while(rs.next()!=false);
                            
                            unitbean.setIdstatus(abtstatus);
                            sb.setLength(0);
                            unitbean.setDetail("");
                            
                        }
                        else{
                            // -1 marks a unit with no basetext rows. Such a unit gets no chkunit
                            // entry and keeps the status -1.
                            unitbean.setIdstatus(-1);
                            unitbean.setDetail("");
                        }
                        
                        
                        // The unit's word count is stored through chkunitdao.add, repeated until
                        // it returns true. If a status row is then found, its status replaces the
                        // 0 set above.
                        if(unitbean.getIdstatus()!=-1){
                            do{
                                repeat=chkunitdao.add(ep, stmt, Integer.parseInt(headerkey.get(9)), i,count);
                            }while(repeat==false);

                            rs=chkunitdao.searchStatusByIdhUnitno(ep, stmt, unitbean.getIdh(), Integer.parseInt(unitbean.getUnit()));
                            if(rs.next()!=false){
                                unitbean.setIdstatus(rs.getInt("status"));
                            }
                        }
                                
                        unitbean.setStatus(commonservice.getStatus(Integer.toString(unitbean.getIdstatus()).trim(), flagstatus));
                        unitbean.setContent(firstline);
                        unitlist.add(unitbean);
                        unitbean=null;
                    }
                    // The list can only be empty when fcendcsnum is below fcbegcsnum. In that case
                    // null is returned instead of an empty list.
                    return ue.getSELVAVIAMessage("true",idmessage, unitlist.size()==0?null:unitlist, "",messagelist);
                }
            }
            
        }catch(Exception e){
            e.printStackTrace();
            return ue.getSELVAVIAMessage("ContentService", "searchUnitBySection ",0,"", messagelist,e);
        }
    }


    private String eds="EDS";
    private String mss="MSS";
    /**
     * Only the first card whose abbr matches is checked. Type EDS returns 2 and MSS returns 1. Any
     * other type, no match, or an exception while checking returns 3.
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

    private int maxlength=900;
    String mgroup="MP";
    String egroup="EP";
    String spot=".";
    WordDAO worddao=null;
    FootnoteDAO footnotedao=null;
    int freq=0;
    PatternDAO patterndao=null;
    VariantmssedsDAO variantmssedsdao=null;

    /**
     * Creates the four DAO fields, which stay null until this method runs.
     */
    private void createobject_getStyleString(){
        
        worddao=new WordDAO();
        footnotedao=new FootnoteDAO();
        patterndao=new PatternDAO();
        variantmssedsdao=new VariantmssedsDAO();
        
    }
    
}
