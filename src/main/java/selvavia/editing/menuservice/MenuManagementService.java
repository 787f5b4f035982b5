/*
 * Serves role permission screens: it lists all roles, and for one role it lists the active menus,
 * the active pages of one menu and the active buttons of one page, each flagged 1 or 0 from the
 * role's link rows. It also saves such flagged lists back. The menu, page and button searches each
 * build a list from a catalog query filtered to status 1, close that result set, then walk the
 * role's link rows and raise matching entries to 1. Each save method reads the role's link rows,
 * updates those matching an input bean and inserts a row for every bean left unmatched. The class
 * has no fields. Each method makes its own DAOs and loads a message list that every result or
 * error is built with, then clears it in finally.
 */
package selvavia.editing.menuservice;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import selvavia.editing.bean.commonbean.MessageBean;
import selvavia.editing.connection.ConnectionFactory;
import selvavia.editing.dao.ButtonDAO;
import selvavia.editing.dao.MenuDAO;
import selvavia.editing.dao.PageDAO;
import selvavia.editing.dao.RoleButtonDAO;
import selvavia.editing.dao.RoleDAO;
import selvavia.editing.dao.RoleMenuDAO;
import selvavia.editing.dao.RolePageDAO;
import selvavia.editing.service.CommonService;
import selvavia.editing.ui.table.ButtonBean;
import selvavia.editing.ui.table.MenuBean;
import selvavia.editing.ui.table.PageBean;
import selvavia.editing.ui.table.RoleBean;
import selvavia.exception.SELVAVIAException;
import selvavia.exception.SelvaViaBean;

/**
 * Reads and saves which menus, pages and buttons each role may use. Every method returns a
 * SelvaViaBean whose value is "true" or "false". Each method first loads the system messages and
 * stops with "false" if they are missing.
 */
public class MenuManagementService {
    
    
    /**
     * this function :to get all data(id,role,description )  from role table
     * @return SelvaViaBean ; data (List<RoleBean> ) ;message (success or error)
     */
    public SelvaViaBean searchAllRole(Connection mp,Connection ep) 
    {
        // Declared before try so finally can reach them, and finally runs after every return
        // below, including the early one when messages are missing.
        ResultSet rs = null;//from finally
        Statement stmt = null;//from finally
        SELVAVIAException ue = null;
        CommonService commonservice = null;
        List<MessageBean> messagelist=null;
        int idmessage = 0;
        SelvaViaBean uebean = null;
        RoleDAO roledao = null;
        RoleBean rolebean = null;

        List<RoleBean> rolelist = null;

        try 
        {   
         // searchSystemMessage
            commonservice = new CommonService();
            // Messages are loaded first because every result and error bean below is built from
            // this list.
            messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
            ue = new SELVAVIAException();
            if (messagelist ==null)
            {
              // idmessage is still 0 here, since no message has been chosen yet.
              return ue.getSELVAVIAMessage("false", idmessage,null,"",messagelist);
            }
            roledao=new RoleDAO();
            rs= roledao.searchAll(ep,stmt);

            // With a null or empty result the loop is skipped and rolelist stays null, so the
            // method still returns true, but with null data rather than an empty list.
            if(rs!=null && rs.next())
            {
                rolelist = new ArrayList<>();
                rolebean = null;
               do
               {
                   rolebean = new RoleBean();
                   rolebean.setId(rs.getInt("id"));
                   // A null description makes trim throw, and the method then ends in the catch
                   // block instead of returning a partial list.
                   rolebean.setDescription(rs.getString("description").trim());
                   rolebean.setRole(rs.getString("role"));
                  
                                      
                   rolelist.add(rolebean);
                   rolebean=null;
               }
               while(rs.next());
            }

            uebean = new SelvaViaBean();               
            uebean.setValue("true");//status
            uebean.setData(rolelist);
            return uebean;
         
        }
        catch(Exception e) 
        {
               e.printStackTrace();
                // Any SQL or runtime error from the DAOs ends here, and the exception is passed
                // along with the class and method names.
                return ue.getSELVAVIAMessage("MenuManagementService",
                 "searchAllRole ",0,"",messagelist,e);     
        }
        finally 
        {
            ConnectionFactory.closeResultSet(rs);
            rs=null;

                ConnectionFactory.closeStatement(stmt);
               stmt=null;

            // By the language rules, finally runs after the return expression has been evaluated,
            // so the list is emptied only once the result has been built.
            if(messagelist!=null)
                {   messagelist.clear();
                    messagelist=null;
                }

            commonservice=null;
            roledao=null;
            rolebean=null;
           
            
        }
    }//searchAllRole

