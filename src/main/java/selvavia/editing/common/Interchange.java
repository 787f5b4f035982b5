package selvavia.editing.common;

import java.text.Normalizer;

/**
 * Pali in Roman letters. Stored text carries the marks as combining characters (convert);
 * U2U joins each letter and its marks into the one-letter form RomanCharacter lists.
 */
public class Interchange {

	public static String U2U(String s) {
		return s == null ? null : Normalizer.normalize(s, Normalizer.Form.NFC);
	}

	public static boolean checkU2E(String s) {
		return s != null && !s.equals(U2U(s));
	}

	public static String convert(String s) {
		return s == null ? null : Normalizer.normalize(s, Normalizer.Form.NFD);
	}
}
