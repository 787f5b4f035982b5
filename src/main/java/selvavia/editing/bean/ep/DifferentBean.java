package selvavia.editing.bean.ep;

import java.util.ArrayList;
import java.util.Map;

/**
 * Groups one difference: the emendation, the current and new pattern, a footnote and three
 * collections of compared entries. Every member is a setter, so the bean is filled and handed on
 * but not read here.
 */
public class DifferentBean {
	private String emendation;
	private String nowpattern;
	private String newpattern;
	/**
	 * The map and the two lists are stored by reference as given, so later changes made by the
	 * caller show through these fields.
	 */
	private Map<String, ArrayList<ComparedContentBean>> variant;
	private ArrayList<ComparedContentBean> difvariant;
	private ArrayList<ComparedContentBean> samevariant;
	private String footnote;

	public void setEmendation(String emendation) {
		this.emendation = emendation;
	}

	public void setNowpattern(String nowpattern) {
		this.nowpattern = nowpattern;
	}

	public void setNewpattern(String newpattern) {
		this.newpattern = newpattern;
	}

	public void setVariant(Map<String, ArrayList<ComparedContentBean>> variant) {
		this.variant = variant;
	}

	public void setDifvariant(ArrayList<ComparedContentBean> difvariant) {
		this.difvariant = difvariant;
	}

	public void setSamevariant(ArrayList<ComparedContentBean> samevariant) {
		this.samevariant = samevariant;
	}

	public void setFootnote(String footnote) {
		this.footnote = footnote;
	}

}