    /**
     * Lists every active menu with status 0, then sets status 1 on each menu named by the role's
     * role-menu rows. Example: active menus 3, 5 and 7 and role rows for 5 give statuses 0, 1 and
     * 0. Returns false with message 10 when the menu query gives no rows, or when the role has no
     * role-menu rows at all.
     */
    public SelvaViaBean searchMenuByIdRole(Connection ep,int idrole) 
    {
        ResultSet rs = null;//from finally
        Statement stmt = null;//from finally
        SELVAVIAException ue = null;
        CommonService commonservice = null;
        List<MessageBean> messagelist=null;
        int idmessage = 0;
        SelvaViaBean uebean = null;
        RoleMenuDAO rolemenudao = null;
        MenuDAO menudao = null;
        MenuBean menubean = null;

        List<MenuBean> menulist = null;

        try 
        {   
         // searchSystemMessage
            commonservice = new CommonService();
            messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
            ue = new SELVAVIAException();
            if (messagelist ==null)
            {
              return ue.getSELVAVIAMessage("false", idmessage,null,"",messagelist);
            }

            menudao=new MenuDAO();
            rs= menudao.searchAll(ep,stmt);
                

            if(rs!=null && rs.next())
            {
                menulist = new ArrayList<>();
               do
               {
                   // Inactive menus are skipped, so the list can be empty even though the query
                   // returned rows, and the role query still runs.
                   if(rs.getInt("status")==1)
                   {
                       menubean = new MenuBean();
                       menubean.setIdmenu(rs.getInt("id"));
                       menubean.setMenuname(rs.getString("name"));
                       menubean.setTag(rs.getString("tag"));
                       // Every entry starts at 0, and only a matching role-menu row below can
                       // raise it to 1.
                       menubean.setStatus(0);
                       menulist.add(menubean);
                       menubean=null;
                   }
                  
               }
               while(rs.next());

                rolemenudao=new RoleMenuDAO();
                // The menu result set must be closed before rs is reassigned, because finally only
                // closes whatever rs holds last.
                ConnectionFactory.closeResultSet(rs);
                rs=rolemenudao.searchByIdrole(ep,stmt,idrole);
                if(rs!=null && rs.next())
                {
                    do
                    {
                        // Each role row is checked against the whole list, so the cost is role
                        // rows times menus. A row whose menu is inactive or absent matches nothing
                        // and is ignored.
                        for (int i=0;i<menulist.size();i++)
                        {
                            // searchByIdrole returns only rows of status 1, so each row read here
                            // marks its menu as 1. Only the first menu with the same id is marked.
                            if(menulist.get(i).getIdmenu()==rs.getInt("idmenu"))
                            {
                                menulist.get(i).setStatus(1);
                                break;
                            }
                        }
                       
                    }
                    while(rs.next());

                    uebean = new SelvaViaBean();               
                    uebean.setValue("true");//status
                    uebean.setData(menulist);
                    // The data is the full menu list, including entries left at 0.
                    return uebean;
                    
                }
                // Reached when menus exist but the role has no role-menu rows, so the caller gets
                // false instead of a list with every status at 0.
                idmessage=10;
                return ue.getSELVAVIAMessage("false",idmessage , null, " rolemenu ", messagelist);     
            }
            // Reached when the menu query returns null or no rows.
            idmessage=10;
            return ue.getSELVAVIAMessage("false",idmessage , null, " menu ", messagelist);     

         
        }
        catch(Exception e) 
        {
               e.printStackTrace();
                return ue.getSELVAVIAMessage("MenuManagementService",
                 "searchMenuByIdRole ",0,"",messagelist,e);     
        }
        finally 
        {
            ConnectionFactory.closeResultSet(rs);
            rs=null;

                ConnectionFactory.closeStatement(stmt);
               stmt=null;

            if(messagelist!=null)
                {   messagelist.clear();
                    messagelist=null;
                }

            commonservice=null;
            rolemenudao=null;
            menudao=null;
            menubean=null;
           
            
        }
    }//searchMenuByIdRole

