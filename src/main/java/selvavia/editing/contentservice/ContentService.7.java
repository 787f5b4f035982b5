package selvavia.editing.contentservice;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import selvavia.editing.bean.itap.InfocardBean;
import selvavia.editing.common.SortedMap;
import selvavia.exception.SelvaViaBean;

// Builds footnote text from detail rows and provides the entry points that request
// picture and commentary data.
public class ContentService {
	private String omit = "^";
	private String id = "id";
	String spot = ".";

	// flag: 1 checks detail[1] as a single omit mark, otherwise every word of detail[1] is checked
	private String getFootnoteDetail(String[] detail, int col, int flag, ArrayList<InfocardBean> infocardlist, Map<String, ArrayList<InfocardBean>> infocardmap, ArrayList<String> infocardheader, ArrayList<InfocardBean> edslist, String basetextcontent, int round){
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
				// ft is still empty here, so no leading space is ever added; the mark only appears
				// in round 1.
				ft = new StringBuilder(ft).append((ft.isEmpty()? "" : " ")).append(emft).append(" ").toString();
			}
		}

		// With flag other than 1, the word counts as omitted only if every space-separated word is
		// the omit mark. An empty detail[1] splits to one empty word and is not omitted.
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
			// A status of "2" in detail[col-2] drops the opening parenthesis here and the closing
			// one at the end.
			ft = new StringBuilder(ft).append(iopen).append(detail[1].trim()).append(iclose).append((detail[col-2].trim().equals(second) ? "" : open)).toString();
		}
		tmpstr = "";
		// Infocard columns run from index 2 to col-6, and column j pairs with infocardheader entry
		// j-2.
		for(j=2;j<col-5;j++){
			
			if(!detail[j].isEmpty()){
				
				if(!tmpstr.isEmpty())
					tmpstr = new StringBuilder(tmpstr).append(spotcat).toString();
				infocardlist = infocardmap.get(infocardheader.get(j-2));
				
				// split takes a regex, so the dot is escaped; a bare "." would match every
				// character and leave no pieces.
				spiltout = detail[j].trim().split("\\"+spot);
				// infocardmap must hold every header name; a missing one makes infocardlist null
				// and this size call fails.
				if(spiltout.length!=infocardlist.size()){// not every infocard entry is listed: header with superscript evidence
					tmpstr = new StringBuilder(tmpstr).append(infocardheader.get(j-2).trim()).append(superopen).toString();
					for(k=0; k<spiltout.length; k++){
						if(k!=0)
							tmpstr = new StringBuilder(tmpstr).append(spot).toString();
						// Each dot-separated piece needs at least three characters. If its second
						// character is "0", only the third is kept, so "x05" gives "5" and "x12"
						// gives "12".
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
			// When the piece count equals edslist size, every entry is cited and the whole group
			// collapses to "P<sup>e</sup>".
			if(spiltout.length!=edslist.size()){// not every eds entry is listed: each one with a superscript
				for(k=0; k<spiltout.length; k++){
					if(k!=0){
						tmpstr = new StringBuilder(tmpstr).append(spotcat).toString();
					}
					// Each piece needs at least two characters: "a1" becomes "a<sup>1</sup>".
					tmpstr = new StringBuilder(tmpstr).append(spiltout[k].trim().substring(0, 1)).append(superopen).append(spiltout[k].trim().substring(1,2)).append(superclose).toString();
				}
			}else{
				tmpstr = new StringBuilder(tmpstr).append(pe).toString();
			}
		}

		// Every entry ends with "; ", including the last one.
		ft = new StringBuilder(ft).append(tmpstr).append((detail[col-2].trim().equals(second) ? "" : close)).append(semi).toString();
		
		// Marks the row as "3" (used), so getFootnote's second round skips it and no row is
		// written twice.
		detail[0] = 3+"";
		
		return ft;
	}
	
	/**
	 * Plain-text variant: words are not italicised, groups are joined with "." and partial lists
	 * show the raw column value.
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
			// Row 0 is skipped in both rounds; round 1 takes only rows whose status is "1".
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
				if(Integer.parseInt(detail[0])!=3){
					// Key is detail[col-1] and value detail[col-5], with empty counted as 0. A
					// repeated key keeps the last row's value; non-numeric text throws
					// NumberFormatException.
					maxvalue.put(Integer.parseInt(detail[col-1]), (detail[col-5].isEmpty()? 0 : Integer.parseInt(detail[col-5])));
				}
			}
			sorted = sortedmap.sortByValues(maxvalue);		
		
			// For each key, only the first row not yet marked "3" is written, because of the
			// break.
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


	public SelvaViaBean getInfocardPicture(String fcrid, String imgfolder, String setOfImages, Connection epconn, Connection mpconn) {
		String commentary = "";
		// The sixth argument selects the request: 1 infocard picture, 2 eds picture, 3 commentary
		// choice, 4 save commentary, 5 save emendation.
		return getPictureCommentary(fcrid, imgfolder, setOfImages, epconn, mpconn, 1, commentary, "", 0, null, 0);
	}


	public SelvaViaBean getEdsPicture(String fcrid, String imgfolder, Connection epconn, Connection mpconn) {
		String commentary = "";
		return getPictureCommentary(fcrid, imgfolder, "", epconn, mpconn, 2, commentary, "",  0, null, 0);
	}
	public SelvaViaBean showCommentaryChoice(String fcrid, String imgfolder, String singlepage, String croppedimagesid, Connection epconn, Connection mpconn) {
		return getPictureCommentary(fcrid, imgfolder, "", epconn, mpconn, 3, singlepage, croppedimagesid, 0, null, 0);
	}
	 
	public SelvaViaBean saveCommentary(String epcommentaryimagesid, String commentary, int[] croppedmateriasid, int iduser, Connection epconn, Connection mpconn) {
		// The positions are reused: commentary is passed in the slot the picture methods use for
		// imgfolder, and the id in the fcrid slot.
		return getPictureCommentary(epcommentaryimagesid, commentary, "", epconn, mpconn, 4, "", "", iduser, croppedmateriasid, 0);
	}
	public SelvaViaBean saveEmendation(String croppedbasetextimagesid, int iduser, String emendation, Connection epconn, int idpage, Connection mpconn) {
		return getPictureCommentary(croppedbasetextimagesid, emendation, "", epconn, mpconn, 5, "", "",  iduser, null, idpage);
	}




}
