/*
 * Holds one record of named text values for the report service. Every field is a String that
 * starts as null and is reached only through its matching get and set pair. No method computes,
 * converts or checks anything: each setter stores the given reference as is, null and empty text
 * included, and each getter returns whatever was last stored. Callers may fill the fields in any
 * order and read them back later, since nothing ties one field to another.
 */
package selvavia.editing.reportservice;

/**
 * No constructor is declared, so Java supplies the public no-argument one and all fields start as
 * null. The getX and setX names follow the JavaBeans pattern, so bean introspection exposes each
 * field as a property named by the method suffix with its first letter lowered; for example,
 * getComment_id gives comment_id.
 */
public class ELBean {

    /**
     * These are plain String slots, so a value that looks like a number is kept exactly as text.
     * For example, "007" and "7" stay distinct, and no parsing happens here.
     */
    private String textcode;
    private String idh;
    private String idword;
    private String idgroup;
    private String fcrid;
    private String fcgroupid;
    private String unitno;
    private String lineno;
    private String content;
    private String ebt;
    private String footnote;

    /**
     * The comment fields sit in the same object as the fields above, so one instance can carry
     * both sets at once. Any of them can be left null on its own.
     */
    private String comment_id;
    private String idusercomment;
    private String comment_content;
    private String comment_conclusion;

    /**
     * The conclusion values are stored apart from comment_conclusion above, and no code copies one
     * into the other.
     */
    private String iduserconclusion;
    private String conclusion;

    private String comment_reason;
    private String fnseq;



    /**
     * Some fields here carry an id prefix and others do not. The code never links an id to a
     * matching text field, so setting one leaves the other unchanged.
     */
    private String idbasetext_content_detail;
    private String basetext_content;
    private String basetext_content_detail;
	private String idbasetext_category_textcode;
    private String basetext_category;
    private String basetext_level_detail;
    private String idbasetext_level;
    private String basetext_level;


  
	/**
	 * Each id field sits beside a name field, such as idsection and sectionname. No setter updates
	 * both, so a caller that changes an id must also set the paired name if the two are meant to
	 * agree.
	 */
	private String idsection;
	private String sectionname;
    private String idsutta;
    private String suttaname;
    private String idbasetext;
    private String basetextname;

    private String idseries;
    private String seriesname;

	/**
	 * These two pairs are placed ahead of the rest but behave like every other pair: the setter
	 * overwrites the field and the getter returns the last value.
	 */
	public String getIdbasetext_level() {return this.idbasetext_level;}
    public void setIdbasetext_level(String idbasetext_level) {  this.idbasetext_level = idbasetext_level; }

	public String getBasetext_category() { return this.basetext_category; }
	public void setBasetext_category(String basetext_category) {this.basetext_category = basetext_category; }

    public String getTextcode() {return this.textcode;}
    /**
     * The value is stored without trimming or validation, and passing null returns the field to
     * its starting state.
     */
    public void setTextcode(String textcode) {
       this.textcode = textcode;
    }
    
    public String getIdh() {return this.idh;}
    public void setIdh(String idh) {
       this.idh = idh;
    }
    
    public String getIdword() {return this.idword;}
    public void setIdword(String idword) {
       this.idword = idword;
    }
    
    public String getIdgroup() {return this.idgroup;}
    public void setIdgroup(String idgroup) {
       this.idgroup = idgroup;
    }
    
    public String getFcrid() {return this.fcrid;}
    public void setFcrid(String fcrid) {
       this.fcrid = fcrid;
    }
    
    public String getFcgroupid() {return this.fcgroupid;}
    public void setFcgroupid(String fcgroupid) {
       this.fcgroupid = fcgroupid;
    }
    
    public String getUnitno() {return this.unitno;}
    public void setUnitno(String unitno) {
       this.unitno = unitno;
    }
    
    public String getLineno() {return this.lineno;}
    public void setLineno(String lineno) {
       this.lineno = lineno;
    }
    
    public String getContent() {return this.content;}
    public void setContent(String content) {
       this.content = content;
    }
    
