/*
 * Tests for U2R's conversion steps. Each test clears one or more tables on the EP test database
 * and inserts rows whose marks are written either joined or split. It then calls one U2R method
 * and compares a column read back, in a fixed order, as one pipe-joined string. U2R takes its MP
 * and EP connections from static fields, so open() sets both before every test, and the field ep
 * keeps the EP connection for the assertions.
 */
package selvavia.editing.u2r;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import selvavia.TestDb;

/** Decomposed marks (a\u0304 for ā) are what the converters join; rows already joined stay as they are. */
class U2RTest {

	U2R u = new U2R();
	Connection ep;

	@BeforeEach
	void open() throws Exception {
		// The static fields are reassigned before each test, so a U2R method never runs on a
		// connection left over from an earlier test.
		U2R.mpcon = TestDb.mp();
		U2R.epcon = ep = TestDb.ep();
	}

	@Test
	void mainRenumbersReasonComments() throws Exception {
		TestDb.clear(ep, "comment_reason");
		TestDb.exec(ep, "insert into comment_reason(idcomment,datetime,idword) values('5','2019-01-01 10:00:00',1),('15','2019-01-01 11:00:00',2),('3','2019-01-01 12:00:00',3)");
		U2R.main(new String[0]);
		// Expected outcome: the first two rows end as 17 and 18, while the row holding '3' keeps
		// its id.
		assertEquals("17|18|3", TestDb.col(ep, "select idcomment from comment_reason order by idword"));
	}

	@Test
	void converResetBlockJoinsContentAndEbt() throws Exception {
		TestDb.clear(ep, "resetblock");
		// Row 1 has ṃ precomposed in content and m plus U+0323 in ebt, and row 2 has the reverse;
		// row 3 is plain ASCII. Both columns must end in the joined form.
		TestDb.exec(ep, "insert into resetblock(idword,fcrid,datetimereset,content,ebt) values(1,'W1','2019-01-01 10:00:00','eva\u1e43','evam\u0323'),"
				+ "(2,'W2','2019-01-01 10:00:00','sa\u0304','sā'),(3,'W3','2019-01-01 10:00:00','me','me')");
		u.converResetBlock();
		assertEquals("evaṃ|sā|me", TestDb.col(ep, "select content from resetblock order by idword"));
		assertEquals("evaṃ|sā|me", TestDb.col(ep, "select ebt from resetblock order by idword"));
	}

	@Test
	void resetWordno2TakesOrderFromItapEditiontext() throws Exception {
		TestDb.clear(TestDb.mp(), "editiontext");
		// The expectation copies FNORDER of the MP editiontext row with the same fcrid (E1 3→4, E2
		// 1→7, E3 5→5), while E4, which has no editiontext row, keeps 2. The ".0" shows that
		// wordno reads back as a decimal value.
		TestDb.exec(TestDb.mp(), "insert into editiontext(FCRID,FNORDER) values('E1',4),('E2',7),('E3',5)");
		TestDb.clear(ep, "variantmsseds");
		TestDb.exec(ep, "insert into variantmsseds(idword,fcrid,wordno,status) values(1,'E1',3,1),(2,'E2',1,1),(3,'E3',5,1),(4,'E4',2,1)");
		u.resetWordno2();
		assertEquals("4.0|7.0|5.0|2.0", TestDb.col(ep, "select wordno from variantmsseds order by idword"));
	}

	@Test
	void resetWordnoTakesOrderFromMp() throws Exception {
		TestDb.clear(TestDb.mp(), "editiontext");
		TestDb.exec(TestDb.mp(), "insert into editiontext(FCRID,FNORDER) values('E1',4),('E2',7),('E3',5)");
		TestDb.clear(ep, "variantmsseds");
		TestDb.exec(ep, "insert into variantmsseds(idword,fcrid,wordno,status) values(1,'E1',3,1),(2,'E2',1,1),(3,'E3',5,1),(4,'E4',2,1)");
		// The data and the expected result are the same as for resetWordno2, so both methods are
		// held to one outcome.
		u.resetWordno();
		assertEquals("4.0|7.0|5.0|2.0", TestDb.col(ep, "select wordno from variantmsseds order by idword"));
	}

