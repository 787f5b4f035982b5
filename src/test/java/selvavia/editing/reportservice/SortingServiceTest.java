/*
 * Checks the Pāli letter tables of SortingService. getRomanSorting fills a rank map and a letter
 * list, getRomanSorting_String fills a map of two-digit codes and a list that starts with one
 * extra entry, and isCowithH tells whether a consonant has an aspirated "h" form.
 */
package selvavia.editing.reportservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class SortingServiceTest {

	/**
	 * The 41 letters in the expected order, with aspirates such as "kh" counted as single letters.
	 */
	static final List<String> PALI = List.of("a", "ā", "i", "ī", "u", "ū", "e", "o", "ṃ", "k", "kh", "g", "gh", "ṅ", "c", "ch", "j", "jh", "ñ",
			"ṭ", "ṭh", "ḍ", "ḍh", "ṇ", "t", "th", "d", "dh", "n", "p", "ph", "b", "bh", "m", "y", "r", "l", "v", "s", "h", "ḷ");

	@Test
	void paliAlphabeticalOrder() {
		SortingService s = new SortingService();
		Map<String, Integer> rank = new HashMap<>();
		ArrayList<String> letters = new ArrayList<>();
		s.getRomanSorting(rank, letters);
		assertEquals(PALI, letters);
		Map<String, String> code = new HashMap<>();
		ArrayList<String> letters2 = new ArrayList<>();
		s.getRomanSorting_String(code, letters2);
		// The first entry of this list comes before the alphabet, so the comparison starts at
		// index 1.
		assertEquals(PALI, letters2.subList(1, letters2.size()));
		for (int i = 0; i < PALI.size(); i++) {
			assertEquals(i + 1, rank.get(PALI.get(i)));
			// The rank is the 1-based position and the code is that position as two digits; for
			// example, "k" ranks 10 with code "10", and "a" ranks 1 with code "01".
			assertEquals(String.format("%02d", i + 1), code.get(PALI.get(i)));
		}
		assertTrue(s.isCowithH("k"));
		assertFalse(s.isCowithH("h"));
	}

	/** "bh" and "ḍh" are one letter each, as the sorting tables list them. */
	@Test
	void bAndRetroflexDTakeAnAspirate() {
		SortingService s = new SortingService();
		assertTrue(s.isCowithH("b") && s.isCowithH("ḍ"));
	}
}