    /**
     * Writes the status of each input menu bean for the role. Beans whose idmenu already has a
     * role-menu row are updated and the rest are inserted. Stored role-menu rows whose idmenu is
     * not in the input keep their status.
     */
    public SelvaViaBean saveMenuByIdrole(Connection ep,List<MenuBean> arrMenuBean,int idrole)
    {
        ResultSet rs = null;//from finally
        Statement stmt = null;//from finally
        SELVAVIAException ue = null;
        SelvaViaBean uebean = null;
        CommonService commonservice = null;
        List<MessageBean> messagelist=null;
        int idmessage = 0;
        RoleMenuDAO rolemenudao = null;
        boolean repeat = false;
        ArrayList<Integer> exists = null;
        
        try 
        {   
        // searchSystemMessage
            commonservice = new CommonService();
            messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
            ue = new SELVAVIAException();
            if (messagelist ==null)
            {
              return ue.getSELVAVIAMessage("false", idmessage,null,"",messagelist);
            }
            rolemenudao = new RoleMenuDAO();
            rs=rolemenudao.searchByIdrole(ep,stmt,idrole);
            // A null result set skips all writes and returns false with message 10.
            if(rs!=null)
            {
                // 1 marks menus that already have a role-menu row
                exists = new ArrayList<>();
                for(int i=0;i<arrMenuBean.size();i++)
                {
                    exists.add(0);
                }
                // Example: input ids 3, 5 and 9 and stored rows for 5 and 7. Row 5 updates bean 1
                // and makes exists 0, 1, 0. Row 7 matches no bean and is left alone. The loop
                // below then inserts rows for 3 and 9.
                while (rs.next())
                {
                    for(int i=0;i<arrMenuBean.size();i++)
                    {
                        if (rs.getInt("idmenu")==arrMenuBean.get(i).getIdmenu())
                        {
                            exists.set(i,1);
                            do
                            {
                               // The update is repeated until the DAO returns true. The loop exits
                               // only on a true return or when the DAO throws, which leads to
                               // catch.
                               repeat = rolemenudao.updateRoleMenuStatusByIdRole(ep,stmt,arrMenuBean.get(i).getIdmenu(),idrole,arrMenuBean.get(i).getStatus());
                            }
                            while (!repeat);
                            // Only the first bean with a matching idmenu is updated and marked. A
                            // later duplicate of the same id keeps 0 in exists and is inserted again
                            // below.
                            break;
                        }
                    }
                }
                for(int i=0;i<exists.size();i++)
                {
                    if(exists.get(i)==0)
                    {
                        do
                        {
                            // Same rule as the update: addRoleMenu is called again until it
                            // returns true.
                            repeat = rolemenudao.addRoleMenu(ep,stmt,arrMenuBean.get(i).getIdmenu(),idrole,arrMenuBean.get(i).getStatus());
                        }
                        while(!repeat);
                    }
                }
                // Each retry loop exits only with repeat true, so repeat is false here only when
                // no DAO call ran, which means the input list was empty; that case returns message
                // 13.
                if (repeat)
                {
                    idmessage = 12;
                    return  ue.getSELVAVIAMessage("true", idmessage,null,"",messagelist);
                }
                else
                {
                    idmessage = 13;
                    return  ue.getSELVAVIAMessage("false", idmessage,null,"(Menu)",messagelist);
                } 
            }
            idmessage=10;
            return ue.getSELVAVIAMessage("false",idmessage , null, " role menu", messagelist);   
        }
        catch(Exception e) 
        {
            e.printStackTrace();
            return ue.getSELVAVIAMessage("MenuManagementService",
                 "saveMenuByIdrole ",0,"",messagelist,e);     
        }
        finally 
        {
            ConnectionFactory.closeResultSet(rs);
            rs=null;

                ConnectionFactory.closeStatement(stmt);
               stmt=null;

            if(messagelist!=null)
                {   messagelist.clear();
                    messagelist=null;
                }

            commonservice=null;
            uebean=null;
            ue=null;
        }

    }//saveMenuByIdrole
//___________________________Page________________________


