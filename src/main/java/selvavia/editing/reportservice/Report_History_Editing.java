/*
 * Holds one row of values as plain fields (eight strings, two int ids and a list of strings), each
 * read and written through a getter and setter that do no checking or conversion.
 */
package selvavia.editing.reportservice;

import java.util.ArrayList;

public class Report_History_Editing {
	 /**
	  * The string fields stay null, and idword and idgroup stay 0, until their setters are called.
	  */
	 private String unitno;
     private String lineno;
     private String seq;
     private String pre;
     private String old;
     private String newcontent;
     private String name;
     private String date;
     private int idword;
     private int idgroup;
     /**
      * arr is kept by reference: setArr stores the caller's list and getArr returns that same
      * list, so changes made through either one are seen by the other; it stays null until set.
      */
     private ArrayList<String> arr;
 
   
	public int getIdword() {
		return idword;
	}
	public ArrayList<String> getArr() {
		return arr;
	}
	public void setArr(ArrayList<String> arr) {
		this.arr = arr;
	}
	public void setIdword(int idword) {
		this.idword = idword;
	}
	public int getIdgroup() {
		return idgroup;
	}
	public void setIdgroup(int idgroup) {
		this.idgroup = idgroup;
	}
	public String getUnitno() {
		return unitno;
	}
	public void setUnitno(String unitno) {
		this.unitno = unitno;
	}
	public String getLineno() {
		return lineno;
	}
	public void setLineno(String lineno) {
		this.lineno = lineno;
	}
	public String getSeq() {
		return seq;
	}
	public void setSeq(String seq) {
		this.seq = seq;
	}
	public String getPre() {
		return pre;
	}
	public void setPre(String pre) {
		this.pre = pre;
	}
	public String getOld() {
		return old;
	}
	public void setOld(String old) {
		this.old = old;
	}
	public String getNewcontent() {
		return newcontent;
	}
	public void setNewcontent(String newcontent) {
		this.newcontent = newcontent;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
