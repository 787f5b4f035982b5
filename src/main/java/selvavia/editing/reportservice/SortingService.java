/*
 * Builds the letter-order tables used to sort romanized text and tests letters against them. Each
 * getRomanSorting variant fills a caller-supplied map from letter to rank. Two of them also append
 * the letters to a caller-supplied list in rank order, since a Map alone need not keep that order.
 * All three rank the eight vowels first, then ṃ, then the consonants, with each aspirated
 * two-letter form directly after its base letter, e.g. "k"=10, "kh"=11. isVowels(int) reads those
 * ranks, while isCowithH and isVowels(String) test single letters by their text.
 */
package selvavia.editing.reportservice;

import java.util.ArrayList;
import java.util.Map;

public class SortingService {
 
	public SortingService() {
	}
	
	/**
	 * Works like getRomanSorting, but the ranks are two-digit strings from "00" to "41", with "^"
	 * added at "00" ahead of every letter. The fixed width keeps string order equal to numeric
	 * order: "09" sorts before "10", whereas "9" would sort after it.
	 */
	public void getRomanSorting_String(Map<String,String> hashmapSorting,ArrayList<String> arraySorting) {
		try {
			
			String n = "00";
			
			// Only this variant has the "^" entry; the integer tables start at "a"=1.
			hashmapSorting.put("^",n);	
			// Map.put replaces any earlier value for a key, but list.add always appends. Calling
			// this twice with both collections starting empty therefore leaves the map at 42
			// entries while the list grows to 84.
			arraySorting.add("^");
			
			 
			n = "01";
			hashmapSorting.put("a",n);	
			arraySorting.add("a");
			
			n = "02";
			hashmapSorting.put("ā",n);
			arraySorting.add("ā");
			
			n = "03";
			hashmapSorting.put("i",n);
			arraySorting.add("i");
			
			n = "04";
			hashmapSorting.put("ī",n);
			arraySorting.add("ī");
			
			n = "05";
			hashmapSorting.put("u",n);	
			arraySorting.add("u");
			
			n = "06";
			hashmapSorting.put("ū",n);
			arraySorting.add("ū");
			
			n = "07";
			hashmapSorting.put("e",n);
			arraySorting.add("e");
			
			n = "08";
			hashmapSorting.put("o",n);	
			arraySorting.add("o");
						
			// ṃ takes "09", between the vowels and "k"; in the integer tables the same rank 9
			// falls inside the 1 to 9 range that isVowels(int) accepts.
			n = "09";
			hashmapSorting.put("ṃ",n);
			arraySorting.add("ṃ");
			
			n = "10";
			hashmapSorting.put("k",n);
			arraySorting.add("k");
			
			n = "11";
			hashmapSorting.put("kh",n);	
			arraySorting.add("kh");
			
			n = "12";
			hashmapSorting.put("g",n);
			arraySorting.add("g");
			
			n = "13";
			hashmapSorting.put("gh",n);	
			arraySorting.add("gh");
			
			n = "14";
			hashmapSorting.put("ṅ",n);
			arraySorting.add("ṅ");
			
			n = "15";
			hashmapSorting.put("c",n);
			arraySorting.add("c");
			
			n = "16";
			hashmapSorting.put("ch",n);	
			arraySorting.add("ch");
			
			n = "17";
			hashmapSorting.put("j",n);
			arraySorting.add("j");
			
			n = "18";
			hashmapSorting.put("jh",n);
			arraySorting.add("jh");
			
			n = "19";
			hashmapSorting.put("ñ",n);
			arraySorting.add("ñ");
			
			n = "20";
			hashmapSorting.put("ṭ",n);	
			arraySorting.add("ṭ");
			
			n = "21";
			hashmapSorting.put("ṭh",n);
			arraySorting.add("ṭh");
			
			n = "22";
			hashmapSorting.put("ḍ",n);	
			arraySorting.add("ḍ");
			
			n = "23";
			hashmapSorting.put("ḍh",n);
			arraySorting.add("ḍh");
			
			n = "24";
			hashmapSorting.put("ṇ",n);	
			arraySorting.add("ṇ");
			
			n = "25";
			hashmapSorting.put("t",n);
			arraySorting.add("t");
			
			n = "26";
			hashmapSorting.put("th",n);	
			arraySorting.add("th");
			
			n = "27";
			hashmapSorting.put("d",n);
			arraySorting.add("d");
			
			n = "28";
			hashmapSorting.put("dh",n);	
			arraySorting.add("dh");
			
			n = "29";
			hashmapSorting.put("n",n);
			arraySorting.add("n");
			
			n = "30";
			hashmapSorting.put("p",n);
			arraySorting.add("p");
			
			n = "31";
			hashmapSorting.put("ph",n);	
			arraySorting.add("ph");
			
			n = "32";
			hashmapSorting.put("b",n);
			arraySorting.add("b");
			
			n = "33";
			hashmapSorting.put("bh",n);	
			arraySorting.add("bh");
			
			n = "34";
			hashmapSorting.put("m",n);
			arraySorting.add("m");
			
			n = "35";
			hashmapSorting.put("y",n);
			arraySorting.add("y");
			
			
			n = "36";
			hashmapSorting.put("r",n);
			arraySorting.add("r");
			
			n = "37";
			hashmapSorting.put("l",n);	
			arraySorting.add("l");
			
			n = "38";
			hashmapSorting.put("v",n);	
			arraySorting.add("v");
			
			n = "39";
			hashmapSorting.put("s",n);	
			arraySorting.add("s");
			
			n = "40";
			hashmapSorting.put("h",n);	
			arraySorting.add("h");
			
			n = "41";
			hashmapSorting.put("ḷ",n);	
			arraySorting.add("ḷ");
			
		} catch (Exception ex) {
			// A failure such as a null or unmodifiable argument is printed and swallowed. The
			// method then returns normally, with the map and list filled only up to the failing
			// letter.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Uses the same letters and order as getRomanSorting_String, but as Integer ranks 1 to 41 with
	 * no "^" entry; a second call on the same list appends all 41 letters again.
	 */
	public void getRomanSorting(Map<String,Integer> hashmapSorting,ArrayList<String> arraySorting) {
		try {
			
			int n = 1;
			hashmapSorting.put("a",n);	
			arraySorting.add("a");
			
			n=2;
			hashmapSorting.put("ā",n);
			arraySorting.add("ā");
			
			n=3;
			hashmapSorting.put("i",n);
			arraySorting.add("i");
			
			n=4;
			hashmapSorting.put("ī",n);
			arraySorting.add("ī");
			
			n=5;
			hashmapSorting.put("u",n);	
			arraySorting.add("u");
			
			n=6;
			hashmapSorting.put("ū",n);
			arraySorting.add("ū");
			
			n=7;
			hashmapSorting.put("e",n);
			arraySorting.add("e");
			
			n=8;
			hashmapSorting.put("o",n);	
			arraySorting.add("o");
						
			n=9;
			hashmapSorting.put("ṃ",n);
			arraySorting.add("ṃ");
			
			n=10;
			hashmapSorting.put("k",n);
			arraySorting.add("k");
			
			n=11;
			hashmapSorting.put("kh",n);	
			arraySorting.add("kh");
			
			n=12;
			hashmapSorting.put("g",n);
			arraySorting.add("g");
			
			n=13;
			hashmapSorting.put("gh",n);	
			arraySorting.add("gh");
			
			n=14;
			hashmapSorting.put("ṅ",n);
			arraySorting.add("ṅ");
			
			n=15;
			hashmapSorting.put("c",n);
			arraySorting.add("c");
			
			n=16;
			hashmapSorting.put("ch",n);	
			arraySorting.add("ch");
			
			n=17;
			hashmapSorting.put("j",n);
			arraySorting.add("j");
			
			n=18;
			hashmapSorting.put("jh",n);
			arraySorting.add("jh");
			
			n=19;
			hashmapSorting.put("ñ",n);
			arraySorting.add("ñ");
			
			n=20;
			hashmapSorting.put("ṭ",n);	
			arraySorting.add("ṭ");
			
			n=21;
			hashmapSorting.put("ṭh",n);
			arraySorting.add("ṭh");
			
			n=22;
			hashmapSorting.put("ḍ",n);	
			arraySorting.add("ḍ");
			
			n=23;
			hashmapSorting.put("ḍh",n);
			arraySorting.add("ḍh");
			
			n=24;
			hashmapSorting.put("ṇ",n);	
			arraySorting.add("ṇ");
			
			n=25;
			hashmapSorting.put("t",n);
			arraySorting.add("t");
			
			n=26;
			hashmapSorting.put("th",n);	
			arraySorting.add("th");
			
			n=27;
			hashmapSorting.put("d",n);
			arraySorting.add("d");
			
			n=28;
			hashmapSorting.put("dh",n);	
			arraySorting.add("dh");
			
			n=29;
			hashmapSorting.put("n",n);
			arraySorting.add("n");
			
			n=30;
			hashmapSorting.put("p",n);
			arraySorting.add("p");
			
			n=31;
			hashmapSorting.put("ph",n);	
			arraySorting.add("ph");
			
			n=32;
			hashmapSorting.put("b",n);
			arraySorting.add("b");
			
			n=33;
			hashmapSorting.put("bh",n);	
			arraySorting.add("bh");
			
			n=34;
			hashmapSorting.put("m",n);
			arraySorting.add("m");
			
			n=35;
			hashmapSorting.put("y",n);
			arraySorting.add("y");
			
			
			n=36;
			hashmapSorting.put("r",n);
			arraySorting.add("r");
			
			n=37;
			hashmapSorting.put("l",n);	
			arraySorting.add("l");
			
			n=38;
			hashmapSorting.put("v",n);	
			arraySorting.add("v");
			
			n=39;
			hashmapSorting.put("s",n);	
			arraySorting.add("s");
			
			n=40;
			hashmapSorting.put("h",n);	
			arraySorting.add("h");
			
			n=41;
			hashmapSorting.put("ḷ",n);	
			arraySorting.add("ḷ");
			
		} catch (Exception ex) {
			// As above, an exception is printed and swallowed, which leaves both collections
			// partly filled.
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * A map-only form of the method above, with the same 41 letter-to-rank pairs; since no list is
	 * filled, rank order is available only through the values.
	 */
	public void getRomanSorting(Map<String,Integer> hashmapSorting) {
		
		
		try {
		int n = 1;
		hashmapSorting.put("a",n);	
		
		n=2;
		hashmapSorting.put("ā",n);
		
		n=3;
		hashmapSorting.put("i",n);

		n=4;
		hashmapSorting.put("ī",n);

		n=5;
		hashmapSorting.put("u",n);	
	
		n=6;
		hashmapSorting.put("ū",n);

		n=7;
		hashmapSorting.put("e",n);

		n=8;
		hashmapSorting.put("o",n);	

					
		n=9;
		hashmapSorting.put("ṃ",n);

		n=10;
		hashmapSorting.put("k",n);

		n=11;
		hashmapSorting.put("kh",n);	

		n=12;
		hashmapSorting.put("g",n);

		n=13;
		hashmapSorting.put("gh",n);	

		n=14;
		hashmapSorting.put("ṅ",n);

		n=15;
		hashmapSorting.put("c",n);

		n=16;
		hashmapSorting.put("ch",n);	

		n=17;
		hashmapSorting.put("j",n);

		n=18;
		hashmapSorting.put("jh",n);

		n=19;
		hashmapSorting.put("ñ",n);

		n=20;
		hashmapSorting.put("ṭ",n);	

		n=21;
		hashmapSorting.put("ṭh",n);

		n=22;
		hashmapSorting.put("ḍ",n);	

		n=23;
		hashmapSorting.put("ḍh",n);

		n=24;
		hashmapSorting.put("ṇ",n);	

		n=25;
		hashmapSorting.put("t",n);

		n=26;
		hashmapSorting.put("th",n);	

		n=27;
		hashmapSorting.put("d",n);

		n=28;
		hashmapSorting.put("dh",n);	

		n=29;
		hashmapSorting.put("n",n);

		n=30;
		hashmapSorting.put("p",n);

		n=31;
		hashmapSorting.put("ph",n);	

		n=32;
		hashmapSorting.put("b",n);

		n=33;
		hashmapSorting.put("bh",n);	

		n=34;
		hashmapSorting.put("m",n);

		n=35;
		hashmapSorting.put("y",n);


		n=36;
		hashmapSorting.put("r",n);

		n=37;
		hashmapSorting.put("l",n);	

		n=38;
		hashmapSorting.put("v",n);	

		n=39;
		hashmapSorting.put("s",n);	

		n=40;
		hashmapSorting.put("h",n);	

		n=41;
		hashmapSorting.put("ḷ",n);	
	}
	catch(Exception ex) {
		// Errors are printed and swallowed here too, and the map keeps the entries put before the
		// failure.
		ex.printStackTrace();
	}
	}
	/**
	 * Tests a rank from the integer tables, where 1 to 8 are the vowels and 9 is ṃ. So isVowels(9)
	 * is true and isVowels(10), the rank of "k", is false. This differs from isVowels(String),
	 * which returns 0 for ṃ.
	 */
	public boolean isVowels(int text_c) {
		if(text_c>=1 && text_c<=9) {
			return true;
		}
		return false;
	}
	
	/**
	 * Accepts the ten letters that getAlphaCowithH lists. A null argument returns false.
	 */
	public boolean isCowithH(String text_c) {
		// Each accepted letter is a base whose letter-plus-"h" form has its own rank in the
		// tables, e.g. "p" and "ph" at 30 and 31. Matching is exact and case-sensitive, so "P" or
		// "ph" returns false.
		if("p".equals(text_c)) 
			return true;
		if("d".equals(text_c)) 
			return true;
		if("k".equals(text_c)) 
			return true;
		if("g".equals(text_c)) 
			return true;
		if("c".equals(text_c)) 
			return true;
		if("j".equals(text_c)) 
			return true;
		if("t".equals(text_c)) 
			return true;
		if("ṭ".equals(text_c)) 
			return true;
		if("b".equals(text_c)) 
			return true;
		if("ḍ".equals(text_c)) 
			return true;
		
		return false;
	}
	
	/**
	 * Holds the same ten letters in the same order as RomanCharacter.getAlphaCowithH; a new list
	 * is made on each call.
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
	
	/**
	 * Returns 1 for the eight vowels and 0 for anything else, including null, multi-letter text
	 * and ṃ. So isVowels("ṃ") is 0 even though isVowels(9) is true.
	 */
	public int isVowels(String txt) {
		if("a".equals(txt)) {
			return 1;
		}
		if("ā".equals(txt)) {
			return 1;
		}
		if("i".equals(txt)) {
			return 1;
		}
		if("ī".equals(txt)) {
			return 1;
		}
		if("u".equals(txt)) {
			return 1;
		}
		if("ū".equals(txt)) {
			return 1;
		}
		if("e".equals(txt)) {
			return 1;
		}
		if("o".equals(txt)) {
			return 1;
		}
		return 0;
		
		
	}

}