    public String getEbt() {return this.ebt;}
    public void setEbt(String ebt) {
       this.ebt = ebt;
    }
    
    public String getFootnote() {return this.footnote;}
    public void setFootnote(String footnote) {
       this.footnote = footnote;
    }
    
    public String getComment_id() {return this.comment_id;}
    public void setComment_id(String comment_id) {
       this.comment_id = comment_id;
    }
    
    public String getIdusercomment() {return this.idusercomment;}
    public void setIdusercomment(String idusercomment) {
       this.idusercomment = idusercomment;
    }
    
    public String getComment_content() {return this.comment_content;}
    public void setComment_content(String comment_content) {
       this.comment_content = comment_content;
    }

    public String getComment_conclusion() {return this.comment_conclusion;}
    public void setComment_conclusion(String comment_conclusion) {
       this.comment_conclusion = comment_conclusion;
    }

    public String getIduserconclusion() {return this.iduserconclusion;}
    public void setIduserconclusion(String iduserconclusion) {
       this.iduserconclusion = iduserconclusion;
    }

    public String getConclusion() {return this.conclusion;}
    public void setConclusion(String conclusion) {
       this.conclusion = conclusion;
    }


    /**
     * Like the other fields, comment_reason has no default, so reading it before any set call
     * returns null.
     */
    public String getComment_reason() {return this.comment_reason;}
    public void setComment_reason(String comment_reason) {
       this.comment_reason = comment_reason;
    }
    
    public String getFnseq() {return this.fnseq;}
    public void setFnseq(String fnseq) {
       this.fnseq = fnseq;
    }


    public String getIdbasetext_content_detail() {return this.idbasetext_content_detail;}
    public void setIdbasetext_content_detail(String idbasetext_content_detail) {
       this.idbasetext_content_detail = idbasetext_content_detail;
    }

    public String getBasetext_content() {return this.basetext_content;}
    public void setBasetext_content(String basetext_content) {
       this.basetext_content = basetext_content;
    }

    public String getBasetext_content_detail() {return this.basetext_content_detail;}
    public void setBasetext_content_detail(String basetext_content_detail) {
       this.basetext_content_detail = basetext_content_detail;
    }

    public String getIdbasetext_category_textcode() {return this.idbasetext_category_textcode;}
    public void setIdbasetext_category_textcode(String idbasetext_category_textcode) {
       this.idbasetext_category_textcode = idbasetext_category_textcode;
    }

    public String getBasetext_level_detail() {return this.basetext_level_detail;}
    public void setBasetext_level_detail(String basetext_level_detail) {
       this.basetext_level_detail = basetext_level_detail;
    }

    public String getBasetext_level() {return this.basetext_level;}
    public void setBasetext_level(String basetext_level) {
       this.basetext_level = basetext_level;
    }



	/**
	 * These one-line pairs behave the same as the multi-line ones around them; only the layout
	 * differs.
	 */
	public String getIdsection() {return this.idsection;}
	public void setIdsection(String idsection) {this.idsection = idsection;}

	public String getSectionname() {return this.sectionname;}
	public void setSectionname(String sectionname) {this.sectionname = sectionname;}

    public String getIdsutta() {return this.idsutta;}
    public void setIdsutta(String idsutta) {
       this.idsutta = idsutta;
    }

    public String getSuttaname() {return this.suttaname;}
    public void setSuttaname(String suttaname) {
       this.suttaname = suttaname;
    }

    public String getIdbasetext() {return this.idbasetext;}
    public void setIdbasetext(String idbasetext) {
       this.idbasetext = idbasetext;
    }

    public String getBasetextname() {return this.basetextname;}
    public void setBasetextname(String basetextname) {
       this.basetextname = basetextname;
    }


    /**
     * The series id and name are stored separately, like the section pair, and getSeriesname
     * returns null until setSeriesname is called.
     */
    public String getIdseries() {return this.idseries;}
    public void setIdseries(String idseries) {
       this.idseries = idseries;
    }

    public String getSeriesname() {return this.seriesname;}
    public void setSeriesname(String seriesname) {
       this.seriesname = seriesname;
    }
}