   public SelvaViaBean searchPageByIdRoleIdMenu(Connection ep,int idrole, int idmenu) 
   {
        // Lists the active pages of one menu with status 0, then sets status 1 on pages that the
        // role holds through an active role-page row. Returns false with message 10 when the menu
        // has no pages, or when the role has no role-page rows at all.
        ResultSet rs = null;//from finally
        Statement stmt = null;//from finally
        SELVAVIAException ue = null;
        CommonService commonservice = null;
        List<MessageBean> messagelist=null;
        int idmessage = 0;
        
        PageBean pagebean=null;
        List<PageBean> pagelist = null;
        PageDAO pagedao = null;
        RolePageDAO rolepagedao = null;

        try 
        {   
            // searchSystemMessage
            commonservice = new CommonService();
            messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
            ue = new SELVAVIAException();
            if (messagelist ==null)
            {
              return ue.getSELVAVIAMessage("false", idmessage,null,"",messagelist);
            }

             
            pagedao = new PageDAO();
            
            // Only pages of the given menu are read. Each kept bean takes idmenu from the
            // parameter, not from the row.
            rs=pagedao.searchPageByIdMenu(ep,stmt,idmenu);
            
            
            if(rs!=null && rs.next()) 
            {
                pagelist = new ArrayList<>();

               do
               {
                   if (rs.getInt("status")==1)
                   {
                       pagebean = new PageBean();
                       pagebean.setDescription(rs.getString("description").trim());
                       pagebean.setId(rs.getInt("id"));
                       // A null description or page column makes trim throw, which ends in the
                       // catch block.
                       pagebean.setPage(rs.getString("page").trim());
                       pagebean.setStatus(0);
                       pagebean.setIdmenu(idmenu);
                       pagelist.add(pagebean);
                       pagebean = null;
                   }
                  
               }
               while (rs.next());

                rolepagedao = new RolePageDAO();
                // The page result set is closed before rs is reused, as finally only closes the
                // last one.
                ConnectionFactory.closeResultSet(rs);
                // The query gets only idrole, so rows may name pages outside this menu; such rows
                // match no entry and change nothing.
                rs = rolepagedao.searchPageByIdRole(ep,stmt,idrole);
                if(rs!=null && rs.next()) 
                {
                    do
                    {
                         for(int i=0;i<pagelist.size();i++)
                         {
                             // Unlike the menu search, a role row marks its page only when the
                             // row's own status is 1. A stored 0 leaves the page at 0, for example
                             // a row with idpage 4 and status 0 keeps page 4 at 0.
                             if (rs.getInt("status")==1)
                             {
                              if(rs.getInt("idpage")==pagelist.get(i).getId())
                              {
                                pagelist.get(i).setStatus(1);
                                break;
                              }
                             }
                         }
                    }
                    while(rs.next());
                }
                else
                {
                    // A role with no role-page rows returns false even when pages were found.
                    idmessage=10;
                    return ue.getSELVAVIAMessage("false",idmessage , null, " RolePage ", messagelist);     
                }
                // idmessage is still 0 on this path, and the page list is passed as the data
                // argument.
                return ue.getSELVAVIAMessage("true",idmessage , pagelist, "", messagelist);     
            }
            idmessage=10;
            // Reached when the menu has no page rows or the query returns null; a menu whose pages
            // are all inactive instead goes on with an empty list.
            return ue.getSELVAVIAMessage("false",idmessage , null, " Page", messagelist);     

        }
        catch(Exception e) 
        {
            e.printStackTrace();
                return ue.getSELVAVIAMessage("MenuManagementService",
                 "searchPageByIdRoleIdMenu ",0,"",messagelist,e);     
        }
        finally 
        {
            ConnectionFactory.closeResultSet(rs);
            rs=null;

                ConnectionFactory.closeStatement(stmt);
               stmt=null;

                if(messagelist!=null)
                {   messagelist.clear();
                    messagelist=null;
                }

            commonservice=null;
            ue=null;

        }

    } //searchPageByIdRoleIdMenu


/**
 * Saves page statuses for the role in the same way as the menu save: update when a role-page row
 * exists, insert otherwise. Note the argument orders: the update takes status, idrole and page id,
 * while addRolePage takes page id, idrole and status.
 */
public SelvaViaBean savePageByIdRole(Connection ep,int idrole,List<PageBean> arrPageBean)
    {
        ResultSet rs = null;//from finally
        Statement stmt = null;//from finally
        SELVAVIAException ue = null;
        CommonService commonservice = null;
        List<MessageBean> messagelist=null;
        int idmessage = 0;
        boolean repeat = false;
        RolePageDAO rolepagedao = null;
        ArrayList<Integer> exists = null;

        try 
        {
            // searchSystemMessage
            commonservice = new CommonService();
            messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
            ue = new SELVAVIAException();
            if (messagelist ==null)
            {
              return ue.getSELVAVIAMessage("false", idmessage,null,"",messagelist);
            }
  
            //edit_RolePage
            rolepagedao = new RolePageDAO();
            
            // The role's stored rows are read once, and each is matched against the input to
            // choose update or insert.
            rs = rolepagedao.searchPageByIdRole(ep,stmt,idrole);
            // A null result set skips all writes and returns false with message 10.
            if(rs!=null) 
            {
                // 1 marks pages that already have a role-page row
                exists = new ArrayList<>();
                // exists has one slot per input bean, in the same order, so exists index i always
                // refers to arrPageBean index i.
                for(int i=0;i<arrPageBean.size();i++)
                {
                    exists.add(0);
                }
                while(rs.next()) 
                {
                  for(int i=0;i<arrPageBean.size();i++)
                  {
                      // Only the first bean with this page id is updated and marked. A later bean
                      // with the same id stays 0 and is inserted below.
                      if(rs.getInt("idpage")==arrPageBean.get(i).getId())
                      {
                          exists.set(i, 1);
                          do
                          {
                             // Repeated until the DAO returns true; a thrown exception leaves
                             // through catch.
                             repeat=rolepagedao.updateRolePageStatusByIdRoleIdpage(ep,stmt,arrPageBean.get(i).getStatus(),idrole,arrPageBean.get(i).getId());
                          }
                          while(!repeat);
                          break;
                      }
                  }
                   
                }
                for (int i=0;i<arrPageBean.size();i++)
                {
                    if (exists.get(i)==0)
                    {
                        do
                        {
                            // Repeated until addRolePage returns true.
                            repeat=rolepagedao.addRolePage(ep,stmt,arrPageBean.get(i).getId(),idrole,arrPageBean.get(i).getStatus());
                        }
                        while(!repeat);
                    }
                }
                // repeat is false only when no DAO call ran, that is for an empty input list,
                // which returns message 13.
                if(repeat)
                {
                    idmessage=12;
                    return ue.getSELVAVIAMessage("true",idmessage , null, "", messagelist);     
                }
                else
                {   
                    idmessage=13;
                    return ue.getSELVAVIAMessage("false",idmessage , null, "(RolePage)", messagelist);     
                }

            }
            idmessage=10;
            return ue.getSELVAVIAMessage("false",idmessage , null, " RolePage ", messagelist);
        }
        catch (Exception e)
        {
            e.printStackTrace();
             return ue.getSELVAVIAMessage("MenuManagementService","savePageByIdRole ",0,"",messagelist,e);     
            
        }
        finally 
        {
            ConnectionFactory.closeResultSet(rs);
            rs=null;
 
                ConnectionFactory.closeStatement(stmt);
               stmt=null;

                if(messagelist!=null)
                {   messagelist.clear();
                    messagelist=null;
                }

            commonservice=null;
            ue=null;
            
 
        }
    } 

