package selvavia.editing.contentservice;

import java.sql.Connection;
import selvavia.exception.SelvaViaBean;

/**
 * The ContentService class handles requests on pages, notes and comments
 * coming from the GUI layer and forwards them to the database layer.
 */
public class ContentService {

    /**
     * It is used when the fragment menu is activated on the working page:
     * creation of the table with all the variants and the notes.
     * @param mp the connection to the first database;
     * @param ep the connection to the editing database;
     * @param fcrid the id of the fragment.
     * @return the resulting SelvaViaBean.
     */
    public SelvaViaBean setVariantTable(Connection mp, Connection ep, String fcrid) {
        // Code 1 selects the variant table and code 2 the footnote view in the same helper. This
        // table passes 0 for both user and page.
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
        // The event codes belong to each helper on its own, so code 1 here is not the same as code
        // 1 in the aboutVariantTableShowFootnote call above. Each method in this class passes a
        // different code from 1 to 10 to doOtherEventinE2, so a new method needs a code not yet
        // used.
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
        // No first database connection is taken here, so null goes in its place. The text,
        // conclusion and id slots get "" and 0.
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
        // Code 10 gets both connections but no user or page, so 0 fills both of those slots.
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
        // The comment value goes in the same text slot that nl fills for codes 3 and 4.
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
        // The conclusion fills the first int slot after the text. The id stays 0 because the
        // comment is new.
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
        // Only an edit value of exactly 1 updates. Any other value, including 0 or a negative
        // number, goes to the delete branch.
        if (edit == 1) { //comment update
            // Update (8) and delete (9) are the only codes that pass a non-zero comment id in the
            // last slot.
            return doOtherEventinE2(null, ep, 8, fcrid, iduser, idpage, idcomment, conclusion, id);
        } else { //comment cancelling
            return doOtherEventinE2(null, ep, 9, fcrid, iduser, idpage, idcomment, conclusion, id);
        }
    }

}
