/*
 * Supplies fixed lists of romanized letters as ArrayLists of strings. The constructor fills the
 * consonant and vowel lists once, and their getters return those same list objects, so edits by
 * one caller show in every later call; getFirstVowel and getAlphaCowithH build a new list on each
 * call.
 */
package selvavia.editing.common;

import java.util.ArrayList;

public class RomanCharacter {
	private ArrayList<String> romanAlpha;
	private ArrayList<String> romanVowel;
	
	public RomanCharacter(){
		setRomanAlpha();
		setRomanVowel();
	}

	public ArrayList<String> getFirstVowel(){
		ArrayList<String> romanFirstVowel = new ArrayList<>();
		romanFirstVowel.add("a");
		romanFirstVowel.add("e");
		romanFirstVowel.add("o");
		romanFirstVowel.add("ā");
		romanFirstVowel.add("i");
		romanFirstVowel.add("ī");
		romanFirstVowel.add("u");
		romanFirstVowel.add("ū");
		
		return romanFirstVowel;
	}
	public ArrayList<String> getAlphaCowithH(){
		ArrayList<String> coWithH = new ArrayList<String>();
		coWithH.add("p");
		coWithH.add("d");
		coWithH.add("k");
		coWithH.add("g");
		coWithH.add("c");
		coWithH.add("j");
		coWithH.add("t");
		coWithH.add("ṭ");
		coWithH.add("b");		
		coWithH.add("ḍ");
		
		return coWithH;
		
	}	
	
	public ArrayList<String> getRomanAlpha() {
		return romanAlpha;
	}

	public ArrayList<String> getRomanVowel() {
		return romanVowel;
	}

	/**
	 * Public, and rebuilds the list from scratch, so calling it again drops edits while references
	 * already handed out keep the old list. The 36 entries mix one- and two-letter strings; each
	 * of the ten letters from getAlphaCowithH appears here followed by its h form, such as k then
	 * kh.
	 */
	public void setRomanAlpha() {
		
		romanAlpha = new ArrayList<String>();
		romanAlpha.add("k");
		romanAlpha.add("kh");
		romanAlpha.add("g");
		romanAlpha.add("gh");
		romanAlpha.add("ṅ");

		romanAlpha.add("c");
		romanAlpha.add("ch");
		romanAlpha.add("j");
		romanAlpha.add("jh");
		romanAlpha.add("ñ");

		romanAlpha.add("ṭ");
		romanAlpha.add("ṭh");
		romanAlpha.add("ḍ");
		romanAlpha.add("ḍh");
		romanAlpha.add("ṇ");

		romanAlpha.add("t");
		romanAlpha.add("th");
		romanAlpha.add("d");
		romanAlpha.add("dh");
		romanAlpha.add("n");

		romanAlpha.add("p");
		romanAlpha.add("ph");
		romanAlpha.add("b");
		romanAlpha.add("bh");
		romanAlpha.add("m");
		
		romanAlpha.add("y");
		romanAlpha.add("r");
		romanAlpha.add("l");
		romanAlpha.add("v");
		
		romanAlpha.add("s");
		romanAlpha.add("h");
		romanAlpha.add("ḷ");
		romanAlpha.add("ṃ");
		romanAlpha.add("ś");
		romanAlpha.add("ṣ");
		romanAlpha.add("ḥ");

		//คำไทยมี ฟ
		
	}
	
	public void setRomanVowel() {
		
		// Holds the same eight vowels as getFirstVowel, in a different order.
		romanVowel = new ArrayList<String>();
		romanVowel.add("a");
		romanVowel.add("ā");
		
		romanVowel.add("i");
		romanVowel.add("ī");
		
		romanVowel.add("u");
		romanVowel.add("ū");
		
		romanVowel.add("e");
		romanVowel.add("o");
	}
		
}