    /**
     * Lists the active buttons of one page with status 0, then sets status 1 on buttons that the
     * role holds through an active role-button row. Returns false with message 10 when the button
     * table gives no rows, or when the role has no role-button rows.
     */
    public SelvaViaBean searchButtonByIdRoleIdPage(Connection ep,int idrole, int idpage) 
    {
        ResultSet rs = null;//from finally
        Statement stmt = null;//from finally
        SELVAVIAException ue = null;
        CommonService commonservice = null;
        List<MessageBean> messagelist=null;
        int idmessage = 0;
        ButtonDAO buttondao = null;
        ButtonBean buttonbean = null;

        List<ButtonBean> buttonlist = null;
        RoleButtonDAO rolebuttondao = null;


        try 
        {   
             // searchSystemMessage
             commonservice = new CommonService();
             messagelist = commonservice.searchSystemMessage(ep, stmt, rs);
             ue = new SELVAVIAException();
             if (messagelist ==null)
             {
               return ue.getSELVAVIAMessage("false", idmessage,null,"",messagelist);
             }
            buttondao = new ButtonDAO();
             // The whole button table is read, and the page is chosen in the loop below rather
             // than in the query.
             rs = buttondao.searchAll(ep,stmt);
             
            if(rs!=null && rs.next()) 
            {
                buttonlist = new ArrayList<>();

               do
               {
                   // Buttons of other pages and inactive buttons are dropped here. A page with no
                   // buttons therefore yields an empty list and not the " Button " result, which
                   // needs the table itself to be empty.
                   if(rs.getInt("status")==1 && rs.getInt("idpage")==idpage)
                   {
                       buttonbean = new ButtonBean();
                       buttonbean.setId(rs.getInt("id"));
                       buttonbean.setDiv(rs.getString("div").trim());
                       // A null div or description makes trim throw, which ends in the catch
                       // block.
                       buttonbean.setDescription(rs.getString("description").trim());
                       buttonbean.setName(rs.getString("name"));
                       buttonbean.setStatus(0);
                       buttonlist.add(buttonbean);
                       buttonbean=null;
                   }
                  
               }
               while (rs.next());

                rolebuttondao =new RoleButtonDAO();
                
                // The button result set is closed before rs is reused, since finally closes only
                // the last one.
                ConnectionFactory.closeResultSet(rs);
                // Role rows for buttons on other pages match no entry and are ignored.
                rs=rolebuttondao.searchButtonByIdRole(ep,stmt,idrole);
                if(rs!=null && rs.next()) 
                {
                    do 
                    {
                        for(int i=0;i<buttonlist.size();i++)
                        {
                            // Only a role row with status 1 marks its button. Example: rows for
                            // button 8 with status 1 and button 9 with status 0 give 8 the status
                            // 1 and leave 9 at 0.
                            if (rs.getInt("status")==1)
                            {
                              if(rs.getInt("idbutton")==buttonlist.get(i).getId())
                              {
                                  buttonlist.get(i).setStatus(1);
                                  break;
                              }
                            }
                        }
                    }
                    while(rs.next());
                }
                else
                {
                    idmessage=10;
                    return ue.getSELVAVIAMessage("false",idmessage , null, " RoleButton ", messagelist);     
                }
                // idmessage is still 0, and the button list is passed as the data argument.
                return ue.getSELVAVIAMessage("true",idmessage , buttonlist, "", messagelist);     
            }
            idmessage=10;
            return ue.getSELVAVIAMessage("false",idmessage , null, " Button ", messagelist);     
        }
        catch(Exception e) 
        {
            e.printStackTrace();
               return ue.getSELVAVIAMessage("MenuManagementService",
                "searchButtonByIdRoleIdPage ",0,"",messagelist,e);     
        }
        finally 
        {
            ConnectionFactory.closeResultSet(rs);
            rs=null;

            ConnectionFactory.closeStatement(stmt);
            stmt=null;

            if(messagelist!=null)
            {   messagelist.clear();
                messagelist=null;
            }

            commonservice=null;
            ue=null;
           
            
        }

    } //searchButtonByIdRoleIdPage


//___________________________Button________________________