	@Test
	void convertABTJoinsContentAndKeepsEditedReading() throws Exception {
		TestDb.clear(ep, "abt");
		// ebt is only joined, never replaced: row 1 keeps 'evaṃ me', and row 3 keeps 'mē' although
		// its content reads 'me'.
		TestDb.exec(ep, "insert into abt(idword,[lineno],fnseq,content,ebt) values(1,1,1,'eva\u1e43','eva\u1e43 me'),(2,1,2,'sa\u0304','sa\u0304'),(3,1,3,'me','mē')");
		u.convertABT();
		assertEquals("evaṃ|sā|me", TestDb.col(ep, "select content from abt order by idword"));
		assertEquals("evaṃ me|sā|mē", TestDb.col(ep, "select ebt from abt order by idword"));
	}

	@Test
	void convertEBTTakesSavedPattern() throws Exception {
		TestDb.clear(ep, "abt", "saveword", "pattern");
		// Rows 1 and 2, whose ebt holds ?, must take the content of their saved pattern. Row 3
		// must keep 'me' even though its pattern reads 'mē'.
		TestDb.exec(ep, "insert into abt(idword,content,ebt) values(1,'evaṃ','eva?'),(2,'sā','s?'),(3,'me','me')",
				"insert into saveword(idword,idpattern) values(1,7),(2,8),(3,9)",
				"insert into pattern(idpattern,content) values(7,'evaṃ'),(8,'sā'),(9,'mē')");
		u.convertEBT();
		assertEquals("evaṃ|sā|me", TestDb.col(ep, "select ebt from abt order by idword"));
	}

	@Test
	void convertPatternSkips80450() throws Exception {
		TestDb.clear(ep, "pattern");
		TestDb.exec(ep, "insert into pattern(idpattern,content) values(1,'eva\u1e43'),(2,'sa\u0304'),(3,'me'),(80450,'sa\u0304')");
		u.convertPattern();
		// Pattern 80450 holds the same split text as pattern 2, yet it must stay split.
		assertEquals("evaṃ|sā|me|sa\u0304", TestDb.col(ep, "select content from pattern order by idpattern"));
	}

	@Test
	void convertVariantmssedsOnlyWords1To5() throws Exception {
		TestDb.clear(ep, "variantmsseds");
		TestDb.exec(ep, "insert into variantmsseds(idword,fcrid,content) values(1,'V1','eva\u1e43'),(5,'V5','sa\u0304'),(3,'V3','me'),(6,'V6','sa\u0304')");
		u.convertVariantmsseds();
		// Only idword 6 falls outside 1 to 5, so it alone stays split; ordering by idword gives 1,
		// 3, 5, 6.
		assertEquals("evaṃ|me|sā|sa\u0304", TestDb.col(ep, "select content from variantmsseds order by idword"));
	}

	@Test
	void convertGroupwordJoinsContent() throws Exception {
		TestDb.clear(ep, "groupword");
		TestDb.exec(ep, "insert into groupword(content) values('eva\u1e43 me'),('sa\u0304'),('me')");
		u.convertGroupword();
		// id is not set here, so ordering by id relies on the table generating it in insert order.
		assertEquals("evaṃ me|sā|me", TestDb.col(ep, "select content from groupword order by id"));
	}

	@Test
	@Timeout(60) // a failing update is retried, the third failure in a row is thrown
	void convertCommentwordJoinsComment() throws Exception {
		TestDb.clear(ep, "commentword");
		TestDb.exec(ep, "insert into commentword(comment) values('eva\u1e43'),('sa\u0304'),('me')");
		u.convertCommentword();
		assertEquals("evaṃ|sā|me", TestDb.col(ep, "select comment from commentword order by id"));
	}

	@Test
	void convertFootnoteWritesEachFootnoteOnly() throws Exception {
		TestDb.clear(ep, "footnote");
		// The two idword 7 rows share idgroup 0 and differ only in idpage. The expectation
		// requires each of them to keep its own text (kā and kho) rather than one overwriting the
		// other.
		TestDb.exec(ep, "insert into footnote(idword,idgroup,idpage,status,footnote) values(0,24,2,1,'<i>eva\u1e43</i>'),(0,25,2,1,'<i>sa\u0304</i>'),"
				+ "(0,26,2,1,'<i>me</i>'),(7,0,2,1,'<i>ka\u0304</i>'),(7,0,3,1,'<i>kho</i>')");
		u.convertFootnote();
		assertEquals("<i>evaṃ</i>|<i>sā</i>|<i>me</i>|<i>kā</i>|<i>kho</i>", TestDb.col(ep, "select footnote from footnote order by idword, idgroup, idpage"));
	}
}
