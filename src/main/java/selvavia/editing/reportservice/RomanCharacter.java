/*
 * Supplies fixed lists of romanized letters. The consonant and vowel lists are built once by the
 * constructor, and their getters return those same list objects, so edits by one caller show up
 * for later callers of the instance. The first-vowel and ten-letter lists are rebuilt on every
 * call.
 */
package selvavia.editing.reportservice;

import java.util.ArrayList;

public class RomanCharacter {

	private ArrayList<String> romanAlpha;
	private ArrayList<String> romanVowel;
	
	public RomanCharacter() {
		setRomanAlpha();
		setRomanVowel();
	}
	
	/**
	 * Holds the same eight vowels as romanVowel but with a, e and o first; a new list is built on
	 * each call, so callers may change it freely.
	 */
	public ArrayList<String> getFirstVowel() {
		ArrayList<String> romanFirstVowel=new ArrayList<String>();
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
	
	/**
	 * Lists the ten letters that SortingService.isCowithH accepts.
	 */
	public ArrayList<String> getAlphaCowithH() {
		ArrayList<String> coWithH=new ArrayList<String>();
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
	public void setRomanAlpha() {
		// Calling this again replaces the list with a fresh one, which drops any edits made
		// through getRomanAlpha. It holds 36 entries, each aspirated two-letter form such as "kh"
		// directly after its base letter.
		romanAlpha=new ArrayList<String>();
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
		
	
	}
	
	public void setRomanVowel() {
		romanVowel=new ArrayList<String>();
	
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