    public SelvaViaBean saveButtonByIdRole(Connection ep,List<ButtonBean> arrButtonBean,int idrole )
    {

        // Saves button statuses for the role: update when a role-button row already exists, insert
        // otherwise. Role-button rows not named in the input keep their status.
        ResultSet rs = null;//from finally
        Statement stmt = null;//from finally
        SELVAVIAException ue = null;
        CommonService commonservice = null;
        List<MessageBean> messagelist=null;
        int idmessage = 0;
        boolean repeat = false;
        RoleButtonDAO rolebuttondao = null;
        ArrayList<Integer> exists = null;


        try 
        {

            
         // searchSystemMessage
         commonservice = new CommonService();
         messagelist = commonservice.searchSystemMessage(ep,stmt,rs);
         ue = new SELVAVIAException();
         if (messagelist ==null)
         {
           return ue.getSELVAVIAMessage("false", idmessage,null,"",messagelist);
         }
  
            //edit_RoleButton
            
            rolebuttondao = new RoleButtonDAO();
            // The role's stored rows are read once and matched against every input bean.
            rs=rolebuttondao.searchButtonByIdRole(ep,stmt,idrole);
            if(rs!=null) 
            {
                // 1 marks buttons that already have a role-button row
                exists = new ArrayList<>();
                for(int i=0;i<arrButtonBean.size();i++)
                {
                    exists.add(0);
                }
                while(rs.next()) 
                {
                  for(int i=0;i<arrButtonBean.size();i++)
                  {
                      // Only the first bean with this button id is updated and marked. Later
                      // duplicates stay 0 and are inserted below.
                      if(rs.getInt("idbutton")==arrButtonBean.get(i).getId())
                      {
                          exists.set(i, 1);
                          do
                          {
                             // Arguments are status, idrole and button id, in the same order as
                             // addRoleButton below. The call is repeated until it returns true.
                             repeat=rolebuttondao.updateRolePageStatusByIdRoleIdpage(ep,stmt,arrButtonBean.get(i).getStatus(),idrole,arrButtonBean.get(i).getId());
                          }
                          while(!repeat);
                          break;
                      }
                  }
                   
                }
                for (int i=0;i<exists.size();i++)
                {
                    if (exists.get(i)==0)
                    {
                        do
                        {
                            // Repeated until addRoleButton returns true; a thrown exception leaves
                            // through catch.
                            repeat=rolebuttondao.addRoleButton(ep,stmt,arrButtonBean.get(i).getStatus(),idrole,arrButtonBean.get(i).getId());
                        }
                        while(!repeat);
                    }
                }
                // repeat is false only when no DAO call ran, which happens only for an empty input
                // list; that returns message 13.
                if(repeat)
                {
                    idmessage=12;
                    return ue.getSELVAVIAMessage("true",idmessage , null, "", messagelist);     
                }
                else 
                {
                    idmessage=13;
                    return ue.getSELVAVIAMessage("false",idmessage , null, "(RoleButton)", messagelist);     
                }
            }
            else 
            {
                // A null result set from the role query skips all writes.
                idmessage=10;
                return ue.getSELVAVIAMessage("false",idmessage , null, " RoleButton ", messagelist);     
            }       
                  
        }
         catch (Exception e)
         {
                e.printStackTrace();
                return ue.getSELVAVIAMessage("MenuManagementService","saveButtonByIdRole ",0,"",messagelist,e);     
         }
        finally 
        {
            ConnectionFactory.closeResultSet(rs);
            rs=null;
 
            ConnectionFactory.closeStatement(stmt);
            stmt=null;

            if(messagelist!=null)
            {   messagelist.clear();
                messagelist=null;
            }

            commonservice=null;
            ue=null;

        }

    }
}
